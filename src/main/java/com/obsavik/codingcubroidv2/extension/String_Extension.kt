/*
 * Resolves a name to a drawable resource id and decodes hex text into bytes two characters at a
 * time.
 */
package com.obsavik.codingcubroidv2.extension

import com.obsavik.codingcubroidv2.base.MainApplication

/**
 * getIdentifier returns 0 when no drawable has this name.
 */
var String.resourceId: Int
    get() {
        return MainApplication.applicationContext().resources.getIdentifier(
            this,
            "drawable",
            MainApplication.applicationContext().packageName
        )
    }
    set(value) {}

fun String.hexStringToByteArray(): ByteArray {
    val len = this.length / 2
    val data = ByteArray(len)
    for (i in 0 until len) {
        // Each pair parses as hex, e.g. "ff" is 255 stored as byte -1; an odd trailing character
        // is dropped by the length/2 division.
        data[i] = this.substring(i * 2, i * 2 + 2).toInt(16).toByte()
    }
    return data
}
