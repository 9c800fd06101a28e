/*
 * Builds search-result rows in code with Anko and binds each one to the same ConnectData, so every
 * row shows one image, one name and one indicator colour. The row count is whatever the host
 * writes to searchCount, and connecting marks the one row whose loading indicator is shown.
 * Tapping an image while no row is connecting records that row, toggles the sound and asks a
 * SearchActivity host to pop its scan result. The RecyclerView only picks up changes to
 * searchCount or connecting after the adapter is notified.
 */
package com.obsavik.codingcubroidv2.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.model.ConnectData
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

class SearchRecyclerViewAdapter(
        val context: Context, val data: ConnectData ) :
        RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder>() {

    /**
     * Inner, so it can read and write the adapter's connecting field and view ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var textView: TextView
        var indicator: AVLoadingIndicatorView

        init {
            imageView = itemView.find(kImgCubroid)
            textView = itemView.find(kTitle)
            indicator = itemView.find(kIndicator)

            imageView.onClick {
                // Taps are ignored while any row is connecting, so only one row is marked at a
                // time; nothing in this adapter sets connecting back to -1.
                if (connecting < 0) {
                    // Tapping the third row sets connecting to 2, but its indicator only appears
                    // once that row is bound again.
                    connecting = layoutPosition
                    sound.toggle()

                    (context as? SearchActivity)?.run {
                        popScanResult(layoutPosition)
                    }
                }
            }
        }
    }

    /**
     * The rows' content does not depend on this number, only how many identical rows are listed.
     */
    var searchCount = 0

    // Row that is currently connecting, -1 while none is
    var connecting = -1


    /**
     * The ids are generated once per adapter and shared by every row, which is what the holder's
     * find calls depend on.
     */
    private val kImgCubroid = View.generateViewId()
    private val kIndicator = View.generateViewId()
    private val kTitle = View.generateViewId()


    override fun onBindViewHolder(holder: ViewHolder, row: Int) {
        holder.imageView.setImageResource(data.image)
        holder.textView.text = data.name

        // With connecting at 2, only row 2 shows the indicator; the else branch hides it on
        // recycled holders that showed it before.
        if (row == connecting) {
            holder.indicator.smoothToShow()
        } else {
            holder.indicator.hide()
        }
    }

    override fun getItemCount(): Int {
        return searchCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRecyclerViewAdapter.ViewHolder {
        val view = AnkoContext.create(parent.context, parent).constraintLayout {
            val image = imageView {
                id = kImgCubroid
            }

            val indicator = customView<AVLoadingIndicatorView> {
                id = kIndicator
                setIndicatorColor(data.color)
                setIndicator("BallScaleMultipleIndicator")
            }.lparams(width = context.dip(60), height = context.dip(60))

            val title = textView {
                id = kTitle
                textColor = Color.WHITE
                textSize = Ui.searchFontSize
            }

            applyConstraintSet {
                // Pinning all four sides to the image keeps the 60dp indicator centred over the
                // image.
                indicator {
                    connect(
                            ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of image,
                            ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of image,
                            ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of image,
                            ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of image
                    )
                }

                // The title stays inside the image's box, centred horizontally, between 84dp below
                // its top and 9dp above its bottom.
                title {
                    connect(
                            ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of image,
                            ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of image,
                            ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of image margin context.dip(84),
                            ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of image margin context.dip(9)
                    )
                }
            }
        }
        return ViewHolder(view)
    }
}
