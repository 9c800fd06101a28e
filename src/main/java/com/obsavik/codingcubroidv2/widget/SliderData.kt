/*
 * Min and max float values for each kind of slider.
 */
package com.obsavik.codingcubroidv2.widget

enum class SliderData(val min: Float, val max: Float) {
    DELAY(0.1f, 3.0f),
    MOTOR(0.5f, 3.0f),
    SECOND_MOTOR(0.5f, 3.0f),
    ANGLE(0.5f, 3.0f),
    LIGHT(0.0f, 1300.0f),
}
