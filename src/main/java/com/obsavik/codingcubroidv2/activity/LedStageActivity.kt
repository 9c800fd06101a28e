/*
 * An LED-drawing screen keeps 64 on/off cells in the shared `selected` array, sends the pattern
 * over Bluetooth, and stores up to 12 saved patterns. The grid adapter reads that same array,
 * while tap and drag callbacks change entries and post a kReloadMatrix message whose handler
 * redraws one cell. Write, clear and save turn the array into a command string with toCommand, and
 * loading a saved command decodes its hex pairs back into the array. Pairing callbacks post
 * kReloadBle, so the LED icon and the busy indicator are refreshed through processMessage.
 */
package com.obsavik.codingcubroidv2.activity

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.afollestad.dragselectrecyclerview.Mode
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ui.LedStageActivityUI
import com.obsavik.codingcubroidv2.adapter.LedRecyclerViewAdapter
import com.obsavik.codingcubroidv2.adapter.SaveRecyclerViewAdapter
import com.obsavik.codingcubroidv2.base.NavigationActivity
import com.obsavik.codingcubroidv2.bluetooth.BluetoothHelper
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.extension.toCommand
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.CustomGridLayoutManager
import com.obsavik.codingcubroidv2.library.DragReceiver
import com.obsavik.codingcubroidv2.library.FixedItemDecoration
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.library.Sounds
import com.obsavik.codingcubroidv2.library.StageItemDecoration
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.ActionView
import com.wang.avi.AVLoadingIndicatorView

import java.util.Arrays

import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor

class LedStageActivity : NavigationActivity(), BluetoothUIListener {

    /**
     * prepare looks views up by these generated ids, so the layout built in onCreate has to assign
     * the same ids to its views.
     */
    val kRecyclerView = View.generateViewId()
    val kSaveRecyclerView = View.generateViewId()
    val kMatrixBle = View.generateViewId()
    val kIndicator = View.generateViewId()

    /**
     * Passed as arg1 of sendMessage and told apart in processMessage, so the two values must
     * differ.
     */
    val kReloadBle = 100
    val kReloadMatrix = 200

    lateinit var action: ActionView
    lateinit var imgLed: ImageView
    lateinit var indicator: AVLoadingIndicatorView
    lateinit var recyclerViewAdapter: LedRecyclerViewAdapter
    lateinit var saveRecyclerViewAdapter: SaveRecyclerViewAdapter
    lateinit var dragSelectTouchListener: DragSelectTouchListener

    /**
     * One entry per LED cell, handed to the grid adapter as the same instance; code here resets it
     * with Arrays.fill rather than assigning a new array, which keeps the adapter reading live
     * state.
     */
    var selected = BooleanArray(64)
    val dragReceiver = DragReceiver(this)
    /**
     * Read once at creation; handleSave and handleDelete change both the stored commands and this
     * list so the two stay in step.
     */
    var commandList = AppPreference.loadCommands()

    /**
     * Sets a cell to a given state, then posts a message so the redraw of that one cell happens in
     * processMessage.
     */
    fun reload(index: Int, selected: Boolean) {
        this.selected[index] = selected
        sendMessage(WM_COMMON, kReloadMatrix, index, "")
    }

    /**
     * Same as above but flips the cell instead of setting it.
     */
    fun reload(index: Int) {
        selected[index] = !selected[index]
        sendMessage(WM_COMMON, kReloadMatrix, index, "")
    }

