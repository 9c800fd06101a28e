/*
 * A grid layout manager that never scrolls vertically and passes its other settings unchanged to
 * GridLayoutManager.
 */
package com.obsavik.codingcubroidv2.library

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class CustomGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * Returning false stops vertical scrolling whatever the orientation.
     */
    override fun canScrollVertically(): Boolean = false
}
