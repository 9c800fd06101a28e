package com.obsavik.codingcubroidv2.library

/**
 * This is a compile-time constant, so changing it requires a rebuild.
 */
const val isManualMode = false
