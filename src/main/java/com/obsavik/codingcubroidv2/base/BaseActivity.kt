/*
 * Base for the app's activities: it keeps the screen on, hides the system bars each time the
 * activity starts, and routes work through a Handler on the main looper. Callers post a what code
 * with sendMessage. The handler runs hideSystemUI for WM_HIDE_UI, passes WM_COMMON to the
 * subclass's processMessage and drops any other code. startActivity adds a "color" extra that the
 * next activity reads back with getBasicColor. Only MainActivity gets a FinishFromBackPressed, and
 * onBackPressed then hands every back press to it.
 */
package com.obsavik.codingcubroidv2.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.library.FinishFromBackPressed
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.Utility

abstract class BaseActivity : AppCompatActivity() {
    abstract fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any)

    var finishFromBackPressed: FinishFromBackPressed? = null

    fun getBasicColor(): Int {
        // Falls back to Ui.skyBlueColor when the starting intent has no "color" extra, as happens
        // for an activity not opened through startActivity below.
        return intent.getIntExtra("color", Ui.skyBlueColor)
    }

    fun setBasicColor(color: Int) {

    }


    fun sendMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {
        // Obtaining the message with handler as its target reuses a pooled Message, and the fields
        // set below reach handleMessage unchanged.
        val message: Message = Message.obtain(handler, what)
        message.arg1 = arg1
        message.arg2 = arg2
        message.obj = obj
        handler.sendMessage(message)
    }

    fun sendMessage(what: Int) {
        // Fills in zeros and an empty string because obj takes a non-null Any.
        sendMessage(what, 0, 0, "")
    }

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                WM_HIDE_UI -> hideSystemUI()
                // Only WM_COMMON reaches processMessage, so a subclass posting its own work must
                // use WM_COMMON and tell cases apart by arg1, arg2 or obj.
                WM_COMMON -> processMessage(msg.what, msg.arg1, msg.arg2, msg.obj)
            }
        }
    }

    companion object {
        const val WM_HIDE_UI = 1000
        const val WM_COMMON = 1010
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (this is MainActivity) {
            finishFromBackPressed = FinishFromBackPressed(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The hide is posted, not called directly, so it runs when the main looper reaches the
        // message after onStart returns.
        sendMessage(WM_HIDE_UI)
    }

    @Suppress("DEPRECATION")
    private fun hideSystemUI() {

        // API 30 and up use the insets controller; older versions fall back to the deprecated
        // systemUiVisibility flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Android 11+
            window.setDecorFitsSystemWindows(false)
            val controller = window.insetsController
            controller?.let {
                it.hide(
                    WindowInsets.Type.statusBars()
                            or WindowInsets.Type.navigationBars()
                )
                // Hidden bars come back briefly on a swipe and then hide again by themselves.
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Android 10 -
            window.decorView.apply {
                systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                        )
            }
        }
    }

    fun startActivity(
        cls: Class<*>,
        finish: Boolean,
        basicColor: Int = Ui.skyBlueColor,
        cubroid: String = ""
    ) {
        // The application context is enough to build the Intent, because the launch itself goes
        // through this activity's startActivity below.
        val intent = Intent(MainApplication.applicationContext(), cls)
        intent.putExtra("color", basicColor)
        if (cubroid.isNotEmpty()) {
            intent.putExtra("cubroid", cubroid)
        }
        startActivity(intent)
        // finish runs after startActivity, so the current activity leaves the back stack once the
        // new one has been launched.
        if (finish) finish()
    }

    override fun onBackPressed() {
        // override 된 함수
        if (finishFromBackPressed != null) {
            finishFromBackPressed!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    fun debug(message: String) {
        Utility.debug(message)
    }
}
