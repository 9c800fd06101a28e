package com.obsavik.codingcubroidv2.bluetooth

// The process-wide BluetoothHelper
val bluetooth: BluetoothHelper
    get() = BluetoothHelper.getInstance()
