package com.obsavik.codingcubroidv2.activity

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.extension.locale

/**
 * message is shown after the block's name, e.g. "LED Matrix connected."
 */
enum class PairingStatus(private val messageId: Int) {
    START(R.string.pairing_start),
    SUCCESS(R.string.pairing_success),
    FAILED(R.string.pairing_failed),
    DISCONNECT(R.string.pairing_disconnect),
    SEARCH(R.string.pairing_search);

    val message: String
        get() = messageId.locale
}
