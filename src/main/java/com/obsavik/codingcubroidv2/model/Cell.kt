/*
 * Pairs a cell name with its image and progress IDs.
 */
package com.obsavik.codingcubroidv2.model

data class Cell(
    val name : String,
    val imageId : Int,
    val progressId : Int
)
