/*
 * Builds the coding page as a plain AnkoComponent, so it has no navigation bar from a base class.
 * A root constraint layout holds the stage list and an image button. The list fills the full
 * height and the width left of the button. It takes its id from the owning fragment, which finds
 * it to attach the stage tiles. Clicking the button asks the hosting MainActivity to show page 1.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.fragment.MainCodingFragment

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The coding page: the grid of stage tiles (set up by the owner through kRecyclerView) and, on the
 * right, the button that moves to the control page.
 */
class MainCodingFragmentUI : AnkoComponent<MainCodingFragment> {

    override fun createView(ui: AnkoContext<MainCodingFragment>) = with(ui) {
        constraintLayout {
            val stageList = recyclerView {
                id = ui.owner.kRecyclerView
                // With clipToPadding off, the 15dp top and bottom padding spaces the first and
                // last rows, yet scrolled tiles still draw through the padding instead of being
                // cut at it.
                clipToPadding = false
                setPadding(0, dip(15), 0, dip(15))
            }.lparams(width = matchConstraint, height = matchConstraint)

            val btnMove = imageView {
                id = View.generateViewId()
                onClick {
                    (ui.owner.activity as? MainActivity)?.setPage(1)
                }
                imageResource = R.drawable.img_btn_go_stage_move
            }

            applyConstraintSet {
                stageList {
                    // START and END follow the layout direction, so the list stays 20dp from the
                    // leading edge and 20dp before the button.
                    connect(
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID,
                        START to START of PARENT_ID margin dip(20),
                        END to START of btnMove margin dip(20)
                    )
                }

                btnMove {
                    // The button is pinned to the end edge and centred vertically.
                    connect(
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }
}
