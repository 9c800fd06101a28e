package com.obsavik.codingcubroidv2.library

import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import kotlinx.coroutines.delay

/**
 * Plays an LED animation on the matrix block: the command's frames, comma-separated, are sent one
 * after another and repeated until the job running prepreMatrix is cancelled.
 */
class MatrixPlayer {

    // Command of the animation now playing, "" when none
    @Volatile
    var oldCommand = ""

    suspend fun prepreMatrix(command: String) {
        oldCommand = command
        val frames = command.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        try {
            play(frames)
        } finally {
            // A newer animation may already have taken its place
            if (oldCommand == command) {
                oldCommand = ""
            }
        }
    }

    // Sends the frames 500 ms apart, from the first again after the last
    suspend fun play(frames: List<String>) {
        if (frames.isEmpty()) return
        while (true) {
            for (frame in frames) {
                bluetooth.write(dataHelper.matrix, frame)
                delay(500)
            }
        }
    }
}
