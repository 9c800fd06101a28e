/*
 * Shows three tabs of robot actions (matrix, master, sound) in a four-column grid, and sends what
 * the user taps over Bluetooth. Every tap goes through write, which picks one of three paths: a
 * song is played step by step on songHandler, an animation matrix runs in a coroutine on
 * matrixPlayer, and anything else goes straight to bluetooth.write. adater.songIndex is the shared
 * playback flag: zero or more means a song is playing and which row to highlight, and -1 stops the
 * step chain. The motor buttons send DC commands through onTouch while they are held down.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.adapter.MainGoRecyclerAdapter
import com.obsavik.codingcubroidv2.base.MainApplication
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.fragment.ui.MainGoFragmentUI
import com.obsavik.codingcubroidv2.library.CustomGridLayoutManager
import com.obsavik.codingcubroidv2.library.MainItemDecoration
import com.obsavik.codingcubroidv2.library.MatrixPlayer
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.model.Stage
import com.obsavik.codingcubroidv2.widget.ActionView
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.SSButton

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip

class MainGoFragment : Fragment(), View.OnTouchListener {

    val kRecyclerView = View.generateViewId()
    val kBleContainer = View.generateViewId()
    val kBtnReverse = View.generateViewId()
    val matrixPlayer = MatrixPlayer()
    /**
     * Assigned in prepareRecyclerView, so write, handleTab and nextPage throw until onCreateView
     * has run.
     */
    lateinit var adater: MainGoRecyclerAdapter
    lateinit var btnReverse: SSButton
    var job: Job? = null
    val songHandler = Handler(Looper.getMainLooper())
    /**
     * Indices 0, 1 and 2 follow the init order and match tab indices; write treats index 2 as the
     * song list.
     */
    var action = arrayListOf<Stage>()
    var bles = arrayListOf<BleView>()
    var tabs = arrayListOf<SSButton>()
    /**
     * Its command is overwritten on every ACTION_DOWN in onTouch.
     */
    var dcAction = ActionView(MainApplication.applicationContext())
    var songAction = ActionView(MainApplication.applicationContext())

    init {
        dcAction.reload("forward")
        songAction.reload("ldo")
        arrayOf(
            arrayOf(dataHelper.getStage("matrix_reload7")),
            arrayOf(dataHelper.getStage("master")),
            arrayOf(dataHelper.getStage("sound"))).forEach { action.add(Stage(it, dataHelper.getDummyJSON())) }
    }

    companion object {
        fun newInstance(): MainGoFragment {
            return MainGoFragment()
        }
    }

    fun handlePairing(cubroid: String) {
        sound.toggle()
        with (activity as? MainActivity) {
            this?.startActivity(SearchActivity::class.java, false, Ui.violetColor, cubroid)
        }
    }

    /**
     * btnMove: back to the coding page, which stops what this page runs.
     */
    fun requestMove() {
        (activity as? MainActivity)?.setPage(0)
    }

    /**
     * A song cancels any pending step and starts again from its first command; an animation
     * restarts only for a new command; other actions are written directly.
     */
    fun write(action: ActionView) {
        sound.toggle()
        if (dataHelper.isSong(action.name)) {
            val commands = dataHelper.getSong(action.name)
            // A 300 ms pause comes before the new song only if one was playing; otherwise it
            // starts at once.
            val wait = if (adater.songIndex >= 0) 300L else 0L
            // Steps already queued see -1 and return before sending anything.
            adater.songIndex = -1
            // A song still waiting to start, and the running song's next step, are dropped.
            songHandler.removeCallbacksAndMessages(null)
            songHandler.postDelayed({
                // If the name is not in the sound stage's list this is -1, so playSongAction stops
                // at once.
                adater.songIndex = this.action[2].actionList.indexOf(action.name)
                adater.notifyDataSetChanged()
                this.playSongAction(commands, 0)
            }, wait)

        } else {
            // A non-song tap on the sound tab ends the current song; its pending step then sees -1
            // and returns.
            if (adater.section == 2) {
                if (adater.songIndex >= 0 ) {
                    adater.songIndex = -1
                    adater.notifyDataSetChanged()
                }
            }
            if (dataHelper.isAnimationMatrix(action.name)) {
                if (action.command != matrixPlayer.oldCommand) {
                    this.job?.cancel()
                    this.job = null

                    this.job = GlobalScope.launch {
                        matrixPlayer.prepreMatrix(action.command)
                    }
                }
            } else {
                // On the matrix tab, a plain action first cancels any animation that is running.
                if (adater.section == 0)
                    this.job?.cancel()
                bluetooth.write(action, false)
            }
        }
    }

    /**
     * Sends one command, then schedules the next one 200 ms later. For three commands they go out
     * at 0, 200 and 400 ms, and then the highlight is cleared. index must be valid, so an empty
     * list throws.
     */
    fun playSongAction(commands: List<String>, index: Int) {
        if (adater.songIndex < 0) {
            return
        }
        bluetooth.writeSong(commands[index])
        if (commands.indices.contains(index + 1)) {
            songHandler.postDelayed({
                // Checked again when the step fires, because a stop can come during the 200 ms
                // delay.
                if (adater.songIndex < 0) {
                    return@postDelayed
                }
                this.playSongAction(commands, index + 1)
            }, 200L)
        } else {
            adater.songIndex = -1
            adater.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A rebuilt view adds its own tabs and bles.
        tabs.clear()
        bles.clear()
        val ui = MainGoFragmentUI(action)
        // createView must fill tabs (and bles in the same order) through addTab and addBle, or
        // tabs[0] below throws.
        val view = ui.createView(AnkoContext.create(requireContext(), this, false))
        // Must come before handleTab, which uses adater.
        prepareRecyclerView(view)
        handleTab(tabs[0])
        return view
    }

    fun prepareRecyclerView(view: View) {
        btnReverse = view.findViewById(kBtnReverse)
        adater = MainGoRecyclerAdapter(this, action)
        with (view.findViewById(kRecyclerView) as RecyclerView) {
            activity?.let {
                layoutManager = CustomGridLayoutManager(it, 4, RecyclerView.VERTICAL, false)
                val spacing = this.dip(4.25f)
                addItemDecoration(MainItemDecoration(spacing))
                adapter = this@MainGoFragment.adater
            }

        }
    }

    /**
     * bles and tabs are parallel lists. A sender not in tabs gives -1, and indexing then throws.
     */
    fun handleTab(sender: SSButton) {
        val tabIndex = tabs.indexOf(sender)
        this.bles.forEach{it.isHidden = true}
        this.tabs.forEach {it.isSelected = false}
        this.bles[tabIndex].isHidden = false
        this.tabs[tabIndex].isSelected = true
        adater.section = tabIndex
        adater.notifyDataSetChanged()
    }

    fun addBle(ble: BleView) {
        bles.add(ble)
    }

    fun addTab(tab: SSButton) {
        tabs.add(tab)
    }

    fun nextPage(section: Int) {
        sound.toggle()
        val stage = action[section]
        // With 25 actions the page goes 0→1→2, and the next step (33 ≥ 25) wraps to 0.
        stage.page++
        // 11 actions per page; wrap back to the first page
        if (stage.page * 11 >= stage.actionList.size) {
            stage.page = 0
        }
        adater.notifyDataSetChanged()
    }

    /**
     * Reads the BleView children of the container directly, separate from bles. The result is
     * empty when there is no view or the container is not a _ConstraintLayout.
     */
    fun allBles(): ArrayList<BleView> {
        val arrayBles = ArrayList<BleView>()
        (view?.findViewById<View>(kBleContainer) as? _ConstraintLayout)?.let {
            for (index in 0 until it.childCount) {
                (it.getChildAt(index) as? BleView)?.let {bleView ->
                    arrayBles.add(bleView)
                }
            }
        }
        return arrayBles
    }

    fun reloadBle() {
        this.allBles().forEach {
            val index = bluetooth.bleNameToIndex(it.name)
            it.isConnect = bluetooth.isConnected(index)
            // Only the view whose index equals connectingIndex shows the indicator.
            it.showIndicator(bluetooth.connectingIndex == index)
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // DC motor commands, indexed by the touched view's tag
        val dcCommand = arrayOf("00ff, 00ff", "ff00, ff00", "ff00, 00ff", "00ff, ff00")
        v?.let {view ->
            event?.let {event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        sound.toggle()
                        // The tag must parse to 0–3, or parsing or indexing throws.
                        dcAction.command = dcCommand[view.tag.toString().toInt()]

                        // The reverse button's selected state is passed along with the command.
                        bluetooth.write(dcAction, this.btnReverse.isSelected)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        bluetooth.stopDCMotor()
                    }
                }
            }
        }
        // Consuming the event makes ACTION_UP and ACTION_CANCEL reach this listener, so the motor
        // stops on release.
        return true
    }
}
