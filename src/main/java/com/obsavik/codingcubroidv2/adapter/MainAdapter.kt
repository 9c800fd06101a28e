/*
 * Shows one image per list entry, each entry being a drawable resource id, and plays a sound
 * before launching an activity when an image is tapped. Position 4 opens LedStageActivity. Any
 * other position opens StageActivity with that position as the stage extra.
 */
package com.obsavik.codingcubroidv2.adapter

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.activity.LedStageActivity
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.library.Sounds
import com.obsavik.codingcubroidv2.library.sound

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView
import org.jetbrains.anko.sdk27.coroutines.onClick

class MainAdapter(var list : List<Int> = ArrayList()) : RecyclerView.Adapter<MainAdapter.IconViewHolder>() {

    /**
     * onCreateViewHolder assigns this id to every ImageView it creates, and the holder uses it to
     * find that view, so both must read this same field.
     */
    val kImageView = View.generateViewId()

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(kImageView)
        init {
            imageView.onClick {
                sound.playSound(Sounds.MAIN)
                // Position 4 opens the LED stage; every other position opens a regular stage
                when(this@IconViewHolder.layoutPosition) {
                    4 -> {
                        val intent = Intent(imageView.context, LedStageActivity::class.java)
                        imageView.context.startActivity(intent)
                    }
                    else -> {
                        val intent = Intent(imageView.context, StageActivity::class.java)
                        // The extra carries the adapter position, so stage numbering follows list
                        // order, and the number 4 is never sent because that position opens the
                        // LED stage instead.
                        intent.putExtra("stage", this@IconViewHolder.layoutPosition)
                        imageView.context.startActivity(intent)
                    }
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
     * With the default empty list this returns 0 and nothing is shown.
     */
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: IconViewHolder, row: Int) {
        val item = list[row]
        with(holder) {
            imageView.setImageResource(item)
        }
    }
}
