package com.obsavik.codingcubroidv2.model

/**
 * Text and background colours of a button. Tab buttons also give the unselected circle's
 * background and stroke and the icons for both states; plain buttons leave them 0.
 */
data class ButtonColor(
    val textColor: Int,
    val backgroundColor: Int,
    val disabledBackgroundColor: Int = 0,
    val disabledStrokeColor: Int = 0,
    val image: Int = 0,
    val disabledImage: Int = 0)
