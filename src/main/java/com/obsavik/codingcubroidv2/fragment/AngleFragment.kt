/*
 * A settings screen for the angle value and an on/off switch. onCreate reads both from
 * AppPreference before any view exists. onCreateView then pushes the saved flag into the switch.
 * save writes the slider value and the flag back. reset restores the ConfigData defaults and saves
 * them at once.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.obsavik.codingcubroidv2.activity.ConfigData
import com.obsavik.codingcubroidv2.base.BaseConfigFragment
import com.obsavik.codingcubroidv2.fragment.ui.AngleFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.CalcSlider

import org.jetbrains.anko.AnkoContext

class AngleFragment : BaseConfigFragment() {
    /**
     * Holds the switch state apart from the view, so save still works after the view is gone.
     */
    var isEnabled: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = AngleFragmentUI(color).createView(AnkoContext.create(requireContext(), this))
            .also { prepare(it) }
        // The switch must be set before setEnableSlider runs, so both start from the same saved
        // flag.
        v.findViewById<Switch>(AngleFragmentUI.kEnableSwitch).isChecked = isEnabled
        setEnableSlider(v)
        return v
    }

    override fun save() {
        // If the slider was never created, 0 is stored.
        AppPreference.angle = calcSlider?.value ?: 0f
        AppPreference.enableAngle = isEnabled
    }

    override fun reset() {
        calcSlider?.value = ConfigData().angle
        // A reset always turns the angle on, whatever the saved flag was.
        isEnabled = true
        (view?.findViewById<View>(AngleFragmentUI.kEnableSwitch) as Switch).isChecked = isEnabled
        setEnableSlider()
        save()
    }

    /**
     * Changes only the in-memory flag. Nothing is stored until save or reset runs.
     */
    fun handleSwitch(isChecked: Boolean) {
        isEnabled = isChecked
        setEnableSlider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        calcSlider = CalcSlider("%.2f", AppPreference.angle)
        isEnabled = AppPreference.enableAngle
    }

    companion object {
        fun newInstance(color: Int) = AngleFragment().also { it.addArguments(color) }
    }
}
