package com.obsavik.codingcubroidv2.model

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices

/**
 * One slot per block name. connection is null while the block is not connected.
 */
data class ConnectedBle(
    val name: String,
    var connection: RxBleConnection?,
    var service: RxBleDeviceServices?,
    var macaddress: String,
    var firmware: Int)
