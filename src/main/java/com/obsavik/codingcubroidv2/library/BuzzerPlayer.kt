/*
 * Plays a named song by looking up its notes and sending each one over bluetooth in order.
 */
package com.obsavik.codingcubroidv2.library

import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import kotlinx.coroutines.delay

class BuzzerPlayer {

    suspend fun prepareSong(name: String) {
        val notes = dataHelper.getSong(name)
        play(notes, 0)
    }

    // Sends the notes one by one, 200 ms apart
    suspend fun play(notes: List<String>, index: Int) {
        // Past the last note the recursion ends, so an empty list sends nothing.
        val note = notes.getOrNull(index) ?: return
        bluetooth.writeSong(note)
        delay(200)
        play(notes, index + 1)
    }
}
