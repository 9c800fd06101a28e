package com.obsavik.codingcubroidv2.activity

/**
 * Default settings: times in seconds, light as the sensor threshold.
 */
data class ConfigData(
    val delay: Float = 1.0f,
    val firstMotor: Float = 1.0f,
    val secondMotor: Float = 1.0f,
    val angle: Float = 1.0f,
    val light: Float = 500f)
