/*
 * Builds a save slot in code with Anko: a base image in a ConstraintLayout, with a delete button
 * placed over the base's top-right corner. The ids are created once in the companion and shared by
 * every instance, so callers can look up the parts of any slot with the same constants.
 */
package com.obsavik.codingcubroidv2.adapter.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space

class SaveViewHolder : AnkoComponent<ViewGroup> {
    companion object {
        val kContainer = View.generateViewId()
        val kBaseImage = View.generateViewId()
        val kBtnDelete = View.generateViewId()
    }

    override fun createView(ui: AnkoContext<ViewGroup>): ConstraintLayout = with(ui) {
        constraintLayout {
            id = kContainer

            val baseImage = imageView {
                id = kBaseImage
                setImageResource(R.drawable.img_stage_led_make_base)
            }

            val btnDelete = imageView {
                id = kBtnDelete
                setImageResource(R.drawable.img_stage_btn_led_make_del)
            }

            // The Space is an invisible anchor for placing the delete button.
            val space = space {
                id = View.generateViewId()
            }

            applyConstraintSet {
               // The base image is pinned to the parent's bottom-left corner.
               baseImage {
                   connect(
                           LEFT to LEFT of PARENT_ID,
                           BOTTOM to BOTTOM of PARENT_ID
                   )
               }

                // The space's right edge sits 12.5dp inside the base's right edge, and its top
                // sits 12.5dp below the base's top.
                space {
                    connect(
                            RIGHT to RIGHT of baseImage margin dip(12.5f),
                            TOP to TOP of baseImage margin dip(12.5f)
                    )
                }

                // The button's bottom-left corner is aligned to the space's bottom-left corner, so
                // the button rises and extends rightward from a point just inside the base's
                // top-right corner.
                btnDelete {
                    connect(
                            LEFT to LEFT of space,
                            BOTTOM to BOTTOM of space
                    )
                }
            }
        }
    }

}
