/*
 * Groups a connection entry's name, color, image, disabled image and icon.
 */
package com.obsavik.codingcubroidv2.model

data class ConnectData(
    val name: String,
    val color: Int,
    val image: Int,
    val disabledImage: Int,
    val icon: Int
)
