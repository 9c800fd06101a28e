/*
 * Builds the manual-connect screen: a white rounded panel of fixed size below the base component's
 * navigation bar, with a list laid over its middle. The tint comes from the caller. Both views are
 * added first and then placed by one constraint set, so the list's position depends only on the
 * panel.
 */
package com.obsavik.codingcubroidv2.activity.ui

import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.extension.setCornerRadius
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.lparams
import org.jetbrains.anko.dip
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SearchActivityUI(basicColor: Int): BaseComponent<SearchActivity>(Title.CONNECT_MANUAL, basicColor){
    override fun createView(ui: AnkoContext<SearchActivity>): _ConstraintLayout = with(ui){
        (super.createView(ui) as _ConstraintLayout).also{main ->


            val background: View = main.view{
                // The constraint set below refers to this panel by id, so it needs one before it
                // is connected.
                id = View.generateViewId()
                // dip turns the 13.5 radius into pixels for the screen density.
                setCornerRadius(Color.WHITE, dip(13.5f))
            }.lparams(width = main.dip(460), height = main.dip(190))


            val recyclerView: RecyclerView = main.recyclerView{
                // The id comes from the owning activity, which lets that activity find this list
                // by it.
                id = ui.owner.kRecyclerView
            }.lparams(width = main.dip(400), height = wrapContent){
            }



            main.applyConstraintSet {
                // Fixed 460 by 190 dip, pulled equally by opposing constraints, so it sits
                // centered in the space between the bar and the bottom.
                background {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of navigationBar,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }

                // Width is 400 dip, and height follows the content. Linking all four sides to the
                // panel centers the list inside it both ways.
                recyclerView {
                    connect(
                        LEFT to LEFT of background,
                        RIGHT to RIGHT of background,
                        TOP to TOP of background,
                        BOTTOM to BOTTOM of background
                    )
                }
            }
        }
    }
}
