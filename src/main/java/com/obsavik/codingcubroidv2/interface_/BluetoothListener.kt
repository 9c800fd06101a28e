package com.obsavik.codingcubroidv2.interface_

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanResult

/**
 * Events of BluetoothService: scan results, connection changes and values read from a block.
 */
interface BluetoothListener {
    fun scanBleDevices(scanResult: ScanResult)

    fun connected(index: Int, connection: RxBleConnection, service: RxBleDeviceServices, macAddress: String)

    // throwable is null when the connection ended without an error
    fun disconnected(index: Int, macAddress: String, throwable: Throwable? = null)

    fun readFirmware(cubroid: String, value: Int)

    fun readValue(cubroid: String, value: Int)
}
