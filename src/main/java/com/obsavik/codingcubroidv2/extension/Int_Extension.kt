/*
 * Resolves an Int string-resource id to its text; the setter is ignored.
 */
package com.obsavik.codingcubroidv2.extension

import com.obsavik.codingcubroidv2.base.MainApplication

var Int.locale: String
    get() = MainApplication.applicationContext().resources.getString(this)
    set(value) {
    }
