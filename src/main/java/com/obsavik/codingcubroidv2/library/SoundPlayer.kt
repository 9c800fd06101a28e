/*
 * Plays short UI sound effects through one shared SoundPool. The constructor loads five raw
 * resources in a fixed order and keeps their pool IDs in a list. playSound picks an ID by the
 * Sounds enum ordinal, so the enum's order must match the load order. getInstance creates the
 * single instance under a lock.
 */
package com.obsavik.codingcubroidv2.library

import android.media.SoundPool

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.base.MainApplication

class SoundPlayer {
    private val soundPool: SoundPool
    private val ids = ArrayList<Int>()

    init {
        soundPool = SoundPool.Builder().build()

        val resIds = arrayListOf(
            R.raw.main_touch,
            R.raw.connect_ok,
            R.raw.drag_success,
            R.raw.block_erase,
            R.raw.snd_toggle)

        for (resId in resIds) {
            ids.add(soundPool.load(MainApplication.applicationContext(), resId, 1))
        }
    }

    fun playSound(sound: Sounds) {
        // Plays at full left and right volume, priority 0, no loop, at normal rate.
        soundPool.play(ids[sound.ordinal], 1f, 1f, 0, 0, 1f)
    }

    fun toggle() {
        playSound(Sounds.TOGGLE)
    }

    companion object {
        @Volatile private var instance: SoundPlayer? = null

        fun getInstance(): SoundPlayer {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SoundPlayer()
                    }
                }
            }
            return instance!!
        }
    }
}
