package com.obsavik.codingcubroidv2.library

import com.obsavik.codingcubroidv2.base.MainApplication

/**
 * This is a compile-time constant, so changing it requires a rebuild.
 */
const val isManualMode = false

val sound: SoundPlayer
    get() = SoundPlayer.getInstance()

val dataHelper: DataHelper
    get() = DataHelper.getInstance()

// One shared view, laid out in MainActivity's layout so it can be drawn to bitmaps
val makeMatrix: MakeMatrix by lazy { MakeMatrix(MainApplication.applicationContext()) }
