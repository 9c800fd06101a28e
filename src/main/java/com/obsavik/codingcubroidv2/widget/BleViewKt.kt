package com.obsavik.codingcubroidv2.widget

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Anko builder: adds a BleView for name to this parent and runs init on it, with theme 0 meaning
 * no theme override.
 */
inline fun ViewManager.bleView(name: String, init: BleView.() -> Unit) = ankoView({ BleView(name, it) }, 0, init)
