/*
 * A ViewPager that ignores swipes. While swipeEnabled is false, both touch handlers return false,
 * so the pager neither intercepts nor handles drags and pages change only from code.
 */
package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class FixedViewPager : ViewPager {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {

    }

    private var swipeEnabled: Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnabled) {
            return super.onTouchEvent(event)
        }
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event)
        }
        return false
    }
}
