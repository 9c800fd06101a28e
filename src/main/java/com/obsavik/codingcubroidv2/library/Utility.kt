/*
 * Gathers app-wide helpers: opening the firmware app, or its store page when it is missing, plus
 * top-level shortcuts to the shared sound and data singletons.
 */
package com.obsavik.codingcubroidv2.library

import android.content.Intent
import android.net.Uri

import com.obsavik.codingcubroidv2.base.MainApplication

object Utility {
    fun openFirmwareApplication() {
        val context = MainApplication.applicationContext()
        val pkg = "com.obsavik.cubroidfirmware"
        // Returns null when the package is not installed or has no launch activity, which sends
        // control to the store branch.
        val intent: Intent? = context.packageManager.getLaunchIntentForPackage(pkg)
        if (intent != null) {
            // NEW_TASK is needed because these intents are started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            val marketIntent = Intent("android.intent.action.VIEW")
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            marketIntent.data = Uri.parse("market://details?id=$pkg")
            context.startActivity(marketIntent)
        }
    }

    fun debug(message: String) {
    }
}

const val isManualMode = false

/**
 * Each read goes through getInstance, so every caller gets the same SoundPlayer.
 */
val sound: SoundPlayer
    get() = SoundPlayer.getInstance()

val dataHelper: DataHelper
    get() = DataHelper.getInstance()

// One shared view, laid out in MainActivity's layout so it can be drawn to bitmaps
val makeMatrix: MakeMatrix by lazy { MakeMatrix(MainApplication.applicationContext()) }
