/*
 * Holds one action's name, image name, ble value and changeable command.
 */
package com.obsavik.codingcubroidv2.model

data class Action (
    val name: String,
    val imagename: String,
    val ble: String,
    var command: String)
