/*
 * Shows a fixed strip of 12 line images built in code. When useSensor is set, some positions show
 * the sensor variant of the line.
 */
package com.obsavik.codingcubroidv2.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageView

class StageWorkSpaceAdapter(val useSensor: Boolean) : RecyclerView.Adapter<StageWorkSpaceAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView : ImageView = view.findViewById(kImageView)
    }

    /**
     * onCreateViewHolder assigns this id and ViewHolder uses it to find the ImageView, so both
     * refer to the same view.
     */
    private val kImageView = View.generateViewId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val ui = AnkoContext.create(context, parent)
        val view = ui.with() {
            imageView {
                id = kImageView
            }
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Sensor images appear only at positions 0 and 6, the only multiples of 6 below the count
        // of 12.
        if (useSensor && position % 6 == 0) {
            holder.imageView.setImageResource(R.drawable.img_stage_line_sensor)
        } else {
            holder.imageView.setImageResource(R.drawable.img_stage_line)
        }
    }

    override fun getItemCount(): Int {
        return 12
    }
}
