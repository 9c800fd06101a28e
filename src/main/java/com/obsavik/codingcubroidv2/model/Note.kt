package com.obsavik.codingcubroidv2.model

/**
 * One entry of song.json's "note" array: a note name and the hex command the sound block plays.
 */
data class Note(
    val name: String,
    val command: String)
