/*
 * Builds the tutorial page's view tree with Anko: an outer constraint layout centres a fixed-size
 * container, and a page label sits just below that container. Inside the container, one image
 * fills the area, a second image is pinned to the bottom-left corner, and a text view lines up
 * vertically with that second image. Every view id except the container's comes from the owning
 * fragment, so the fragment can find these views by those ids once the view is created.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.fragment.TutorialFragment
import com.obsavik.codingcubroidv2.library.Ui

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * The color sets the text color of both text views and also decides whether the page label is
 * shown.
 */
class TutorialFragmentUI(val color: Int): AnkoComponent<TutorialFragment> {
    override fun createView(ui: AnkoContext<TutorialFragment>): ConstraintLayout = with(ui) {
        constraintLayout {
            val container = constraintLayout {
                // The container needs an id because the outer constraint set attaches the page
                // label's top to the container's bottom.
                id = View.generateViewId()

                val imageView = imageView {
                    // The ids come from the owning fragment, so the fragment and this layout must
                    // agree on them.
                    id = ui.owner.kImage
                }

                val symbolView = imageView {
                    id = ui.owner.kCharacters
                }

                val textView = textView {
                    id = ui.owner.kTextView
                    gravity = Gravity.CENTER_VERTICAL
                    textColor = color
                }.lparams(width = matchConstraint, height = matchConstraint){}

                applyConstraintSet {
                    imageView {
                        connect(
                            LEFT to LEFT of ConstraintSet.PARENT_ID,
                            RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                            TOP to TOP of ConstraintSet.PARENT_ID,
                            BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                        )
                    }

                    symbolView {
                        connect(
                            LEFT to LEFT of ConstraintSet.PARENT_ID,
                            BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                        )
                    }

                    // Text sits beside the character image, vertically aligned with it
                    textView {
                        // The 104 dp left margin moves the text's start away from the left edge,
                        // where the symbol image is anchored.
                        connect(
                            LEFT to LEFT of ConstraintSet.PARENT_ID margin context.dip(104),
                            RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                            TOP to TOP of symbolView,
                            BOTTOM to BOTTOM of symbolView
                        )
                    }
                }
            }.lparams(context.dip(433), context.dip(234)){}

            val page = textView {
                id = ui.owner.kPage
                textColor = color
                // The label is visible only when the color equals Ui.darkSkyBlueColor, so any
                // other color hides it.
                isHidden = color != Ui.darkSkyBlueColor
            }

            applyConstraintSet {
                container {
                    connect(
                        LEFT to LEFT of ConstraintSet.PARENT_ID,
                        RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                        TOP to TOP of ConstraintSet.PARENT_ID,
                        BOTTOM to BOTTOM of ConstraintSet.PARENT_ID
                    )
                }

                page {
                    // With no bottom constraint, the label sits directly under the container and
                    // is centred horizontally.
                    connect(
                        LEFT to LEFT of ConstraintSet.PARENT_ID,
                        RIGHT to RIGHT of ConstraintSet.PARENT_ID,
                        TOP to BOTTOM of container
                    )
                }
            }
        }
    }
}
