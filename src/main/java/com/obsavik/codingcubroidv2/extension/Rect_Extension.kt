/*
 * Width times height of the rectangle; the setter does nothing.
 */
package com.obsavik.codingcubroidv2.extension

import android.graphics.Rect

var Rect.area: Int
    get() {
        return this.width() * this.height()
    }
    set(value) {}
