/*
 * Fills a grid with the stage's upcoming actions, one ActionView per cell, counting from
 * stage.currentIndex(). onCreateViewHolder builds the same ActionView for every cell and picks
 * ActionViewHolder or ReloadViewHolder by getItemViewType, and onBindViewHolder hands the row to
 * that holder's reload. When the stage has a reload, the last cell of the second row becomes a
 * button that asks the hosting StageActivity to move to the next action. The grid has one row of
 * spanCount cells, or two rows when multiLine() is true.
 */
package com.obsavik.codingcubroidv2.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.extension.resourceId
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.Stage
import com.obsavik.codingcubroidv2.widget.ActionView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.sdk27.coroutines.onClick

class StageActionRecyclerVewAdapter(val context: Context, val stage: Stage) : RecyclerView.Adapter<StageActionRecyclerVewAdapter.ViewHolder>() {
    abstract inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var actionView : ActionView = view.findViewById(kActionView)

        abstract fun reload(row: Int)
    }

    inner class ActionViewHolder(view: View) : ViewHolder(view) {
        override fun reload(row: Int) {
            // Rows are offsets from the current action: with currentIndex 3, row 2 shows action 5.
            // Indices past the list hide the cell rather than dropping it, so the grid keeps its
            // shape.
            val index = stage.currentIndex() + row
            if (index in stage.actionList.indices) {
                val action = stage.actionList[index]
                actionView.reload(action)
                actionView.isHidden = false
            } else {
                actionView.isHidden = true
            }
        }
    }

    inner class ReloadViewHolder(view: View) : ViewHolder(view) {
        init {
            // The listener is set once per holder, not in reload. This context is the adapter's
            // constructor context, and the safe cast makes the click do nothing in any other
            // activity.
            actionView.imageView.onClick() {
                val ctx = context as? StageActivity
                ctx?.nextAction(stage.cubroid)
            }
        }

        override fun reload(row: Int) {
            // The row is ignored, because this cell always shows the reload image for the stage's
            // cubroid.
            actionView.imageView.setImageResource(dataHelper.getReload(stage.cubroid).resourceId)
        }
    }

    private val kAction = 1
    private val kReload = 2

    /**
     * One id per adapter instance. onCreateViewHolder assigns it and ViewHolder uses it to find
     * the ActionView.
     */
    private val kActionView = View.generateViewId()

    override fun getItemViewType(position: Int): Int {
        // With spanCount 4, position 7 is the reload cell: the last cell of the second row.
        return if (stage.hasReload() && position == (2 * stage.spanCount - 1)) kReload else kAction;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val ui = AnkoContext.create(context, parent)
        var view = ui.with() {
            customView<ActionView> {
                id = kActionView
            }
        }

        return when (viewType) {
            kAction -> ActionViewHolder(view)
            else -> ReloadViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, row: Int) {
        viewHolder.reload(row)
    }

    override fun getItemCount(): Int {
        return if (stage.multiLine()) {
            stage.spanCount * 2
        } else {
            stage.spanCount
        }
    }
}
