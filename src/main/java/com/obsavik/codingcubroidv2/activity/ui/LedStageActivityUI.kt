/*
 * Builds the LED drawing screen on the base component's layout. It first sets up the navigation
 * bar's buttons for this activity, then adds the matrix image, a loading spinner, two recycler
 * views and three buttons, and places them with one constraint set. The image, spinner and both
 * lists take ids from the activity, which finds them later to swap the image, show the spinner and
 * fill the lists. The buttons get generated ids because they link back only through their clicks:
 * handleWrite, handleClear and handleSave.
 */
package com.obsavik.codingcubroidv2.activity.ui

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.LedStageActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.wrapContent

/**
 * The LED drawing screen: the matrix icon over the 8x8 grid with clear, send and save below it on
 * the left, and the saved patterns (3 columns, up to 12) on the right.
 */
class LedStageActivityUI : BaseComponent<LedStageActivity>(Title.LED_STAGE, Ui.skyBlueColor) {
    override fun createView(ui: AnkoContext<LedStageActivity>): _ConstraintLayout {
        return (super.createView(ui) as _ConstraintLayout).apply {
            // prepareNavigationButton is given the owning activity before any content view is
            // added.
            prepareNavigationButton(ui.owner)

            val activity = ui.owner

            // The activity swaps the image for the connected one and shows the spinner while the
            // matrix connects.
            val imgLed = imageView {
                id = activity.kMatrixBle
                // The disabled image is shown until the activity replaces it.
                imageResource = R.drawable.img_stage_ble_led_make_disabled
                onClick {
                    activity.handlePairing()
                }
            }

            val indicator = customView<AVLoadingIndicatorView> {
                id = activity.kIndicator
                // The library resolves the indicator by this class name, so a misspelt name breaks
                // the spinner at runtime, not at compile time.
                setIndicator("BallScaleMultipleIndicator")
                // The spinner uses the matrix block's signature colour from dataHelper.
                setIndicatorColor(dataHelper.getSignatureColor(dataHelper.matrix))
                // It starts hidden until the activity shows it.
                hide()
            }.lparams(dip(30), dip(30))

            val ledView = recyclerView {
                id = activity.kRecyclerView
            }.lparams(width = dip(360), height = wrapContent)

            val saveView = recyclerView {
                // The saved-pattern list is 390dp wide, and its top is aligned with the grid's top
                // below.
                id = activity.kSaveRecyclerView
            }.lparams(width = dip(390), height = wrapContent)

            val btnWrite = ankoView({ ctx ->
                SSFlatButton(R.string.btn_send.locale, Ui.buttonSkyBlue, ctx)
            }, theme = 0) {
                id = View.generateViewId()
                onClick {
                    activity.handleWrite()
                }

                cornerRadius = defaultRadius
            }

            val btnClear = ankoView({ ctx ->
                SSFlatButton(R.string.btn_clear.locale, Ui.buttonGray, ctx)
            }, theme = 0) {
                id = View.generateViewId()
                onClick {
                    activity.handleClear()
                }

                cornerRadius = defaultRadius
            }

            val btnSave = ankoView({ ctx ->
                SSFlatButton(R.string.btn_save.locale, Ui.buttonSkyBlue, ctx)
            }, theme = 0) {
                id = View.generateViewId()
                onClick {
                    activity.handleSave()
                }

                cornerRadius = defaultRadius
            }

            applyConstraintSet {
                // The saved patterns are pinned to the right, and the grid is centred in the
                // space left of them.
                saveView {
                    // The saved list ties only its top to the grid, while the grid ties its right
                    // edge to this list's left edge. The two links are on different axes, so they
                    // do not form a cycle.
                    connect(
                        RIGHT to RIGHT of PARENT_ID margin dip(80),
                        TOP to TOP of ledView
                    )
                }

                imgLed {
                    // The image is centred over the grid's width, 24dp below the navigation bar.
                    // It moves sideways whenever the grid does.
                    connect(
                        LEFT to LEFT of ledView,
                        RIGHT to RIGHT of ledView,
                        TOP to BOTTOM of navigationBar margin dip(24)
                    )
                }

                indicator {
                    // With all four sides tied to the image, the spinner sits over the image's
                    // centre.
                    connect(
                        LEFT to LEFT of imgLed,
                        RIGHT to RIGHT of imgLed,
                        TOP to TOP of imgLed,
                        BOTTOM to BOTTOM of imgLed
                    )
                }

                ledView {
                    // The grid is centred between the screen's left edge and the saved list.
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to LEFT of saveView,
                        TOP to BOTTOM of imgLed margin dip(16)
                    )
                }

                // Send sits centred under the grid, with clear on its left and save on its right.
                btnWrite {
                    connect(
                        LEFT to LEFT of ledView,
                        RIGHT to RIGHT of ledView,
                        TOP to BOTTOM of ledView margin dip(24)
                    )
                }

                btnClear {
                    // Clear and save share send's top and sit 16dp from its sides, so all three
                    // move together when send moves.
                    connect(
                        RIGHT to LEFT of btnWrite margin dip(16),
                        TOP to TOP of btnWrite
                    )
                }

                btnSave {
                    connect(
                        LEFT to RIGHT of btnWrite margin dip(16),
                        TOP to TOP of btnWrite
                    )
                }
            }
        }
    }
}
