/*
 * Adapts LedStageActivity to the drag-select library: the count and selection state come from the
 * activity's selected list, changes are forwarded to activity.reload, and every index is
 * selectable.
 */
package com.obsavik.codingcubroidv2.library

import com.afollestad.dragselectrecyclerview.DragSelectReceiver
import com.obsavik.codingcubroidv2.activity.LedStageActivity

class DragReceiver(val activity: LedStageActivity) : DragSelectReceiver {

    override fun getItemCount(): Int {
        return activity.selected.size
    }

    override fun isSelected(index: Int): Boolean {
        return activity.selected[index]
    }

    override fun setSelected(index: Int, selected: Boolean) {
        activity.reload(index, selected)
    }

    override fun isIndexSelectable(index: Int): Boolean {
        return true
    }
}
