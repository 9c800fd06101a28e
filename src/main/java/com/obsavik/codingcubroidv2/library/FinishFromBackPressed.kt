package com.obsavik.codingcubroidv2.library

import android.app.Activity
import android.widget.Toast

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.extension.locale

/**
 * A second back press within 2 seconds of the first leaves the app; the first only shows a toast.
 */
class FinishFromBackPressed(val activity: Activity) {
    private val interval = 2000L
    private var backKeyPressedTime = 0L
    private var toast: Toast? = null

    fun onBackPressed() {
        val now = System.currentTimeMillis()
        if (now > backKeyPressedTime + interval) {
            backKeyPressedTime = now
            toast = Toast.makeText(activity, R.string.toast_back_finish.locale, Toast.LENGTH_SHORT)
            toast?.show()
            return
        }

        toast?.cancel()
        activity.finishAffinity()
    }
}
