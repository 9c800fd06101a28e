/*
 * Read-only helpers: a scanned device's name with a fixed fallback, and a characteristic UUID
 * lowercased for string comparison.
 */
package com.obsavik.codingcubroidv2.extension

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.scan.ScanResult

var ScanResult.name: String
    get() {
        return bleDevice.name ?: "[NO NAME]"
    }
    set(value) {}

var BluetoothGattCharacteristic.uuidString: String
    get() {
        return uuid.toString().lowercase()
    }
    set(value) {}
