/*
 * Renders 64 LED dots, each lit or unlit according to the matching entry of the selected array.
 * Taps and long presses on a dot are passed, with that dot's position, to the hosting
 * LedStageActivity.
 */
package com.obsavik.codingcubroidv2.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.LedStageActivity
import com.obsavik.codingcubroidv2.library.sound

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick

class LedRecyclerViewAdapter(val context: Context, val selected: BooleanArray) : RecyclerView.Adapter<LedRecyclerViewAdapter.IconViewHolder>() {

    /**
     * This id is set on each created ImageView and used by the holder to find it. Since the item
     * view is that ImageView, the lookup returns the view itself.
     */
    private val kImageView = View.generateViewId()

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(kImageView)
        init {
            // Handlers are attached only when the context is a LedStageActivity. In any other
            // context the dots display but ignore input.
            imageView.isSelected = false
            (context as? LedStageActivity)?.let { ledStageActivity ->
                imageView.onClick {
                    sound.toggle()
                    // layoutPosition is read when the click happens, so a reused holder reports
                    // its current position.
                    ledStageActivity.reload(layoutPosition)
                }
                imageView.onLongClick {
                    ledStageActivity.handleDrag(layoutPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view: ImageView
        with(parent) {
            view = AnkoContext.create(context, this).imageView {
                id = kImageView
            }
        }
        return IconViewHolder(view)
    }

    /**
     * selected needs at least 64 entries, because binding indexes it directly by position.
     */
    override fun getItemCount(): Int = 64

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val item = selected[position]
        with(holder) {
            imageView.setImageResource(if (item) R.drawable.img_stage_led_make_dot else R.drawable.img_stage_led_make_dot_disabled)
        }
    }
}
