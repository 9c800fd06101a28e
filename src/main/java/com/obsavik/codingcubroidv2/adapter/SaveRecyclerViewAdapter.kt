/*
 * Shows saved LED commands in a fixed grid of 12 slots, each drawn as an image by
 * makeMatrix.commandToImage. A slot with no command at its position hides its container, so fewer
 * than 12 commands leave blank slots, and commands past the twelfth are never shown. Taps on the
 * image or the delete button pass the holder's layoutPosition to
 * LedStageActivity.handleLoadCommand or handleDelete.
 */
package com.obsavik.codingcubroidv2.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.activity.LedStageActivity
import com.obsavik.codingcubroidv2.adapter.ui.SaveViewHolder
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.library.makeMatrix

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick

class SaveRecyclerViewAdapter constructor(public var commands: List<String>, val activity: LedStageActivity) : RecyclerView.Adapter<SaveRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveRecyclerViewAdapter.ViewHolder {
        return ViewHolder(SaveViewHolder().createView(AnkoContext.create(parent.context, parent)))
    }

    override fun onBindViewHolder(holder: SaveRecyclerViewAdapter.ViewHolder, position: Int) {
        val command = commands.getOrNull(position)

        if (command != null) {
            makeMatrix.commandToImage(command).let { drawable ->
                holder.imageView.setImageDrawable(drawable)
            }
            holder.container.isHidden = false
        } else {
            holder.container.isHidden = true
        }
    }

    override fun getItemCount(): Int {
        // Always 12, regardless of commands.size; onBindViewHolder hides the empty slots.
        return 12
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val container = itemView.findViewById<ConstraintLayout>(SaveViewHolder.kContainer)
        val imageView = itemView.findViewById<ImageView>(SaveViewHolder.kBaseImage)
        val button = itemView.findViewById<ImageView>(SaveViewHolder.kBtnDelete)

        init {
            // layoutPosition is read when the tap happens, so it gives the slot's current
            // position, not the one it had at creation.
            imageView.onClick { activity.handleLoadCommand(layoutPosition) }
            button.onClick { activity.handleDelete(layoutPosition) }
        }
    }
}
