/*
 * Gives the settings and information tests the steps a user takes. These are: start MainActivity,
 * tap a navigation bar button found by its image, start the activity it requested, connect the
 * virtual blocks through the connect screen, and switch settings tabs. Robolectric only records
 * started activities, so each helper builds the next one from the shadow's nextStartedActivity.
 * The bluetooth object is shared state: connectBlocks clears its connections and lets the connect
 * screen run 3000 ms, and block() maps an app slot to the virtual block whose address that slot
 * holds. SettingsTest then checks saving and reopening, the motor test button, the light sensor
 * readout and the BLE icons.
 */
package com.obsavik.codingcubroidv2

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.activity.ConfigActivity
import com.obsavik.codingcubroidv2.activity.ConnectedActivity
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.fragment.ui.LightFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.Slider
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Helpers of the settings and information tests: screens reached from MainActivity as a user reaches them. */
abstract class ConfScreens {

    /**
     * Builds, resumes and returns MainActivity after an idle.
     */
    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Taps the navigation bar button showing [image] and starts the screen it asks for. */
    fun <T : Activity> tapNavigation(from: Activity, image: Int, cls: Class<T>): ActivityController<T> {
        // Buttons are told apart by the resource their drawable was created from, not by id.
        views(from.findViewById(BaseComponent.kNavigation)).filterIsInstance<ImageView>()
            .first { it.drawable?.let { d -> shadowOf(d).createdFromResId } == image }.performClick()
        idle()
        return Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup().also { idle() }
    }

    fun openSettings(main: MainActivity) = tapNavigation(main, R.drawable.img_top_btn_setting, ConfigActivity::class.java).get()

    /** Connects the virtual blocks switched on through the connect screen, as a user does. */
    fun connectBlocks(main: MainActivity) {
        // Drops any connection left by an earlier test, so the connect screen starts from none.
        bluetooth.disconnectAll()
        val connect = tapNavigation(main, R.drawable.img_top_btn_connect, ConnectedActivity::class.java)
        idle(3000)
        // After 3000 ms the connect screen is torn down through its lifecycle, leaving the
        // connections in the bluetooth object.
        connect.pause().stop().destroy()
    }

    /** The virtual block connected in the app's slot [name]. */
    fun block(vb: VirtualBlocks, name: String) =
        vb.blocks.first { it.macAddress == bluetooth.connectedBle[bluetooth.bleNameToIndex(name)].macaddress }

    fun ConfigActivity.page(tab: Int): View {
        // A tab is selected by clicking it, so the returned view is that of the fragment shown
        // after the switch.
        tabList[tab].performClick()
        idle()
        return getCurrentFragment().requireView()
    }

    /**
     * Finds the first TextView with exactly this text; Switch extends TextView, so it is excluded
     * to keep a switch label from being tapped.
     */
    fun View.tap(text: String) = views(this).first { it is TextView && it !is android.widget.Switch && it.text == text }.performClick().also { idle() }
    fun View.seekBar(id: Int = Slider.kSeekBar) = findViewById<SeekBar>(id)
    fun View.text(id: Int = Slider.kTextView) = findViewById<TextView>(id).text.toString()
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ConfScreens() {

    @Test
    fun changeSaveAndReopen() {
        val main = startMain()
        var config = openSettings(main)
        // The settings screen tints the navigation bar sky blue.
        assertEquals(Ui.skyBlueColor, (config.findViewById<View>(BaseComponent.kNavigation).background as ColorDrawable).color)
        // page(2) moves the pager to item 2 and leaves only that tab selected, with the angle
        // shown as 1.00.
        assertEquals("1.00", config.page(2).text())
        assertEquals(2, config.viewPager.currentItem)
        assertTrue(config.tabList[2].isSelected && !config.tabList[0].isSelected)

        val delay = config.page(0)
        // Progress 250 shows as 2.5 s, with one decimal.
        delay.seekBar().progress = 250
        assertEquals("2.5", delay.text())
        config.window.decorView.tap(config.getString(R.string.btn_save))
        // Save closes the screen and stores the delay; reopening reads the value back into the
        // slider as progress 250.
        assertTrue(config.isFinishing)
        assertEquals(2.5f, AppPreference.delay)

        config = openSettings(main)
        assertEquals(250, config.page(0).seekBar().progress)
        assertEquals("2.5", config.page(0).text())
    }

    @Test
    fun motorTestButtonStartsThenStopsAfterSliderSeconds() {
        val vb = attachBlocks()
        val main = startMain()
        connectBlocks(main)
        val motor = block(vb, dataHelper.dcMotor)
        val runTime = openSettings(main).page(1)

        // The default run time is 1 s: a second tap at 999 ms, while the motor runs, writes
        // nothing, and the stop 0000 comes at exactly 1000 ms.
        runTime.tap(main.getString(R.string.btn_motor1))
        assertEquals(listOf("ff00"), motor.written)
        idle(999)
        runTime.tap(main.getString(R.string.btn_motor1))
        assertEquals(listOf("ff00"), motor.written)
        idle(1)
        assertEquals(listOf("ff00", "0000"), motor.written)
    }

    @Test
    fun lightPageShowsSensorValueReadEvery100ms() {
        // The sensor reads run on the IO scheduler. Replacing it with trampoline runs them on the
        // calling thread, so the idle steps drive them, and the finally block restores the default
        // for other tests.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            val vb = attachBlocks()
            val main = startMain()
            connectBlocks(main)
            val sensor = block(vb, dataHelper.lightSensor)
            // The readout follows the virtual sensor's value after each 100 ms step.
            sensor.set(dataHelper.lightSensorUuid, 321)
            val light = openSettings(main).page(3)
            idle(100)
            assertEquals("321", light.text(LightFragmentUI.kSensorValue))
            sensor.set(dataHelper.lightSensorUuid, 1234)
            idle(100)
            assertEquals("1234", light.text(LightFragmentUI.kSensorValue))
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun bleIconsShowStateAndOpenPairing() {
        val vb = attachBlocks()
        // The last block named dcMotor is switched off before connecting, so the dcMotor2 slot
        // stays empty and its icon shows as unconnected.
        vb.blocks.last { it.bleName == dataHelper.dcMotor }.switchOff()
        val main = startMain()
        connectBlocks(main)
        val config = openSettings(main)
        val icons = views(config.page(1)).filterIsInstance<BleView>().associateBy { it.name }
        assertTrue(icons.getValue(dataHelper.dcMotor).isConnect)
        assertFalse(icons.getValue(dataHelper.dcMotor2).isConnect)

        // Switching off the connected block clears its icon's state after an idle.
        block(vb, dataHelper.dcMotor).switchOff()
        idle()
        assertFalse(icons.getValue(dataHelper.dcMotor).isConnect)

        // Tapping an unconnected icon requests pairing, passing the block name and the screen's
        // color as extras.
        icons.getValue(dataHelper.dcMotor2).performClick()
        idle()
        val intent = shadowOf(config).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        assertEquals(dataHelper.dcMotor2, intent.getStringExtra("cubroid"))
        assertEquals(Ui.skyBlueColor, intent.getIntExtra("color", 0))
    }
}
