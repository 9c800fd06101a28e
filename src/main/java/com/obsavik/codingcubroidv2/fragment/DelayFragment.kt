/*
 * A settings screen for the delay value. The slider is loaded from AppPreference in onCreate and
 * shows one decimal place. save stores the value again, and reset stores the ConfigData default.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obsavik.codingcubroidv2.activity.ConfigData
import com.obsavik.codingcubroidv2.base.BaseConfigFragment
import com.obsavik.codingcubroidv2.fragment.ui.DelayFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.CalcSlider

import org.jetbrains.anko.AnkoContext

class DelayFragment : BaseConfigFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return DelayFragmentUI(color).createView(AnkoContext.create(requireContext(), this))
            .also { prepare(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        calcSlider = CalcSlider("%.1f", AppPreference.delay)
    }

    override fun save() {
        // If the slider was never created, 0 is stored.
        AppPreference.delay = calcSlider?.value ?: 0f
    }

    override fun reset() {
        // The default is stored at once, so a reset does not wait for a later save call.
        calcSlider?.value = ConfigData().delay
        save()
    }

    companion object {
        fun newInstance(color: Int) = DelayFragment().apply { addArguments(color) }
    }
}
