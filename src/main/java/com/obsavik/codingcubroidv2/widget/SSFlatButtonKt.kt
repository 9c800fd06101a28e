package com.obsavik.codingcubroidv2.widget

import android.view.ViewManager
import com.obsavik.codingcubroidv2.model.ButtonColor
import org.jetbrains.anko.custom.ankoView

/**
 * Anko builder: adds an SSFlatButton in the motor test button look to this parent and runs init on
 * it, with theme 0 meaning no theme override.
 */
inline fun ViewManager.testButton(text: String, color: ButtonColor, init: SSFlatButton.() -> Unit) = ankoView({ SSFlatButton(text, color, it).apply { setTestButton() } }, 0, init)
