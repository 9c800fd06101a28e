package com.obsavik.codingcubroidv2.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

/**
 * Found devices are listed side by side, 20 dp apart.
 */
class SearchDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = parent.dip(10)
        outRect.set(spacing, 0, spacing, 0)
    }
}
