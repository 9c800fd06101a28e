/*
 * Anko layout base that builds a ConstraintLayout holding one TextView with the given text and
 * color. The TextView is centered horizontally and pinned 15 dp below the top of the parent, and
 * subclasses choose the owner type T.
 */
package com.obsavik.codingcubroidv2.base

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

abstract class BaseConfigFragmentUI<T>(val text: String, private val textColor: Int): AnkoComponent<T> {
    override fun createView(ui: AnkoContext<T>): ConstraintLayout = with(ui) {
        constraintLayout {
            val extraDescription = textView {
                // applyConstraintSet refers to views by id, so the TextView needs one before the
                // constraints are applied.
                id = View.generateViewId()
                // Qualified with the class label because a plain text inside this block would mean
                // the TextView's own property.
                text = this@BaseConfigFragmentUI.text
                textColor = this@BaseConfigFragmentUI.textColor
            }

            applyConstraintSet {
                extraDescription {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to TOP of PARENT_ID margin dip(15)
                    )
                }
            }
        }
    }
}
