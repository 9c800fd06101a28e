package com.obsavik.codingcubroidv2

import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.library.dataHelper

/** Attaches the virtual blocks to the app's BluetoothService: one of each kind, two DC motors. */
fun attachBlocks(group: Int = 1): VirtualBlocks {
    val vb = VirtualBlocks()
    bluetooth.service.rxBleClient = vb
    dataHelper.apply {
        fun add(name: String, vararg uuids: String) =
            vb.add(name, group, uuids.toList(), getFirmwareDate(name), littleEndian = listOf(lightSensorUuid))
        add(lightSensor, getUuid(lightSensor), getUuid(touchSensor))
        listOf(proximitySensor, sound, dcMotor, dcMotor, matrix, master).forEach { add(it, getUuid(it)) }
    }
    return vb
}
