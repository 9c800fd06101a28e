/*
 * Supplies the two main pages to a ViewPager: page 0 is a new MainCodingFragment, any other index
 * is a new MainGoFragment, and getCount fixes the total at 2.
 */
package com.obsavik.codingcubroidv2.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.obsavik.codingcubroidv2.fragment.MainCodingFragment
import com.obsavik.codingcubroidv2.fragment.MainGoFragment

class MainViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(page: Int): Fragment {
        return if (page == 0) MainCodingFragment.newInstance() else MainGoFragment.newInstance()
    }

    override fun getCount(): Int {
        return 2
    }
}
