/*
 * Builds the connected-blocks screen on top of the layout returned by the base component, which
 * supplies the root constraint layout and its navigationBar. A recycler view and an update button
 * are added to that root, then placed with one constraint set. Both take their ids from the
 * activity, so the activity can find the list to fill it and the button to show or hide it.
 * Clicking the button calls the activity's handleUpdate.
 */
package com.obsavik.codingcubroidv2.activity.ui

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ConnectedActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * The seven block cards in two rows, centred under the navigation bar, with the firmware update
 * button below them. The activity shows the button only when a block's firmware differs.
 */
class ConnectedActivityUI(val basicColor: Int) : BaseComponent<ConnectedActivity>(Title.CONNECT, basicColor) {
    override fun createView(ui: AnkoContext<ConnectedActivity>): _ConstraintLayout {
        // The cast holds only while the base createView returns an Anko constraint layout;
        // navigationBar in the constraint set below comes from that same base layout.
        return (super.createView(ui) as _ConstraintLayout).apply {
            val activity = ui.owner

            val listView = recyclerView {
                // The activity's id is how it reaches this list later to attach its adapter.
                id = activity.kRecyclerView
            }.lparams(width = dip(960), height = wrapContent)

            val btnUpdate = ankoView({ ctx ->
                SSFlatButton(R.string.btn_update.locale, Ui.getButtonColor(basicColor), ctx)
            }, theme = 0) {
                id = activity.kButton
                onClick {
                    activity.handleUpdate()
                }

                // defaultRadius is read from the base component, so every screen's buttons share
                // one corner radius.
                cornerRadius = defaultRadius
            }

            // The list is centred horizontally, and vertically in the space between the navigation
            // bar and the bottom. The button hangs 24dp under the list, so it moves with the
            // list's wrapContent height.
            applyConstraintSet {
                listView {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of navigationBar,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }

                btnUpdate {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of listView margin dip(24)
                    )
                }
            }
        }
    }
}
