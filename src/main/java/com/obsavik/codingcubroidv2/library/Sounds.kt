package com.obsavik.codingcubroidv2.library

/**
 * Declared in the order SoundPlayer loads its raw sounds, since playSound looks them up by ordinal.
 */
enum class Sounds {
    MAIN,
    CONNECT,
    DRAG,
    ERASE,
    TOGGLE
}
