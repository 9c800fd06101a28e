/*
 * Scans for the single cubroid block named by the "cubroid" intent extra and shows one horizontal
 * card for that block. onCreate resolves the name, picks the matching ConnectData, builds the
 * layout and list, then configures the shared BluetoothHelper in connect mode for that target and
 * starts scanning. The helper reports progress through setPairingStatus, which posts a WM_COMMON
 * message. processMessage then refreshes the scan count and toasts the status text. On SUCCESS,
 * after a 700 ms delay, the helper is released and the screen finishes.
 */
package com.obsavik.codingcubroidv2.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ui.SearchActivityUI
import com.obsavik.codingcubroidv2.adapter.SearchRecyclerViewAdapter
import com.obsavik.codingcubroidv2.base.BaseActivity
import com.obsavik.codingcubroidv2.bluetooth.BluetoothHelper
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.DataHelper
import com.obsavik.codingcubroidv2.library.SearchDecoration
import com.obsavik.codingcubroidv2.library.Sounds
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.model.ConnectData
import org.jetbrains.anko.setContentView

class SearchActivity : BaseActivity(), BluetoothUIListener {

    /**
     * The current toast is kept so the next status message cancels it instead of queueing behind
     * it.
     */
    var toast: Toast? = null

    /**
     * Feeds setPairingStatus a START, then a SUCCESS 2000 ms later, for the given index without
     * involving the helper's scan.
     */
    fun testPopScanResult(value: Int) {

        setPairingStatus(value, PairingStatus.START)

        handler.postDelayed({
            setPairingStatus(value, PairingStatus.SUCCESS)
        }, 2000)
    }

    fun popScanResult(value: Int) {

        bluetooth.popScanResult(value)
    }

    fun showToast(message: String) {

        toast?.cancel()
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come first, because getAdapterData and prepareBluetooth both read cubroid. If
        // the extra is missing, cubroid keeps its empty default.
        intent.getStringExtra("cubroid")?.let {
            // dcMotor3 is handled as dcMotor2
            cubroid = if (it == dataHelper.dcMotor3) {
                dataHelper.dcMotor2
            } else {
                it
            }
        }

        // data has to be set before prepareRecyclerView hands it to the adapter.
        data = this.getAdapterData()

        SearchActivityUI(getBasicColor()).setContentView(this)
        prepareRecyclerView()
        prepareBluetooth()
    }

    override fun onDestroy() {

        // Left before any pairing: the scan stops and the helper lets go of this screen.
        bluetooth.disposeScanBleDevices()
        bluetooth.connectListener = null
        super.onDestroy()
    }

    lateinit var data: ConnectData

    fun getAdapterData(): ConnectData {

        // The list is indexed by bleNameToIndex(cubroid), so the entry order must follow the
        // indices that call returns. An index outside 0 to 6 throws.
        val data = listOf(
            ConnectData(R.string.name_lt.locale, dataHelper.getSignatureColor(dataHelper.lightSensor), R.drawable.img_search_ble_light_touch, 0, 0),
            ConnectData(R.string.name_proximity.locale, dataHelper.getSignatureColor(dataHelper.proximitySensor), R.drawable.img_search_ble_proximity, 0, 0),
            ConnectData(R.string.name_sound.locale, dataHelper.getSignatureColor(dataHelper.sound), R.drawable.img_search_ble_sound, 0, 0),
            ConnectData(R.string.name_dcmotor1.locale, dataHelper.getSignatureColor(dataHelper.dcMotor), R.drawable.img_search_ble_dcmotor, 0, 0),
            ConnectData(R.string.name_dcmotor2.locale, dataHelper.getSignatureColor(dataHelper.dcMotor2), R.drawable.img_search_ble_dcmotor, 0, 0),
            ConnectData(R.string.name_matrix.locale, dataHelper.getSignatureColor(dataHelper.matrix), R.drawable.img_search_ble_led, 0, 0),
            ConnectData(R.string.name_master.locale, dataHelper.getSignatureColor(dataHelper.master), R.drawable.img_search_ble_master, 0, 0)
        )
        return data[bluetooth.bleNameToIndex(cubroid)]
    }

    /**
     * The layout must give the RecyclerView this id for prepareRecyclerView to find it.
     */
    val kRecyclerView = View.generateViewId()
    lateinit var adapter: SearchRecyclerViewAdapter

    fun prepareRecyclerView() {

        adapter = SearchRecyclerViewAdapter(this, data)
        findViewById<RecyclerView>(kRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(SearchDecoration())
            adapter = this@SearchActivity.adapter
        }
    }

    var cubroid = ""
    /**
     * The helper is a shared instance, so the listener, mode and target set here outlive this
     * screen unless they are reset on success or in onDestroy.
     */
    val bluetooth = BluetoothHelper.getInstance()

    fun prepareBluetooth() {

        // The scan starts last, so the listener, connect mode and target are all in place before
        // any result arrives.
        bluetooth.prepare()
        bluetooth.connectListener = this
        bluetooth.connectMode = true
        bluetooth.targetCubroid = cubroid
        bluetooth.scanBleDevices()
    }

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {

        // The count shown comes straight from the helper's list of scanned devices.
        adapter.searchCount = bluetooth.scanedBleDevices.size
        adapter.notifyDataSetChanged()

        // Every message posted here carries a String from setPairingStatus. An empty one, from
        // SEARCH, only refreshes the list without a toast.
        if ((obj as String).isNotEmpty()) {
            showToast(obj)
        }
    }

    override fun setPairingStatus(index: Int, status: PairingStatus) {

        // SEARCH produces an empty message. Any other status produces the block's display name, a
        // space and the status message.
        val message = if (status == PairingStatus.SEARCH) {
            ""
        } else {
            dataHelper.getDisplayName(index) + " " + status.message
        }

        if (status == PairingStatus.SUCCESS) {

            // After the connect sound, a 700 ms pause lets the success toast show before the
            // screen closes.
            sound.playSound(Sounds.CONNECT)

            handler.postDelayed({

                bluetooth.connectListener = null
                bluetooth.connectMode = false
                // Finishing also runs onDestroy, which disposes the scan and clears the listener a
                // second time.
                bluetooth.disposeScanBleDevices()
                bluetooth.prepare()

                finish()

            }, 700)
        }

        // This is posted for every status, including SUCCESS, so the success toast appears before
        // the delayed finish.
        sendMessage(WM_COMMON, 0, 0, message)
    }

    override fun readValue(cubroid: String, value: Int) {


    }
}