    fun reloadMatrix(index: Int) {
        recyclerViewAdapter.notifyItemChanged(index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LedStageActivityUI().setContentView(this)
        prepare()

        // Draws the initial Bluetooth status once the views exist.
        sendMessage(WM_COMMON, kReloadBle, 0, "")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unhooks this screen so later Bluetooth callbacks stop reaching a destroyed activity.
        bluetooth.stageListener = null
    }

    override fun onResume() {
        super.onResume()
    }

    fun prepare() {

        val context = this

        action = ActionView(context)
        // The same ActionView is reused for every write; only its command is replaced.
        action.reload("smile1")

        bluetooth.stageListener = this

        recyclerViewAdapter = LedRecyclerViewAdapter(context, selected)
        saveRecyclerViewAdapter =
            SaveRecyclerViewAdapter(commandList, this)

        findViewById<RecyclerView>(kRecyclerView).apply {
            layoutManager = CustomGridLayoutManager(context, 8, RecyclerView.VERTICAL, false)
            addItemDecoration(StageItemDecoration(dip(3)))
            adapter = recyclerViewAdapter

            dragSelectTouchListener =
                DragSelectTouchListener.create(context, dragReceiver) {
                    mode = Mode.PATH
                }
            addOnItemTouchListener(dragSelectTouchListener)
        }

        imgLed = findViewById(kMatrixBle)
        indicator = findViewById(kIndicator)

        findViewById<RecyclerView>(kSaveRecyclerView).apply {
            layoutManager = CustomGridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            addItemDecoration(FixedItemDecoration(dip(1), dip(1)))
            adapter = saveRecyclerViewAdapter
        }
    }

    /**
     * Shows the enabled icon while device index 5 is connected, and the spinner only while that
     * index is connecting.
     */
    fun reloadBleStatus() {
        imgLed.setImageResource(
            if (BluetoothHelper.getInstance().isConnected(5))
                R.drawable.img_stage_ble_led_make else
                R.drawable.img_stage_ble_led_make_disabled
        )

        if (BluetoothHelper.getInstance().connectingIndex == 5) indicator.show()
        else indicator.hide()
    }

    fun handlePairing() {
        sound.toggle()
        startActivity(SearchActivity::class.java, false, getBasicColor(), dataHelper.matrix)
    }

    fun handleWrite() {
        sound.playSound(Sounds.DRAG)
        action.command = selected.toCommand()
        BluetoothHelper.getInstance().write(action, false)
    }

    fun handleClear() {
        sound.playSound(Sounds.ERASE)
        // Cells are cleared before encoding, so the all-off pattern is what gets written.
        clearScreen()
        action.command = selected.toCommand()
        BluetoothHelper.getInstance().write(action, false)
    }

    fun clearScreen() {
        Arrays.fill(selected, false)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    fun handleSave() {
        sound.toggle()
        // The limit is checked against the stored commands, not commandList; at 12 saved entries
        // the alert is shown instead.
        if (AppPreference.loadCommands().size < 12) {
            val command = selected.toCommand()
            AppPreference.saveCommand(command)
            commandList.add(command)
            saveRecyclerViewAdapter.notifyDataSetChanged()
            clearScreen()
        }
        else {
            // Informational alert only: the confirm button has an empty handler.
            val dialog = alert(R.string.alert_full.locale) {
                positiveButton(R.string.action_confirm.locale) {

                }
            }.show() as AlertDialog

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                backgroundColor = 0
                textColor = Color.BLACK
            }
        }
    }

    fun handleDelete(index: Int) {
        sound.toggle()
        val dialog = alert(R.string.alert_delete.locale) {
            positiveButton(R.string.action_yes.locale) {
                AppPreference.removeCommand(index)
                // getOrNull skips the list removal when index is out of range, while removeCommand
                // is still called with it.
                commandList.getOrNull(index)?.let { commandList.removeAt(index) }
                saveRecyclerViewAdapter.notifyDataSetChanged()
            }
            negativeButton(R.string.action_no.locale) {

            }
        }.show() as AlertDialog

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
            backgroundColor = 0
            textColor = Color.BLACK
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
            backgroundColor = 0
            textColor = Color.BLACK
        }
    }

    /**
     * Rebuilds the grid from a saved string: all cells are cleared, then each hex pair fills cells
     * n*4 to n*4+7, which is (n/2)*8 onward. Example: "80" gives 128, binary "10000000", reversed
     * "00000001", so only cell 7 turns on; "03" turns on cells 0 and 1. Cell indices stay below 64
     * only for strings of up to 16 hex digits.
     */
    fun handleLoadCommand(index: Int) {
        sound.toggle()

        val command = commandList[index]
        Arrays.fill(selected, false)

        // Each pair of hex digits holds eight LEDs, lowest bit first
        for (n in command.indices step 2) {
            val character = command.substring(n, n + 2)
            val binary = character.toInt(16).toString(2).reversed()

            var pos = 0
            for (bit in binary) {
                if (bit == '1') selected[n*4+pos] = true
                pos++
            }
        }
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Event callback
     */
    fun handleDrag(index: Int) {
        // Starts drag selection at the touched cell; if that cell was lit it is switched off,
        // otherwise it is left for the drag receiver to handle.
        val value = selected[index]
        dragSelectTouchListener.setIsActive(true, index)
        if (value) {
            selected[index] = false
            sendMessage(WM_COMMON, kReloadMatrix, index, "")
        }
    }

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {
        // Dispatches on arg1 only; what and obj are not used, and arg2 carries the cell index for
        // matrix reloads.
        if (arg1 == kReloadBle) reloadBleStatus()
        else if (arg1 == kReloadMatrix) reloadMatrix(arg2)
    }

    override fun setPairingStatus(index: Int, status: PairingStatus) {
        // Any pairing change, whatever its index, triggers a full status redraw.
        sendMessage(WM_COMMON, kReloadBle, 0, "")
    }

    /**
     * Sensor readings are ignored on this screen.
     */
    override fun readValue(cubroid: String, value: Int) {}
}
