package com.obsavik.codingcubroidv2.interface_

import com.obsavik.codingcubroidv2.activity.PairingStatus

/**
 * Screens told by BluetoothHelper about pairing changes and sensor readings.
 */
interface BluetoothUIListener {
    fun setPairingStatus(index: Int, status: PairingStatus)

    fun readValue(cubroid: String, value: Int)
}
