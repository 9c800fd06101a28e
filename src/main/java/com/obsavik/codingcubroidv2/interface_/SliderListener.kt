package com.obsavik.codingcubroidv2.interface_

import android.widget.SeekBar

interface SliderListener {
    // value is the seek bar's progress, in hundredths
    fun valueChanged(seekBar: SeekBar, value: Int)
}
