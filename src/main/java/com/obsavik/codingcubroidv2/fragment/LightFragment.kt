/*
 * A settings screen for the light threshold. It shows a whole-number slider loaded from
 * AppPreference, and a text field for a sensor reading. onCreateView finds that text field. After
 * that, assigning sensorValue writes the number into it. save and reset store the slider value in
 * the same way as the other config fragments.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obsavik.codingcubroidv2.activity.ConfigData
import com.obsavik.codingcubroidv2.base.BaseConfigFragment
import com.obsavik.codingcubroidv2.fragment.ui.LightFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.CalcSlider

import org.jetbrains.anko.AnkoContext

class LightFragment : BaseConfigFragment() {
    /**
     * This is assigned only in onCreateView. Setting sensorValue before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var valueTextView: TextView

    var sensorValue: Int
        get() {
            return 0
        }
        set(value) {
            // The number is shown as plain decimal text. For example, 742 shows as "742".
            valueTextView.text = value.toString()
        }

    fun readValue(value: Int) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LightFragmentUI(color).createView(AnkoContext.create(requireContext(), this))
            .also { prepare(it) }.apply {
                valueTextView = findViewById(LightFragmentUI.kSensorValue)
            }
    }

    override fun save() {
        // Unlike the angle and delay screens, a missing slider stores 500, not 0.
        AppPreference.light = calcSlider?.value ?: 500f
    }

    override fun reset() {
        calcSlider?.value = ConfigData().light
        save()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "%.0f" pattern rounds the display to whole numbers. For example, 499.6 shows as
        // "500".
        calcSlider = CalcSlider("%.0f", AppPreference.light)
    }

    companion object {
        fun newInstance(color: Int) = LightFragment().also { it.addArguments(color) }
    }
}
