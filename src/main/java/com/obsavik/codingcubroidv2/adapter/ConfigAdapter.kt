/*
 * Supplies a fixed four-page pager, building each page's fragment on request and passing it the
 * color the adapter was given.
 */
package com.obsavik.codingcubroidv2.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.obsavik.codingcubroidv2.fragment.AngleFragment
import com.obsavik.codingcubroidv2.fragment.DelayFragment
import com.obsavik.codingcubroidv2.fragment.LightFragment
import com.obsavik.codingcubroidv2.fragment.RunTimeFragment

class ConfigAdapter(fragmentManager: FragmentManager, val basicColor: Int) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Positions 0 to 2 get their own fragments, and any other position falls to LightFragment,
     * which in practice is only 3 because getCount returns 4.
     */
    override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> DelayFragment.newInstance(basicColor)
                1 -> RunTimeFragment.newInstance(basicColor)
                2 -> AngleFragment.newInstance(basicColor)
                else -> LightFragment.newInstance(basicColor)
            }

    override fun getCount(): Int = 4
}
