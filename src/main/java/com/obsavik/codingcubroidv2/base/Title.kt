package com.obsavik.codingcubroidv2.base

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.extension.locale

/**
 * Navigation bar title of each screen. Every screen but the main one shows the home button in
 * place of the logo.
 */
enum class Title(private val textId: Int, val useHomeButton: Boolean) {
    MAIN(R.string.title_main, false),
    STAGE(R.string.title_stage, true),
    LED_STAGE(R.string.title_led_stage, true),
    INFOMATION(R.string.title_infomation, true),
    CONFIG(R.string.title_config, true),
    CONNECT(R.string.title_connect, true),
    CONNECT_MANUAL(R.string.title_connect_manual, true),
    GROUP(R.string.title_group, true);

    val text: String
        get() = textId.locale
}
