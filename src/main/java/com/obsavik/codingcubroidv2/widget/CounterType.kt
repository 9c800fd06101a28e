package com.obsavik.codingcubroidv2.widget

/**
 * STAGE counts the stage's repeats (1 to 5, then infinite); ACTION counts one block's repeats (1 to
 * 5).
 */
enum class CounterType {
    STAGE,
    ACTION,
}
