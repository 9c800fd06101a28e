/*
 * Supplies three tutorial pages. Each page is a TutorialFragment given the shared color and its
 * own page index, and only the visible page is moved to the resumed state.
 */
package com.obsavik.codingcubroidv2.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obsavik.codingcubroidv2.fragment.TutorialFragment

class TutorialAdapter(fragmentManager: FragmentManager, val color: Int) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return 3
    }

    override fun getItem(position: Int): Fragment {
        return TutorialFragment.newInstance(color, position)
    }
}
