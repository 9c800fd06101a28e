package com.obsavik.codingcubroidv2.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

/**
 * The connect screen's cards are centred in their spans; only the two rows are spaced apart.
 */
class ConnectedDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = parent.dip(12)
        outRect.set(0, spacing, 0, spacing)
    }
}
