/*
 * Two lowercase hex digits per byte, e.g. [0x0A, 0xFF] gives "0aff".
 */
package com.obsavik.codingcubroidv2.extension

fun ByteArray.toHexString(): String {
    return this.joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
}
