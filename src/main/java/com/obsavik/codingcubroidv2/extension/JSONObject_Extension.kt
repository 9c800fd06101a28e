/*
 * Lookups that return a default instead of throwing when the key is absent; a present value still
 * goes through the standard getter.
 */
package com.obsavik.codingcubroidv2.extension

import org.json.JSONObject

fun JSONObject.getString(name: String, default: String = ""): String {
    return if (this.has(name)) this.getString(name) else default
}

fun JSONObject.getInt(name: String, default: Int = 0): Int {
    return if (this.has(name)) this.getInt(name) else default
}

fun JSONObject.getBoolean(name: String, default: Boolean = false): Boolean {
    return if (this.has(name)) this.getBoolean(name) else default
}
