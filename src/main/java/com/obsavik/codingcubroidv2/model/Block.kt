/*
 * Describes a block by name, display name, characteristic, firmware number and image.
 */
package com.obsavik.codingcubroidv2.model

data class Block (
    val name: String,
    val displayName: String,
    val characteristic: String,
    val firmware: Int,
    val image: String)
