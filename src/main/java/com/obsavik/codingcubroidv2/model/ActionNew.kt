/*
 * Holds one action's name, cubroid value, image name and changeable command.
 */
package com.obsavik.codingcubroidv2.model

data class ActionNew (
    val name: String,
    val cubroid: String,
    val imageName : String,
    var command: String)
