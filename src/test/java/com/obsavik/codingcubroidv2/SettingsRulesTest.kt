/*
 * Tests the rules behind the settings screen. They cover CalcSlider's mapping between seek-bar
 * progress and a value, and how the run-time and angle test buttons start and stop the two DC
 * motors on their own timings. They also cover which page Save stores and what Reset restores.
 * page(n) switches the tab before returning the current fragment's view, so sliders must be read
 * from the view it returned. Motor checks compare the strings each virtual block was written, in
 * order.
 */
package com.obsavik.codingcubroidv2

import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.obsavik.codingcubroidv2.fragment.ui.AngleFragmentUI
import com.obsavik.codingcubroidv2.fragment.ui.RunTimeFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.CalcSlider
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest : ConfScreens() {

    @Test
    fun calcSliderKeepsProgressInHundredthsAndShowsItsFormat() {
        val context = RuntimeEnvironment.getApplication()
        val seekBar = SeekBar(context).apply { max = 300 }
        val text = TextView(context)
        // Progress counts hundredths: 1.5f sets progress 150 and shows "1.50" through the "%.2f"
        // format, and valueChanged(35) gives 0.35f, moves the bar to 35 and updates the text.
        val slider = CalcSlider("%.2f", 1.5f)
        slider.prepare(seekBar, text)
        assertEquals(150, seekBar.progress)
        assertEquals("1.50", text.text.toString())
        slider.valueChanged(35)
        assertEquals(0.35f, slider.value)
        assertEquals(35, seekBar.progress)
        assertEquals("0.35", text.text.toString())
    }

    @Test
    fun motorsStopAfterTheirOwnDelaysAndButtonsWaitForTheLater() {
        val vb = attachBlocks()
        val main = startMain()
        connectBlocks(main)
        val first = block(vb, dataHelper.dcMotor)
        val second = block(vb, dataHelper.dcMotor2)
        val config = openSettings(main)
        val runTime = config.page(1)
        // Progress 200 and 300 set the run times to 2 s for the first motor and 3 s for the
        // second.
        runTime.seekBar().progress = 200
        runTime.seekBar(Slider.kSecondSeekBar).progress = 300

        // Forward starts both motors at once with opposite strings; after 2000 ms only the first
        // motor has its stop, 0000.
        runTime.tap(main.getString(R.string.btn_forward))
        assertEquals(listOf("ff00") to listOf("00ff"), first.written to second.written)
        idle(2000)
        assertEquals(listOf("ff00", "0000") to listOf("00ff"), first.written to second.written)
        // While the second motor still runs, the motor1 button writes nothing: the first block
        // stays at two writes through the next 999 ms, and at 3000 ms in total the second motor
        // gets its stop.
        runTime.tap(main.getString(R.string.btn_motor1))
        idle(999)
        assertEquals(2, first.written.size)
        idle(1)
        assertEquals(listOf("00ff", "0000"), second.written)

        // Once both motors are stopped, motor2 runs the second motor alone for its 3 s.
        runTime.tap(main.getString(R.string.btn_motor2))
        idle(3000)
        assertEquals(listOf("00ff", "0000", "ff00", "0000"), second.written)
        assertEquals(2, first.written.size)

        // The angle button on page 2 drives both motors and stops them after the 1.00 s angle
        // time.
        config.page(2).tap(main.getString(R.string.btn_angle))
        idle(1000)
        assertEquals(listOf("00ff", "0000"), first.written.drop(2))
        assertEquals(listOf("00ff", "0000"), second.written.drop(4))
    }

    @Test
    fun saveStoresOnlyTheCurrentPage() {
        val config = openSettings(startMain())
        // The delay page's slider is changed but never saved, because Save acts on the page shown.
        config.page(0).seekBar().progress = 250
        val runTime = config.page(1)
        runTime.seekBar().progress = 175
        // The switch enables the run-time slider.
        runTime.findViewById<Switch>(RunTimeFragmentUI.kEnableSwitch).performClick()
        idle()
        assertTrue(runTime.seekBar().isEnabled)
        config.window.decorView.tap(config.getString(R.string.btn_save))
        // Page 1's values are stored, while delay keeps 1.0 because the page-0 change was not
        // saved.
        assertEquals(1.75f, AppPreference.firstMotor)
        assertTrue(AppPreference.enableMotor)
        assertEquals(1.0f, AppPreference.delay)
    }

    @Test
    fun resetRestoresDefaultsOnEachPageAndStoresThem() {
        // Non-default values are stored first, so each page's text shows them before Reset.
        AppPreference.apply { delay = 2.5f; firstMotor = 2f; secondMotor = 2.5f; angle = 3f; light = 900f; enableMotor = true; enableAngle = false }
        val config = openSettings(startMain())
        val reset = config.getString(R.string.btn_reset)
        // Pairs of (text before, text after Reset) for each tab. The formats differ: one decimal
        // for the delay, two for the motor and angle times, none for light.
        val expected = listOf("2.5" to "1.0", "2.00" to "1.00", "3.00" to "1.00", "900" to "500")
        expected.forEachIndexed { tab, (stored, default) ->
            val page = config.page(tab)
            assertEquals(stored, page.text())
            // Reset acts on the page shown, and the loop visits all four tabs, so afterwards every
            // value is at its default and stored.
            config.window.decorView.tap(reset)
            assertEquals(default, page.text())
        }
        assertEquals(listOf(1f, 1f, 1f, 1f, 500f), AppPreference.run { listOf(delay, firstMotor, secondMotor, angle, light) })
        assertFalse(AppPreference.enableMotor)
        assertTrue(AppPreference.enableAngle)
        // Reset also restores the switches: the run-time switch off with its slider disabled, and
        // the angle switch on with its slider enabled.
        val runTime = config.page(1)
        assertFalse(runTime.findViewById<Switch>(RunTimeFragmentUI.kEnableSwitch).isChecked)
        assertFalse(runTime.seekBar().isEnabled)
        val angle = config.page(2)
        assertTrue(angle.findViewById<Switch>(AngleFragmentUI.kEnableSwitch).isChecked)
        assertTrue(angle.seekBar().isEnabled)
    }
}
