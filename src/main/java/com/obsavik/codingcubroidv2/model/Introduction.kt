package com.obsavik.codingcubroidv2.model

/**
 * One block card of the introduction list. The bubble and warning texts are optional.
 */
data class Introduction(
    val image: Int,
    val title: String,
    val text: String,
    val textBubble: String? = null,
    val textWarning: String? = null)
