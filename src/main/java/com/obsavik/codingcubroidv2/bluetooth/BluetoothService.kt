/*
 * Scans for BLE devices, connects to them and reads or writes their characteristics through an
 * RxAndroidBle client, reporting each outcome to the one listener. The scan keeps a single
 * subscription in scanDisposable, while each connection's subscription is stored per device in
 * connectionDisposables so disconnectAll can end them together. readValueFrom and writeValueTo
 * take an RxBleConnection such as the one handed to listener.connected.
 */
package com.obsavik.codingcubroidv2.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanSettings
import com.obsavik.codingcubroidv2.base.MainApplication
import com.obsavik.codingcubroidv2.extension.hexStringToByteArray
import com.obsavik.codingcubroidv2.extension.toHexString
import com.obsavik.codingcubroidv2.extension.uuidString
import com.obsavik.codingcubroidv2.interface_.BluetoothListener
import com.obsavik.codingcubroidv2.library.DataHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

class BluetoothService {
    var rxBleClient: RxBleClient
    var scanDisposable: Disposable? = null
    /**
     * Disposing an entry ends that device's connection and, through doOnDispose, reports
     * disconnected to the listener.
     */
    var connectionDisposables: MutableMap<RxBleDevice, Disposable?> = mutableMapOf()
    /**
     * While null, scan results, connection events and read values are dropped.
     */
    var listener: BluetoothListener? = null

    init {
        // Errors that can no longer be delivered (e.g. after disposal) are ignored
        RxJavaPlugins.setErrorHandler { throwable: Throwable? ->
            if (throwable is UndeliverableException) {
                return@setErrorHandler
            }
            // Any other error is rethrown from the global handler instead of being swallowed.
            throw throwable!!
        }
        rxBleClient = RxBleClient.create(MainApplication.applicationContext())
    }

    /**
     * Each still-active entry triggers one disconnected callback when disposed; clearing the map
     * afterwards makes a repeated call do nothing.
     */
    fun disconnectAll() {
        for (disposable in connectionDisposables.values) {
            disposable?.dispose()
        }
        connectionDisposables.clear()
    }

    /**
     * Low-latency, all-matches settings report every advertisement seen, so one device can arrive
     * many times; scan errors are ignored.
     */
    fun scanBleDevices() {
        scanDisposable = rxBleClient.scanBleDevices(
            ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()
        ).subscribe(
            { scanResult -> listener?.scanBleDevices(scanResult) },
            { }
        )
    }

    fun disposeScanBleDevices() {
        scanDisposable?.dispose()
        scanDisposable = null
    }

    @SuppressLint("CheckResult")
    fun establishConnection(macAddress: String, index: Int) {
        val bleDevice = rxBleClient.getBleDevice(macAddress)
        // Captured inside flatMapSingle because the subscriber only receives the discovered
        // services yet must hand the connection to the listener.
        var bleConnection: RxBleConnection? = null
        // With autoConnect false a direct connection is attempted; results are moved to the main
        // thread, and index is only passed through to the callbacks.
        val disposable = bleDevice.establishConnection(false)
            .flatMapSingle { connection ->
                bleConnection = connection
                // Services are discovered on every new connection before connected is called, so
                // that callback always carries them.
                connection.discoverServices()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { listener?.disconnected(index, macAddress) }
            .subscribe(
                { services ->
                    bleConnection?.let { connection ->
                        listener?.connected(index, connection, services, macAddress)
                    }
                },
                { error -> listener?.disconnected(index, macAddress, error) }
            )

        // Stored so disconnectAll can end it; a second call for the same device replaces the
        // earlier map entry.
        connectionDisposables.put(bleDevice, disposable)
    }

    /**
     * Reads once and sends the decoded value to the listener tagged with cubroid; a failed read
     * produces no callback.
     */
    fun readValueFrom(connection: RxBleConnection, characteristic: BluetoothGattCharacteristic, cubroid: String) {
        connection.readCharacteristic(characteristic)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { bytes ->
                    when (bytes.size) {
                        // An 8-byte value is the firmware version as text
                        8 -> {
                            // Non-numeric text, e.g. "1.2", yields 0.
                            val firmware = String(bytes, Charsets.UTF_8).toIntOrNull() ?: 0
                            listener?.readFirmware(cubroid, firmware)
                        }
                        else -> {
                            // The light sensor sends its value in reversed byte order
                            val updatedBytes = if (characteristic.uuidString == DataHelper.getInstance().lightSensorUuid) {
                                bytes.reversedArray()
                            } else {
                                bytes
                            }
                            // Bytes are read big-endian, e.g. [0x01, 0x2C] gives "012c" = 300, and
                            // a light-sensor read of [0x2C, 0x01] is reversed to the same 300;
                            // values beyond Int range fall back to 0.
                            val value = updatedBytes.toHexString().toIntOrNull(16) ?: 0
                            listener?.readValue(cubroid, value)
                        }
                    }
                },
                { }
            )
    }

    /**
     * The hex command is decoded to bytes, e.g. "0aff" sends [0x0A, 0xFF]; both success and error
     * are discarded.
     */
    fun writeValueTo(connection: RxBleConnection, characteristic: BluetoothGattCharacteristic, command: String) {
        connection.writeCharacteristic(characteristic, command.hexStringToByteArray())
            .subscribe({ }, { })
    }
}
