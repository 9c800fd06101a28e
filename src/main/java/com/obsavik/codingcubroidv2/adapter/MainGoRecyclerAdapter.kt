/*
 * Drives a fixed twelve-cell grid for the go screen: eleven action cells plus a reload cell at
 * position 11, all built from the same ActionView. Each bind takes the Stage at index section in
 * action and offsets the row by that Stage's page times 11, so the grid pages through its
 * actionList. Action cells forward taps to MainGoFragment.write, and reload cells forward them to
 * nextPage(section). section and songIndex are shared adapter state that callers set before
 * rebinding.
 */
package com.obsavik.codingcubroidv2.adapter

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.resourceId
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.Stage
import com.obsavik.codingcubroidv2.widget.ActionView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.sdk27.coroutines.onClick

class MainGoRecyclerAdapter(val fragment: Fragment, val action: ArrayList<Stage>) : RecyclerView.Adapter<MainGoRecyclerAdapter.ViewHolder>() {

    var section = 0
    /**
     * Generated once per adapter instance; every cell's ActionView gets this id so ViewHolder can
     * find it again with findViewById.
     */
    val kActionView = View.generateViewId()
    val kAction = 1
    val kReload = 2

    /**
     * Row of the action to highlight in section 2; the default -1, and also 0, leave every cell
     * unhighlighted because the check needs a value above zero.
     */
    var songIndex = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val actionView = with(AnkoContext.create(viewGroup.context, viewGroup)) {
            customView<ActionView> {
                id = kActionView
            }
        }

        return if (viewType == kAction) {
            ActionViewHolder(actionView)
        } else {
            ReloadViewHolder(actionView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position 11 is the twelfth and last cell, matching getItemCount, so it is the only
        // reload cell.
        return if (position == 11) {
            kReload
        }
        else {
            kAction
        }
    }

    abstract inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var actionView: ActionView = view.findViewById(kActionView)
        /**
         * This cast fails when the holder is created unless the adapter was given a
         * MainGoFragment.
         */
        val fragment = this@MainGoRecyclerAdapter.fragment as MainGoFragment

        init {
            // The superclass init runs before the subclass init blocks, so events are cleared
            // before those blocks attach their onClick handlers.
            actionView.removeEvent()
        }

        abstract fun reload(data: Stage, row: Int)
    }

    inner class ActionViewHolder constructor(view: View) : ViewHolder(view) {

        init {
            actionView.onClick {
                fragment.write(actionView)
            }
        }

        override fun reload(data: Stage, row: Int) {
            // Rows past the end of the list hide the cell, so a last page with fewer than 11
            // actions shows blanks.
            if (data.actionList.indices.contains(row)) {
                actionView.reload(data.actionList[row])
                actionView.isHidden = false

                // Highlighted
                if (section == 2) {
                    if (songIndex > 0) {
                        if (bluetooth.isConnected(data.cubroid) && songIndex == row) {
                            actionView.isHighlighted = true
                        }
                    }
                }
            } else {
                actionView.isHidden = true
            }
        }
    }

    inner class ReloadViewHolder constructor(view: View) : ViewHolder(view) {

        init {
            actionView.onClick {
                fragment.nextPage(section)
            }
        }

        override fun reload(data: Stage, row: Int) {
            // The reload cell is hidden for the master cubroid; its row argument is never used.
            val isHidden = data.cubroid == dataHelper.master

            if (isHidden) {
                actionView.isHidden = true
            } else {
                actionView.imageView.setImageResource(dataHelper.getReload(data.cubroid).resourceId)
                actionView.isHidden = false
            }
        }
    }
    override fun onBindViewHolder(viewHolder: ViewHolder, row: Int) {
        val data = action[section]

        data.run {
            // For example, position 3 with page 1 binds actionList[14]; the reload cell gets row
            // 22 but ignores it.
            viewHolder.reload(this, row + (page * 11))
        }
    }

    override fun getItemCount(): Int {
        return 12
    }
}
