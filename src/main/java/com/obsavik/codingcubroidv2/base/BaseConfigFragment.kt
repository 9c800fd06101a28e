/*
 * Base for fragments whose buttons send a start command over bluetooth and then a stop command
 * after a time chosen on a slider. Each action method plays a sound and writes the start command
 * through the shared ActionView. It then posts two delayed tasks on the main looper: one writes
 * the stop command and one clears isBusy, so taps in between are ignored. Slider values become the
 * delays in delayMillis and secondDelayMillis, and valueChanged routes seek bar changes to the
 * matching CalcSlider. Helpers also refresh BleView connection indicators and enable sliders from
 * a Switch.
 */
package com.obsavik.codingcubroidv2.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.interface_.SliderListener
import com.obsavik.codingcubroidv2.library.CalcSlider
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.widget.ActionView
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.Slider
import org.jetbrains.anko.find
import kotlin.math.max

abstract class BaseConfigFragment : Fragment(), SliderListener {

    var calcSlider: CalcSlider? = null
    var delayMillis: Long
        get() = if (calcSlider != null) (calcSlider!!.value * 1000).toLong() else 0
        set(_delayMillis) {}

    var secondCalcSlider: CalcSlider? = null
    var color: Int
        get() = arguments?.getInt("color") ?: 0
        set(data) {}

    /**
     * One ActionView is reused for every write. playAction and the delayed stop tasks set cubroid
     * and command right before each write, and all of them run on the main thread.
     */
    lateinit var action: ActionView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action = ActionView(requireActivity())
    }

    fun prepare(view: View) {
        calcSlider?.prepare(
            view.find(Slider.kSeekBar),
            view.find(Slider.kTextView)
        )

        if (view is ViewGroup) {
            // Only direct children are checked for BleView, so an indicator nested inside another
            // layout is not refreshed.
            reloadConnection(view)
        }
    }

    fun prepareSecondMotor(view: View) {
        secondCalcSlider?.prepare(
            view.find(Slider.kSecondSeekBar),
            view.find(Slider.kSecondTextView)
        )

        // Calls prepare afterwards, so the first slider and the connection indicators are set up
        // as well.
        prepare(view)
    }

    var isBusy: Boolean = false

    fun actionMotor1() {
        // isBusy stays true from the start command until the enableButton task clears it, so
        // repeat taps during a run send nothing.
        if (isBusy) return

        isBusy = true

        playAction(dataHelper.dcMotor, "ff00")

        stopAction(dataHelper.dcMotor, delayMillis)

        enableButton(delayMillis)
    }

    fun actionMotor2() {
        if (isBusy) return

        isBusy = true

        playAction(dataHelper.dcMotor3, "ff00")

        stopAction(dataHelper.dcMotor3, secondDelayMillis)

        enableButton(secondDelayMillis)
    }

    fun actionForward() {
        if (isBusy) return

        isBusy = true

        playAction(dataHelper.dcMotor2, "ff00, 00ff")

        // first
        stopAction(dataHelper.dcMotor, delayMillis)

        // second
        stopAction(dataHelper.dcMotor3, secondDelayMillis)

        // Waits for the later of the two stops. For example, delays of 1000 and 3000 ms re-enable
        // the button after 3000 ms.
        enableButton(max(delayMillis, secondDelayMillis))
    }

    fun actionAngle() {
        if (isBusy) return

        isBusy = true

        playAction(dataHelper.dcMotor2, "00ff, 00ff")

        // isAngle makes the stop command two-part, matching the two-part start command above.
        stopAction(dataHelper.dcMotor2, delayMillis, true)

        enableButton(delayMillis)
    }

    private fun playAction(cubroid: String, command: String) {
        sound.toggle()

        action.cubroid = cubroid
        action.command = command
        bluetooth.write(action, false)
    }

    // 지정한 시간이 지나면 정지 명령을 보냄
    private fun stopAction(cubroid: String, delay: Long, isAngle: Boolean = false) {
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                action.cubroid = cubroid
                // The fields are set again inside the task because another write may have changed
                // the shared action since the task was posted.
                action.command = if (isAngle) "0000, 0000" else "0000"
                bluetooth.write(action, false)
            }
        }, delay)
    }

    // 지정한 시간이 지나면 다시 조작할 수 있도록 함
    private fun enableButton(delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                isBusy = false
            }
        }, delayMillis)
    }

    fun addArguments(color: Int){
        val bundle = Bundle()
        bundle.putInt("color", color)
        // Replaces any earlier arguments bundle, so color is the only argument kept.
        arguments = bundle
    }

    abstract fun save()
    abstract fun reset()

    fun reloadConnection() {
        val view = view
        // view is null before onCreateView and after the view is destroyed, and the is-check then
        // turns this call into a no-op.
        if (view is ViewGroup) {
            reloadConnection(view)
        }
    }

    fun reloadConnection(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val bleView = viewGroup.getChildAt(i) as? BleView

            if (bleView != null) {
                bleView.isConnect = bluetooth.isConnected(bleView.name)
                bleView.showIndicator(bluetooth.isConnecting(bleView.name))
            }
        }
    }

    fun setEnableSlider(fromView: View? = null) {
        if (fromView is ViewGroup) {
            // A ViewGroup passed in is used first; any other view, or null, falls back to the
            // fragment's own view.
            setEnableSlider(fromView)
        } else {
            val ownView = this.view
            if (ownView is ViewGroup) {
                setEnableSlider(ownView)
            }
        }
    }

    private fun setEnableSlider(viewGroup: ViewGroup) {
        var isEnabled = false

        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)

            if (child is Switch) {
                // The last Switch among the direct children decides the state, and with no Switch
                // every Slider is disabled.
                isEnabled = child.isChecked
            }
        }

        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is Slider) {
                child.isEnabled = isEnabled
            }
        }
    }

    override fun valueChanged(seekBar: SeekBar, value: Int) {
        // Any seek bar whose id is not Slider.kSeekBar is treated as the second one.
        if (seekBar.id == Slider.kSeekBar) {
            calcSlider?.valueChanged(value)
        } else {
            secondCalcSlider?.valueChanged(value)
        }
    }

    var secondDelayMillis: Long
        get() = if (secondCalcSlider != null) (secondCalcSlider!!.value * 1000).toLong() else 0
        set(_secondDelayMillis) {}

    fun handleOpenSearchActivity(cubroid: String) {
        sound.toggle()
        (activity as? BaseActivity)?.startActivity(SearchActivity::class.java, false, color, cubroid)
    }
}
