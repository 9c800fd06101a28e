package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewManager
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.button.MaterialButton
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.model.ButtonColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.custom.ankoView

/**
 * Flat text button in the colours of a ButtonColor. A tab colour (one with the unselected
 * background and stroke) shows its colours and image while selected, the grey ones and the
 * disabled image otherwise.
 */
class SSFlatButton(text: String, color: ButtonColor, context: Context) : MaterialButton(context) {

    val defaultRadius = dip(7)

    init {
        id = View.generateViewId()
        this.text = text
        isAllCaps = false
        stateListAnimator = null
        typeface = Ui.typefaceBold
        textSize = Ui.buttonFontSize

        setColors(color)
    }

    fun setColors(color: ButtonColor) {
        val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
        val isTab = color.disabledBackgroundColor != 0 || color.disabledStrokeColor != 0

        if (isTab) {
            backgroundTintList = ColorStateList(states, intArrayOf(color.backgroundColor, color.disabledBackgroundColor))
            setTextColor(ColorStateList(states, intArrayOf(color.textColor, color.disabledStrokeColor)))
            strokeColor = ColorStateList(states, intArrayOf(color.backgroundColor, color.disabledStrokeColor))
            strokeWidth = dip(1)
        } else {
            backgroundTintList = ColorStateList.valueOf(color.backgroundColor)
            setTextColor(color.textColor)
        }

        if (color.image != 0) {
            icon = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_selected), ResourcesCompat.getDrawable(resources, color.image, null))
                addState(intArrayOf(), ResourcesCompat.getDrawable(resources, if (color.disabledImage != 0) color.disabledImage else color.image, null))
            }
            // The images keep their own colours.
            iconTint = null
            iconPadding = dip(4)
        }
    }

    fun setBorder(color: Int) {
        strokeColor = ColorStateList.valueOf(color)
        strokeWidth = dip(1)
    }

    /**
     * The small square look of the settings' motor test buttons.
     */
    fun setTestButton() {
        cornerRadius = defaultRadius
        textSize = Ui.nameFontSize
        minWidth = 0
        minimumWidth = 0
        setPadding(0, 0, 0, 0)
    }
}

/**
 * Anko builder: adds an SSFlatButton in the motor test button look to this parent and runs init on
 * it, with theme 0 meaning no theme override.
 */
inline fun ViewManager.testButton(text: String, color: ButtonColor, init: SSFlatButton.() -> Unit) = ankoView({ SSFlatButton(text, color, it).apply { setTestButton() } }, 0, init)
