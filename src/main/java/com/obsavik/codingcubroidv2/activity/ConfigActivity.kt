/*
 * Hosts four settings pages (delay, run time, angle, light) in a view pager, switched by a row of
 * tab buttons. Save and reset act on whichever page is showing, and save also closes the screen.
 * While the screen is alive it asks the bluetooth module for a light reading every 100 ms.
 * Bluetooth callbacks go through sendMessage to processMessage, which either updates the light
 * page or tells every page to reload its connection.
 */
package com.obsavik.codingcubroidv2.activity

import android.os.Bundle
import android.view.View

import com.obsavik.codingcubroidv2.activity.ui.ConfigActivityUI
import com.obsavik.codingcubroidv2.base.BaseActivity
import com.obsavik.codingcubroidv2.base.BaseConfigFragment
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.fragment.AngleFragment
import com.obsavik.codingcubroidv2.fragment.DelayFragment
import com.obsavik.codingcubroidv2.fragment.LightFragment
import com.obsavik.codingcubroidv2.fragment.RunTimeFragment
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.widget.FixedViewPager
import com.obsavik.codingcubroidv2.widget.SSFlatButton

import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk27.coroutines.onClick

class ConfigActivity: BaseActivity(), BluetoothUIListener {

    val kViewPager = View.generateViewId()
    lateinit var viewPager: FixedViewPager
    lateinit var tabList: ArrayList<SSFlatButton>
    /**
     * Marker in arg1 meaning arg2 holds a light reading; any other arg1 makes processMessage
     * reload every page's connection.
     */
    private val kLight = 1000
    /**
     * Set in onDestroy and checked by the polling loop so it stops rescheduling itself.
     */
    var isTerminated = false

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {
        // For example, readValue(cubroid, 57) sends arg1 = 1000 and arg2 = 57, so the light page's
        // sensorValue becomes 57.
        if(arg1 == kLight) {
            getLightFragment()?.sensorValue = arg2
        }else{
            // Every attached fragment must be a BaseConfigFragment, or this cast throws.
            supportFragmentManager.fragments.forEach {
                (it as BaseConfigFragment).reloadConnection()
            }
        }
    }

    fun handleSave() {
        sound.toggle()
        getCurrentFragment().save()
        finish()
    }

    fun handleReset() {
        sound.toggle()
        getCurrentFragment().reset()
    }

    fun getCurrentFragment(): BaseConfigFragment {
        // Order matches the pages of the view pager
        var pageClasses = arrayOf(DelayFragment::class, RunTimeFragment::class, AngleFragment::class, LightFragment::class)
        // Pager index picks the class: currentItem 2 selects AngleFragment; first() throws if that
        // page's fragment is not attached yet.
        return supportFragmentManager.fragments.filter {
            it::class == pageClasses[viewPager.currentItem]
        }.first() as BaseConfigFragment
    }

    fun getLightFragment(): LightFragment? {
        return supportFragmentManager.fragments.filterIsInstance<LightFragment>().firstOrNull()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the UI is built and cleared in onDestroy so callbacks stop reaching a
        // finished activity.
        bluetooth.configListener = this
        bluetooth.connectMode = false

        // The UI fills this list with the tab buttons; prepare needs at least one, since it
        // selects tabList[0].
        tabList = arrayListOf()
        var ui = ConfigActivityUI(getBasicColor(), tabList)
        ui.setContentView(this)

        prepare()
    }

    override fun onResume() {
        super.onResume()
        sendMessage(WM_COMMON)
    }

    override fun onDestroy() {
        super.onDestroy()
        isTerminated = true
        bluetooth.configListener = null
    }

    fun prepare() {

        viewPager = findViewById<FixedViewPager>(kViewPager)

        tabList.forEach { button ->
            button.onClick {
                sound.toggle()
                tabList.forEach {
                    it.isSelected = false
                }
                button.isSelected = true
                setPage(tabList.indexOf(button))
            }
        }

        tabList[0].isSelected = true
        setPage(0)

        eventLightSensor()
    }

    // Polls the light sensor every 100 ms until the activity is destroyed
    private fun eventLightSensor(){
        if(this.isTerminated) return

        bluetooth.read(dataHelper.lightSensor)
        handler.postDelayed({
            // Checked again because the activity may be destroyed during the 100 ms delay.
            if(!isTerminated) {
                eventLightSensor()
            }
        }, 100)
    }

    fun setPage(index: Int) {
        viewPager.setCurrentItem(index, true)
    }

    override fun setPairingStatus(index: Int, status: PairingStatus) {
        sendMessage(WM_COMMON)
    }

    override fun readValue(cubroid: String, value: Int) {
        sendMessage(WM_COMMON, kLight, value, "")
    }

}
