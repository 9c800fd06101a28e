/*
 * Shows a static information screen built by InfomationActivityUI. It handles no messages.
 */
package com.obsavik.codingcubroidv2.activity

import android.os.Bundle
import com.obsavik.codingcubroidv2.activity.ui.InfomationActivityUI
import com.obsavik.codingcubroidv2.base.BaseActivity
import org.jetbrains.anko.setContentView

class InfomationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        InfomationActivityUI(getBasicColor()).setContentView(this)
    }

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {

    }
}
