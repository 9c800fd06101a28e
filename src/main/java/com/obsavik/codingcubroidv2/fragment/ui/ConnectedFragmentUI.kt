/*
 * Builds a layout in code with four parts: a text label pinned to the parent's bottom, an image
 * centered above it, an update icon anchored near the image's top-right corner, and a 60dp loading
 * indicator over the image. Each view's id comes from a companion-object constant, so code holding
 * the created view can look each part up by those ids.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obsavik.codingcubroidv2.library.Ui
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textView

class ConnectedFragmentUI : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): ConstraintLayout = ui.constraintLayout {
        val textView = textView {
            id = kTextView
            textSize = Ui.nameFontSize
        }
        val imageView = imageView {
            id = kImgCubroid
        }
        val space = space {
            id = View.generateViewId()
        }
        val updateIcon = imageView {
            id = kUpdateIcon
        }
        val indicator = customView<AVLoadingIndicatorView> {
            id = kIndicator
            setIndicator("BallScaleMultipleIndicator")
        }.lparams(width = dip(60), height = dip(60))

        // The constraint set comes after all views are added because each constraint refers to
        // sibling views.
        applyConstraintSet {
            // The image is centered horizontally in the parent, and its bottom sits 5dp above the
            // text's top.
            imageView {
                connect(
                        LEFT to LEFT of ConstraintSet.PARENT_ID,
                        RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                        BOTTOM to TOP of textView margin dip(5)
                )
            }

            // The text is centered between the image's left and right edges and pinned to the
            // parent's bottom, which fixes the vertical position of both views.
            textView {
                connect(
                        LEFT to LEFT of imageView,
                        RIGHT to RIGHT of imageView,
                        BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                )
            }

            // Anchor point inside the top-right corner of the image for the update icon
            space {
                connect(
                        RIGHT to RIGHT of imageView margin dip(17.5f),
                        TOP to TOP of imageView margin dip(17.5f)
                )
            }

            // Pinning the icon's left and bottom edges to the space's places the icon's
            // bottom-left corner on the space's bottom-left corner, so the icon extends up and to
            // the right from a point inset 17.5dp from the image's top-right.
            updateIcon {
                connect(
                        LEFT to LEFT of space,
                        BOTTOM to BOTTOM of space
                )
            }

            // Constraining all four sides to the image's sides centers the 60x60dp indicator over
            // it.
            indicator {
                connect(
                        LEFT to LEFT of imageView,
                        RIGHT to RIGHT of imageView,
                        TOP to TOP of imageView,
                        BOTTOM to BOTTOM of imageView
                )
            }
        }
    }

    companion object {
        /**
         * The ids are generated once, when the companion object initializes, so every
         * ConnectedFragmentUI instance gives its views the same ids.
         */
        val kTextView = View.generateViewId()
        val kImgCubroid = View.generateViewId()
        val kUpdateIcon = View.generateViewId()
        val kIndicator = View.generateViewId()
    }
}
