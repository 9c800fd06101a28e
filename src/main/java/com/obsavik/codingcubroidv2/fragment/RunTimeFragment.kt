/*
 * Configuration page for two motor slider values and a motor-enable switch. onCreate loads the
 * sliders and isEnabled from AppPreference, and onCreateView builds the UI and applies that state.
 * save writes all three values back. reset loads the ConfigData defaults, turns the switch off and
 * saves straight away.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.obsavik.codingcubroidv2.activity.ConfigData
import com.obsavik.codingcubroidv2.base.BaseConfigFragment
import com.obsavik.codingcubroidv2.fragment.ui.RunTimeFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.CalcSlider

import org.jetbrains.anko.AnkoContext

class RunTimeFragment : BaseConfigFragment() {

    /**
     * Mirrors the switch and is stored only when save runs.
     */
    var isEnabled = false

    companion object {
        fun newInstance(color: Int): RunTimeFragment {
            return RunTimeFragment().apply {
                this.addArguments(color)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = RunTimeFragmentUI(color).createView(AnkoContext.create(requireContext(), this, false))
        prepareSecondMotor(view)
        // Applies the value loaded in onCreate to the new switch.
        view.findViewById<Switch>(RunTimeFragmentUI.kEnableSwitch).isChecked = isEnabled
        setEnableSlider(view)
        return view
    }

    override fun save() {
        // A missing slider is stored as 0.
        AppPreference.firstMotor = calcSlider?.value ?: 0F
        AppPreference.secondMotor = secondCalcSlider?.value ?: 0F
        AppPreference.enableMotor = isEnabled
    }

    override fun reset() {
        // Slider values come from ConfigData defaults, but the motor is always disabled. The cast
        // below throws if the view is gone.
        with (ConfigData()) {
            calcSlider?.value = firstMotor
            secondCalcSlider?.value = secondMotor
            isEnabled = false
            (view?.findViewById<View>(RunTimeFragmentUI.kEnableSwitch) as Switch).isChecked = isEnabled
            setEnableSlider()
        }
        save()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        calcSlider = CalcSlider("%.2f", AppPreference.firstMotor)
        secondCalcSlider = CalcSlider("%.2f", AppPreference.secondMotor)
        isEnabled = AppPreference.enableMotor
    }

    /**
     * Changes are kept in memory until save is called.
     */
    fun handleSwitch(isChecked: Boolean) {
        isEnabled = isChecked
        setEnableSlider()
    }

}
