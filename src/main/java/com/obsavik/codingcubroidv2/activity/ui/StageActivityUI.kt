package com.obsavik.codingcubroidv2.activity.ui

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.library.Constants
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.Stage
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.PlayButton
import com.obsavik.codingcubroidv2.widget.SSButton
import com.obsavik.codingcubroidv2.widget.bleView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.wrapContent

/**
 * The coding stage: the toolbox of the stage's blocks under the navigation bar, the 12 slots of
 * the workspace below it with the play button on their right, and a transparent layer over the
 * whole screen that holds the dragged and placed actions.
 */
class StageActivityUI(val stageData: List<Stage>) : BaseComponent<StageActivity>(Title.STAGE, Ui.skyBlueColor) {
    override fun createView(ui: AnkoContext<StageActivity>): _ConstraintLayout {
        return (super.createView(ui) as _ConstraintLayout).apply {
            prepareNavigationButton(ui.owner)

            val activity = ui.owner

            // Holds only BleViews, RecyclerViews and the reverse toggle: the activity collects the
            // BleViews and the RecyclerViews among its direct children, the grids in stageData order.
            val toolBox = constraintLayout {
                id = activity.kToolbox

                var lastRecyclerView: RecyclerView? = null
                stageData.forEach { stage ->
                    val grid = recyclerView {
                        id = View.generateViewId()
                    }.lparams(width = dip(54 * stage.spanCount), height = wrapContent)

                    // The two-motor actions drive both motors, so both icons sit over that grid.
                    val cubroids = if (stage.cubroid == dataHelper.dcMotor2) {
                        listOf(dataHelper.dcMotor, dataHelper.dcMotor2)
                    } else {
                        listOf(stage.cubroid)
                    }

                    val bles = cubroids.map { cubroid ->
                        bleView(cubroid) {
                            onClick {
                                activity.handleManualConnect(cubroid)
                            }
                        }
                    }

                    val firstBle = bles.first()
                    applyConstraintSet {
                        grid {
                            connect(TOP to BOTTOM of firstBle margin dip(8))
                            // Each block's column goes 48dp right of the one before.
                            val last = lastRecyclerView
                            if (last != null) {
                                connect(LEFT to RIGHT of last margin dip(48))
                            } else {
                                connect(LEFT to LEFT of PARENT_ID)
                            }
                        }
                    }

                    if (bles.size == 1) {
                        applyConstraintSet {
                            firstBle {
                                connect(
                                    LEFT to LEFT of grid,
                                    RIGHT to RIGHT of grid,
                                    TOP to TOP of PARENT_ID
                                )
                            }
                        }
                    } else {
                        prepareMotors(activity, this, grid, bles)
                    }

                    lastRecyclerView = grid
                }
            }.lparams(width = wrapContent, height = wrapContent)

            val workSpace = recyclerView {
                id = activity.kWorkSpace
            }.lparams(width = matchConstraint, height = wrapContent)

            // Its play button calls handlePlayOrStop and its repeat button steps the stage counter.
            val playButton = ankoView({ PlayButton(it) }, theme = 0) {
                id = Constants.playButton
            }

            applyConstraintSet {
                toolBox {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of navigationBar margin dip(24)
                    )
                }

                // The slots take the width left of the play button and are centred vertically in
                // the space under the toolbox.
                workSpace {
                    connect(
                        LEFT to LEFT of PARENT_ID margin dip(40),
                        RIGHT to LEFT of playButton margin dip(40),
                        TOP to BOTTOM of toolBox margin dip(24),
                        BOTTOM to BOTTOM of PARENT_ID margin dip(24)
                    )
                }

                playButton {
                    connect(
                        RIGHT to RIGHT of PARENT_ID margin dip(40),
                        TOP to TOP of workSpace,
                        BOTTOM to BOTTOM of workSpace
                    )
                }
            }

            // Added last so it draws above everything. It starts at the window's origin, so the
            // window positions the activity reads are its margins. It takes no touches itself.
            val mainContainer = constraintLayout {
                id = activity.kMainContainer
            }.lparams(width = matchConstraint, height = matchConstraint)

            applyConstraintSet {
                mainContainer {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }

    /**
     * Both motor icons either side of the grid's centre line, and the reverse toggle right of them;
     * the toggle swaps the two motors' commands while selected.
     */
    fun prepareMotors(activity: StageActivity, toolBox: _ConstraintLayout, grid: RecyclerView, bles: List<BleView>) {
        toolBox.apply {
            val center = space {
                id = View.generateViewId()
            }

            val btnReverse = ankoView({ SSButton("img_stage_ble_dc_change", it) }, theme = 0) {
                id = activity.kBtnReverse
                onClick {
                    isSelected = !isSelected
                }
            }

            applyConstraintSet {
                center {
                    connect(
                        LEFT to LEFT of grid,
                        RIGHT to RIGHT of grid,
                        TOP to TOP of PARENT_ID
                    )
                }

                bles[0] {
                    connect(
                        RIGHT to LEFT of center margin dip(2),
                        TOP to TOP of PARENT_ID
                    )
                }

                bles[1] {
                    connect(
                        LEFT to RIGHT of center margin dip(2),
                        TOP to TOP of PARENT_ID
                    )
                }

                btnReverse {
                    connect(
                        LEFT to RIGHT of bles[1] margin dip(4),
                        TOP to TOP of bles[1],
                        BOTTOM to BOTTOM of bles[1]
                    )
                }
            }
        }
    }
}
