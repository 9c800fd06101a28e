/*
 * Lets the user enter a group number or jump to the firmware app. handleOK parses the text field
 * into AppPreference.group, hides the keyboard and closes. handleLink links and opens the firmware
 * app, then closes. onCreate must call prepare after setContentView so editText is bound before
 * either handler runs.
 */
package com.obsavik.codingcubroidv2.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.obsavik.codingcubroidv2.activity.ui.GroupActivityUI
import com.obsavik.codingcubroidv2.base.BaseActivity
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.Utility
import com.obsavik.codingcubroidv2.library.sound
import org.jetbrains.anko.setContentView

class GroupActivity : BaseActivity() {

    /**
     * Must match the id the GroupActivityUI layout gives its text field, or prepare finds no view.
     */
    val kEditText = View.generateViewId()

    lateinit var editText: EditText

    fun handleOK() {
        sound.toggle()
        // Empty or not a number stores 0, which turns the group filter off.
        AppPreference.group = editText.text.toString().toIntOrNull() ?: 0

        // Hides the keyboard before finish so it doesn't stay on screen over the previous
        // activity.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
        finish()
    }

    /**
     * Same link-then-open order as the update button in ConnectedActivity, but this screen also
     * closes itself.
     */
    fun handleLink() {
        sound.toggle()

        bluetooth.linkFirmwareApp()
        Utility.openFirmwareApplication()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GroupActivityUI(getBasicColor()).setContentView(this)

        prepare()
    }

    fun prepare() {
        editText = findViewById(kEditText)
    }

    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {

    }
}
