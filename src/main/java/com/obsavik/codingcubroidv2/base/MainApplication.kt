/*
 * Stores the running Application in a static field, so code without a Context, such as
 * BaseActivity.startActivity, can reach the application context.
 */
package com.obsavik.codingcubroidv2.base

import android.app.Application
import android.content.Context
import com.marcinmoskala.kotlinpreferences.PreferenceHolder

class MainApplication  : Application() {
    companion object {
        private var instance: MainApplication? = null
        fun applicationContext(): Context {
            // Throws NullPointerException if called before onCreate has set instance.
            return instance!!.applicationContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        PreferenceHolder.setContext(applicationContext)
    }
}
