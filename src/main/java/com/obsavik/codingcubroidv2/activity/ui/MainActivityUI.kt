/*
 * Builds the main screen on the base component's constraint layout. createView lets the base make
 * the root and navigation bar, links the navigation button to the activity, moves the shared
 * makeMatrix view into this root, keeps the bar drawn above it, and adds a pager below the bar.
 */
package com.obsavik.codingcubroidv2.activity.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.makeMatrix
import com.obsavik.codingcubroidv2.widget.FixedViewPager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.lparams
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.customView

class MainActivityUI: BaseComponent<MainActivity>(Title.MAIN, Ui.skyBlueColor){
    override fun createView(ui: AnkoContext<MainActivity>): _ConstraintLayout = with(ui){
        (super.createView(ui) as _ConstraintLayout).also{main ->
            prepareNavigationButton(ui.owner)

            // Each build gives the view a fresh id from View.generateViewId, so it differs between
            // layouts.
            makeMatrix.id = View.generateViewId()
            // the shared matrix view may still be attached to a previous layout
            if (makeMatrix.parent != null) {
                (makeMatrix.parent as? ViewGroup)?.removeView(makeMatrix)
            }

            // ViewGroup.addView throws IllegalStateException if the child still has a parent, so
            // the detach above has to come first.
            main.addView(makeMatrix)

            // Children draw in index order, so without this the matrix view added last would cover
            // the navigation bar.
            navigationBar.bringToFront()

            val viewPager = main.customView<FixedViewPager>{
                id = ui.owner.kViewPager
            }.lparams(matchConstraint,matchConstraint){

            }

            // With MATCH_CONSTRAINT sizing, these four links set the pager's size: full width,
            // from the bar's bottom edge to the parent's bottom.
            main.applyConstraintSet {
                viewPager {
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to BOTTOM of navigationBar,
                            BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }
}
