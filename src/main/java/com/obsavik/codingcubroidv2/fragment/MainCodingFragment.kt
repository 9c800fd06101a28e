/*
 * The main menu screen: a five-column grid of preset images, one for each coding mode.
 * onCreateView builds the Anko layout, then prepareRecyclerView finds the RecyclerView by
 * kRecyclerView and attaches the layout manager, the spacing decoration and the adapter. The
 * adapter gets the drawable list in its written order, so the grid position of each image follows
 * that order from left to right, row by row.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.adapter.MainAdapter
import com.obsavik.codingcubroidv2.fragment.ui.MainCodingFragmentUI
import com.obsavik.codingcubroidv2.library.MainItemDecoration

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip

/**
 * A plain Fragment, not a BaseConfigFragment, so it has no save or reset step and keeps no
 * preferences.
 */
class MainCodingFragment : Fragment() {
    /**
     * The id is generated fresh for each fragment instance. prepareRecyclerView only works if the
     * layout gave the RecyclerView this same id. Otherwise findViewById returns null and apply
     * fails.
     */
    val kRecyclerView = View.generateViewId()

    /**
     * Must run after the layout is built, because it looks up the RecyclerView inside the given
     * root view.
     */
    fun prepareRecyclerView(view: View) {
        // There are 55 entries. With five columns that makes 11 full rows. Adding or removing an
        // entry moves every later image to a new cell, and the adapter gets positions by this list
        // order.
        val recyclerImages = listOf(
            R.drawable.img_main1_dc,
            R.drawable.img_main2_dcx2,
            R.drawable.img_main3_led_shape,
            R.drawable.img_main4_led_alpabet,
            R.drawable.img_main5_led_make,
            R.drawable.img_main6_sound,
            R.drawable.img_main7_master,
            R.drawable.img_main8_led_dc,
            R.drawable.img_main9_sound_dc,
            R.drawable.img_main10_master_dc,
            R.drawable.img_main11_led_dcx2,
            R.drawable.img_main12_sound_dcx2,
            R.drawable.img_main13_master_dcx2,
            R.drawable.img_main14_led_sound,
            R.drawable.img_main15_led_master,
            R.drawable.img_main16_sound_master,
            R.drawable.img_main17_proximity_dc,
            R.drawable.img_main18_proximity_dcx2,
            R.drawable.img_main19_proximity_led,
            R.drawable.img_main20_proximity_sound,
            R.drawable.img_main21_proximity_master,
            R.drawable.img_main22_light_touch_dc,
            R.drawable.img_main23_light_touch_dcx2,
            R.drawable.img_main24_light_touch_led,
            R.drawable.img_main25_light_touch_sound,
            R.drawable.img_main26_light_touch_master,
            R.drawable.img_main27_sound_led_dc,
            R.drawable.img_main28_master_led_dc,
            R.drawable.img_main29_master_sound_dc,
            R.drawable.img_main30_sound_led_dcx2,
            R.drawable.img_main31_master_led_dcx2,
            R.drawable.img_main32_master_sound_dcx2,
            R.drawable.img_main33_proximity_led_dc,
            R.drawable.img_main34_proximity_sound_dc,
            R.drawable.img_main35_proximity_master_dc,
            R.drawable.img_main36_proximity_led_dcx2,
            R.drawable.img_main37_proximity_sound_dcx2,
            R.drawable.img_main38_proximity_master_dcx2,
            R.drawable.img_main39_proximity_sound_led,
            R.drawable.img_main40_proximity_master_led,
            R.drawable.img_main41_proximity_master_sound,
            R.drawable.img_main42_light_touch_led_dc,
            R.drawable.img_main43_light_touch_sound_dc,
            R.drawable.img_main44_light_touch_master_dc,
            R.drawable.img_main45_light_touch_led_dcx2,
            R.drawable.img_main46_light_touch_sound_dcx2,
            R.drawable.img_main47_light_touch_master_dcx2,
            R.drawable.img_main48_light_touch_sound_led,
            R.drawable.img_main49_light_touch_master_led,
            R.drawable.img_main50_light_touch_master_sound,
            R.drawable.img_main51_master_sound_led,
            R.drawable.img_main52_master_sound_led_dc,
            R.drawable.img_main53_master_sound_led_proximity,
            R.drawable.img_main54_master_sound_led_light_touch,
            R.drawable.img_main55_dc_dc
        )

        view.findViewById<RecyclerView>(kRecyclerView).apply {
            // The grid is vertical, has five columns and is not reversed. For example, the seventh
            // image goes in row 2, column 2.
            layoutManager = GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false)
            // The 5 dp spacing is turned into pixels for the screen density. For example, at
            // density 2.0 it becomes 10 px between cells.
            addItemDecoration(MainItemDecoration(requireActivity().dip(5)))
            // The adapter is set last, after the layout manager and the decoration, so the first
            // layout pass already uses both.
            adapter = MainAdapter(recyclerImages)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The RecyclerView is set up in also, so it is ready before the view is returned to the
        // fragment manager.
        return MainCodingFragmentUI().createView(AnkoContext.create(requireContext(), this)).also { prepareRecyclerView(it) }
    }

    companion object {
        /**
         * No arguments are needed, because the image list and the column count are fixed in code.
         */
        fun newInstance() = MainCodingFragment()
    }
}
