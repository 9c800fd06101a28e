/*
 * Shows a loop counter for either a stage or an action. The chosen value is kept in set, while the
 * displayed text doubles as the running count in current. increase cycles set from 1 up to max.
 * decrease counts the displayed value down, and once it would drop below 1 it restores set and
 * returns false. On a stage counter max is 6, which means endless looping: an icon replaces the
 * text, and getLoopCount reports Int.MAX_VALUE.
 */
package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.library.Ui

class CounterView(context: Context) : AppCompatTextView(context) {

    private var max = 5
    private var set: Int = 0

    constructor(counterType: CounterType, context: Context) : this(context) {
        id = View.generateViewId()

        this.counterType = counterType

        typeface = Ui.typefaceBold
        gravity = Gravity.CENTER

        infiniteIcon = resources.getDrawable(R.drawable.img_stage_btn_play_loof, null)

        if (counterType == CounterType.STAGE)
            prepareStageCounter()
        else
            prepareActionCounter()

        // Moves set off its starting value, so an action counter starts at 1 and a stage counter
        // at 6, the endless setting.
        increase()
    }

    val colorDisabled = Color.parseColor("#c8ccd1")
    val colorEnabled = Color.parseColor("#ffdf4f")

    private lateinit var counterType: CounterType
    private lateinit var infiniteIcon: Drawable

    /**
     * Parses the displayed text, so it cannot be read while the endless icon has blanked the text;
     * decrease returns early in that case before reading it.
     */
    private var current: Int
        get() = this.text.toString().toInt()
        set(value) {
            this.text = value.toString()
        }

    fun prepareStageCounter() {
        max = 6
        set = 5
        this.textSize = Ui.buttonFontSize
        this.enabledTextColor(false)
    }

    fun prepareActionCounter() {
        this.textSize = Ui.bubbleFontSize
        this.setTextColor(Ui.backgroundColor)
        this.background = resources.getDrawable(R.drawable.img_stage_count_back, null)
    }

    fun enabledTextColor(enabled: Boolean = true) {
        val color = if (enabled) colorEnabled else colorDisabled;
        this.setTextColor(color)
        infiniteIcon.setTint(color)
    }

    fun increase() {
        set++

        if (set > max)
            // Wraps around, so with max 6 an increase at 6 gives 1.
            set = 1

        setToCurrent()
    }

    fun decrease() : Boolean {
        // An endless stage loop never runs out, so it always reports that more iterations remain.
        if (counterType == CounterType.STAGE && set == max)
            return true

        current--

        if (current < 1) {
            current =  set
            return false
        }

        return true
    }

    fun getLoopCount() = if(counterType == CounterType.STAGE && set == max)
        Int.MAX_VALUE
    else
        set

    fun setLoopCount(value: Int) {

    }

    fun setToCurrent() {
        current = set

        // On a stage counter the maximum value is shown as the infinite icon
        if (counterType == CounterType.STAGE)
            if (current == max) {
                this.text = ""
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(infiniteIcon, null, null, null)
            } else {
                this.text = current.toString()
                this.setCompoundDrawables(null, null, null, null)
            }
    }
}
