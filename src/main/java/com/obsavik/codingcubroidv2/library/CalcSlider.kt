/*
 * Ties a float value to a SeekBar and a TextView, keeping the bar's progress in hundredths of the
 * value.
 */
package com.obsavik.codingcubroidv2.library

import android.widget.SeekBar
import android.widget.TextView

class CalcSlider(val format: String, initValue: Float) {

    var seekBar: SeekBar? = null
    var textView: TextView? = null

    private var _value = initValue

    var value: Float
        get() = _value
        set(value) {
            _value = value
            // A value of 0.376 becomes progress 37, because toInt drops the rest.
            seekBar?.progress = (value * 100).toInt()
            textView?.text = String.format(format, value)
        }

    init {
        this.value = initValue
    }

    fun prepare(seekBar: SeekBar, textView: TextView) {
        this.seekBar = seekBar
        this.textView = textView
        // Reassigning the same value pushes it into the newly attached views.
        this.value = value
    }

    fun valueChanged(progress: Int) {
        // Progress 37 maps back to 0.37.
        this.value = progress / 100f
    }
}
