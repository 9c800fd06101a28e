@file:JvmName("SliderKt")

package com.obsavik.codingcubroidv2.widget

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Builds a Slider, adds it to this parent, then runs init on it.
 */
inline fun ViewManager.slider(data: SliderData, basicColor: Int, init: Slider.() -> Unit): Slider {
    return ankoView({ Slider(data, basicColor, it) }, theme = 0) { init() }
}
