/*
 * Shows a grid of seven module cards and keeps it in step with Bluetooth pairing events. onCreate
 * builds the card list, sets the layout, then puts the Bluetooth helper into connect mode, starts
 * scanning and registers this activity as its listener; onDestroy undoes those steps. Pairing
 * callbacks post WM_COMMON through sendMessage, and processMessage redraws every card, rechecks
 * the firmware button and toasts any text it carries. The update button shows only while some
 * connected module reports firmware that differs from the stored firmware date.
 */
package com.obsavik.codingcubroidv2.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ui.ConnectedActivityUI
import com.obsavik.codingcubroidv2.adapter.ConnectRecyclerViewAdapter
import com.obsavik.codingcubroidv2.base.BaseActivity
import com.obsavik.codingcubroidv2.bluetooth.BluetoothHelper
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.ConnectedDecoration
import com.obsavik.codingcubroidv2.library.CustomGridLayoutManager
import com.obsavik.codingcubroidv2.library.DataHelper
import com.obsavik.codingcubroidv2.library.Sounds
import com.obsavik.codingcubroidv2.library.Utility
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.model.ConnectData
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import org.jetbrains.anko.setContentView

class ConnectedActivity : BaseActivity(), BluetoothUIListener {

    /**
     * Generated at runtime and read back with findViewById after setContentView, so the
     * ConnectedActivityUI layout must give its views these same ids.
     */
    val kRecyclerView = View.generateViewId()
    val kButton = View.generateViewId()

    lateinit var adapter: ConnectRecyclerViewAdapter
    /**
     * The adapter holds this list, and the span lookup depends on its order.
     */
    var list = ArrayList<ConnectData>()

    lateinit var btnUpdate: SSFlatButton

    /**
     * Kept so the next showToast can cancel a toast that is still showing.
     */
    var toast: Toast? = null

    //region Handle methods
    fun handleUpdate() {
        sound.toggle()

        // Links the firmware app first, then opens it.
        bluetooth.linkFirmwareApp()
        Utility.openFirmwareApplication()
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView and the adapter, so the cards exist when the grid is
        // built.
        prepareData()

        ConnectedActivityUI(getBasicColor()).setContentView(this)
        // Needed before reloadUpdateButton, which toggles this button.
        btnUpdate = findViewById(kButton)

        // The listener is set before scanning starts, so no pairing callback is missed.
        bluetooth.apply {
            prepare()
            prepareReconnect()
            connectListener = this@ConnectedActivity
            scanBleDevices()
        }

        prepareRecyclerView()
        reloadUpdateButton()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes onCreate so the helper stops scanning and no longer calls back into a destroyed
        // activity.
        bluetooth.apply {
            disposeScanBleDevices()
            connectListener = null
            connectMode = false
        }
    }

    private fun prepareData() {
        bluetooth.connectMode = true

        val d1 = dataHelper.run {
            ConnectData(R.string.name_lt.locale, getSignatureColor(lightSensor), R.drawable.img_connect_light_touch, R.drawable.img_connect_light_touch_disabled, R.drawable.img_connect_light_touch_update)
        }
        val d2 = dataHelper.run {
            ConnectData(R.string.name_proximity.locale, getSignatureColor(proximitySensor), R.drawable.img_connect_proximity, R.drawable.img_connect_proximity_disabled, R.drawable.img_connect_proximity_update)
        }
        val d3 = dataHelper.run {
            ConnectData(R.string.name_sound.locale, getSignatureColor(sound), R.drawable.img_connect_sound, R.drawable.img_connect_sound_disabled, R.drawable.img_connect_sound_update)
        }
        val d4 = dataHelper.run {
            ConnectData(R.string.name_dcmotor1.locale, getSignatureColor(dcMotor), R.drawable.img_connect_dc, R.drawable.img_connect_dc_disabled, R.drawable.img_connect_dc_update)
        }
        val d5 = dataHelper.run {
            ConnectData(R.string.name_dcmotor2.locale, getSignatureColor(dcMotor2), R.drawable.img_connect_dc, R.drawable.img_connect_dc_disabled, R.drawable.img_connect_dc_update)
        }
        val d6 = dataHelper.run {
            ConnectData(R.string.name_matrix.locale, getSignatureColor(matrix), R.drawable.img_connect_led, R.drawable.img_connect_led_disabled, R.drawable.img_connect_led_update)
        }
        val d7 = dataHelper.run {
            ConnectData(R.string.name_master.locale, getSignatureColor(master), R.drawable.img_connect_master, R.drawable.img_connect_master_disabled, R.drawable.img_connect_master_update)
        }
        // Order sets layout: the first three are the sensor cards, and the span lookup gives them
        // wider cells.
        list.addAll(listOf(d1, d2, d3, d4, d5, d6, d7))
    }

    private fun prepareRecyclerView() {
        adapter = ConnectRecyclerViewAdapter(list)

        findViewById<RecyclerView>(kRecyclerView).apply {
            // The grid is twelve spans wide, so cards of 4 or 3 spans fill whole rows.
            layoutManager = CustomGridLayoutManager(this@ConnectedActivity, 12, RecyclerView.VERTICAL, false)
            (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With seven cards, positions 0–2 take 4 spans each (3 × 4 = 12, one row) and
                // positions 3–6 take 3 spans each (4 × 3 = 12, a second row).
                override fun getSpanSize(position: Int): Int = if (position < 3) 4 else 3
            }
            adapter = this@ConnectedActivity.adapter
            addItemDecoration(ConnectedDecoration())
        }
    }

    //region Firmware
    fun reloadUpdateButton() {
        var isShow = false
        // Skips modules with no live connection. A firmware value of 0 never counts, and one
        // mismatch is enough to show the button.
        bluetooth.connectedBle.filter { it.connection != null }.forEach {
            if (it.firmware > 0 && it.firmware != dataHelper.getFirmwareDate(it.name))
                isShow = true
        }
        btnUpdate.isHidden = !isShow
    }
    //endregion

    //region Helper
    fun showToast(message: String) {
        // Cancels the last toast so quick events don't queue up.
        if (toast != null) {
            toast!!.cancel()
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }
    //endregion

    //region BluetoothUIListener
    override fun readValue(cubroid: String, value: Int) {}
    override fun setPairingStatus(index: Int, status: PairingStatus) {
        // A negative index posts a refresh with no message text.
        if (index < 0) {
            sendMessage(WM_COMMON)
        } else {
            // For example, the status text is joined after the module name and a space.
            val name = dataHelper.getDisplayName(index)
            val message = "$name ".plus(status.message)
            if (status == PairingStatus.SUCCESS)
                // Only a successful pairing plays the connect sound.
                sound.playSound(Sounds.CONNECT)

            sendMessage(WM_COMMON, 0, 0, message)
        }
    }
    //endregion

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {
        // Redraws every card, since the event doesn't say which card changed.
        adapter.notifyDataSetChanged()
        reloadUpdateButton()

        val s = obj as String
        if (s.isNotEmpty()) {
            showToast(s)
        }
    }
}
