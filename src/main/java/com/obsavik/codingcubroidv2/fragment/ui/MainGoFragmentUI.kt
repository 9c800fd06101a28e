/*
 * Builds the fragment's control screen with Anko's constraint layout DSL. createView first stores
 * the fragment as owner, because the child views depend on it: it receives the arrow pad's
 * touches, and the BLE container, stage list and reverse button take their ids from it. BLE items
 * forward clicks to owner.handlePairing through the pairing action classes. Tabs call
 * owner.handleTab and toggle the arrow pad. The move button calls owner.requestMove. Stage items
 * and tabs are handed to the owner through addBle and addTab as they are created.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.Stage
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.SSButton

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Each Stage in action adds one extra BleView, built from stage.cubroid, to the BLE container,
 * after the two fixed motor items.
 */
class MainGoFragmentUI(val action: ArrayList<Stage>): AnkoComponent<MainGoFragment> {
    /**
     * Set at the start of createView; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var owner: MainGoFragment

    override fun createView(ui: AnkoContext<MainGoFragment>) = with(ui) {
        // This has to run before any child is built, since children call setOnTouchListener(owner)
        // and read owner's id constants.
        this@MainGoFragmentUI.owner = ui.owner
        constraintLayout {
            val controlBackground = imageView {
                // applyConstraintSet connects views by id, so every constrained view gets a
                // generated id first.
                id = View.generateViewId()
                imageResource = R.drawable.img_control_bg
            }

            val arrowBackground = constraintLayout {
                id = View.generateViewId()
                // Tags 0..3 identify the direction buttons in the owner's touch handler
                var kView = 0

                val btnLeft = imageView {
                    id = View.generateViewId()
                    // Post-increment stores the current value and then advances it, so left gets
                    // 0, right 1, go 2 and back 3; reordering these blocks changes the tag each
                    // direction reports.
                    tag = kView++
                    imageResource = R.drawable.img_control_left
                    // The owner gets raw touch events rather than clicks, so it sees both press
                    // and release on each direction.
                    setOnTouchListener(owner)
                }

                val btnRight = imageView {
                    id = View.generateViewId()
                    tag = kView++
                    imageResource = R.drawable.img_control_right
                    setOnTouchListener(owner)
                }

                val btnGo = imageView {
                    id = View.generateViewId()
                    tag = kView++
                    imageResource = R.drawable.img_control_go
                    setOnTouchListener(owner)
                }

                val btnBack = imageView {
                    id = View.generateViewId()
                    tag = kView++
                    imageResource = R.drawable.img_control_back
                    setOnTouchListener(owner)
                }

                // Has no tag and no listener, so touches on the centre image are not routed to the
                // owner.
                val character = imageView {
                    id = View.generateViewId()
                    imageResource = R.drawable.img_control_char
                }

                // Left and right are centred vertically on the side edges, go and back are centred
                // horizontally on the top and bottom edges, and the character is centred, which
                // forms a cross.
                applyConstraintSet {
                    btnLeft {
                        connect(
                            START to START of PARENT_ID,
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID
                        )
                    }

                    btnRight {
                        connect(
                            END to END of PARENT_ID,
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID
                        )
                    }

                    btnGo {
                        connect(
                            TOP to TOP of PARENT_ID,
                            START to START of PARENT_ID,
                            END to END of PARENT_ID
                        )
                    }

                    btnBack {
                        connect(
                            BOTTOM to BOTTOM of PARENT_ID,
                            START to START of PARENT_ID,
                            END to END of PARENT_ID
                        )
                    }

                    character {
                        connect(
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID,
                            START to START of PARENT_ID,
                            END to END of PARENT_ID
                        )
                    }
                }
            }.lparams(width = dip(219.5f), height = dip(219.5f))

            val bottomSpace = space {
                id = View.generateViewId()
            }

            val bleContainer = constraintLayout {
                // Uses the owner's fixed id instead of a generated one, so the owner's side knows
                // this container's id.
                id = owner.kBleContainer
                val item = ankoView({ BleView(dataHelper.dcMotor, it) }, theme = 0) {
                    id = View.generateViewId()
                    // The suspend invoke reference fits Anko's coroutine onClick, which runs it on
                    // each click with a scope and the clicked view; this is the BleView and ui is
                    // the AnkoContext.
                    onClick(BlePairingAction1(this, ui, this@MainGoFragmentUI)::invoke)
                }
                val item2 = ankoView({ BleView(dataHelper.dcMotor2, it) }, theme = 0) {
                    id = View.generateViewId()
                    onClick(BlePairingAction2(this, ui, this@MainGoFragmentUI)::invoke)
                }

                applyConstraintSet {

                    // item2 is pinned to the container's end edge and item is chained to its left,
                    // so the two motor items sit side by side at the right.
                    item2 {
                        connect(
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID,
                            END to END of PARENT_ID
                        )
                    }

                    item {
                        connect(
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID,
                            END to START of item2
                        )
                    }
                }

                // applyConstraintSet runs once per stage, and each pass constrains only that
                // stage's item: it goes to the start edge, centred vertically.
                for (stage in action) {
                    val stageItem = ankoView({ BleView(stage.cubroid, it) }, theme = 0) {
                        id = View.generateViewId()
                        // this@constraintLayout is the BLE container itself, passed in next to the
                        // clicked item.
                        onClick(BlePairingAction3(this, this@constraintLayout, ui, this@MainGoFragmentUI)::invoke)
                    }
                    applyConstraintSet {
                        stageItem {
                            connect(
                                TOP to TOP of PARENT_ID,
                                BOTTOM to BOTTOM of PARENT_ID,
                                START to START of PARENT_ID
                            )
                        }
                    }
                    // Only stage items are registered through addBle; the two motor items above
                    // are not.
                    owner.addBle(stageItem)
                }
            }.lparams(width = dip(321), height = dip(46))

            // Image names are built from the key, for example "img_control_tab_led". Every tab
            // selects its section and toggles the arrow pad.
            var lastTab: View = arrowBackground
            // lastTab starts as the arrow pad, so "led" ends at the pad's start edge, "master"
            // ends at the start of "led" and "sound" ends at the start of "master", all below the
            // BLE container.
            listOf("led", "master", "sound").forEach { tab ->
                ankoView({ SSButton("img_control_tab_" + tab, it) }, theme = 0) {
                    id = View.generateViewId()
                    onClick {
                        // handleTab runs before the visibility flip, and this@ankoView is the tab
                        // button, not the layout.
                        owner.handleTab(this@ankoView)
                        // Every tab flips the pad regardless of which tab it is, so two presses
                        // bring it back. GONE makes ConstraintLayout treat the pad as a zero-size
                        // point, so views anchored to it move.
                        if (arrowBackground.visibility == View.VISIBLE) {
                            arrowBackground.visibility = View.GONE
                        } else {
                            arrowBackground.visibility = View.VISIBLE
                        }
                    }
                }.also { tab ->
                    applyConstraintSet {
                        // Inside also, tab is the button, shadowing the string key. Each tab sits
                        // left of the one before it.
                        tab {
                            connect(
                                TOP to BOTTOM of bleContainer,
                                END to START of lastTab
                            )
                        }
                    }
                    // Updated after this tab's constraints are applied, so the next tab chains to
                    // this one.
                    lastTab = tab
                    owner.addTab(tab)
                }
            }

            val stageList = recyclerView {
                // Takes its id from the owner's constant, like the BLE container, so the owner's
                // side knows it.
                id = owner.kRecyclerView
            }.lparams(width = wrapContent, height = wrapContent)

            val btnReverse = ankoView({ SSButton("img_stage_ble_dc_change", it) }, theme = 0) {
                // Also takes its id from the owner's constant, so the owner's side knows this
                // button's id.
                id = owner.kBtnReverse
                onClick {
                    // A click only flips the selected state; no owner method is called here.
                    isSelected = !isSelected
                }
            }

            val btnMove = imageView {
                id = View.generateViewId()
                onClick {
                    // The move button hands off to the owner on every click and keeps no state of
                    // its own.
                    owner.requestMove()
                }
                imageResource = R.drawable.img_btn_coding_stage_move
            }

            // The background fills the parent, the BLE container spans the top, the move button is
            // centred vertically on the end edge, and the arrow pad sits below the container, just
            // left of the move button.
            applyConstraintSet {
                controlBackground {
                    connect(
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID,
                        START to START of PARENT_ID,
                        END to END of PARENT_ID
                    )
                }

                // The space runs from the parent's start to the pad's start along the bottom. The
                // pad's bottom is tied to the space's top in turn, so the pad stops where the
                // space begins.
                bottomSpace {
                    connect(
                        END to START of arrowBackground,
                        BOTTOM to BOTTOM of PARENT_ID,
                        START to START of PARENT_ID
                    )
                }

                bleContainer {
                    connect(
                        TOP to TOP of PARENT_ID,
                        END to END of PARENT_ID,
                        START to START of PARENT_ID
                    )
                }

                // The pad has no start constraint, so its end edge against the move button fixes
                // its horizontal place.
                arrowBackground {
                    connect(
                        TOP to BOTTOM of bleContainer,
                        BOTTOM to TOP of bottomSpace,
                        END to START of btnMove
                    )
                }

                // The list is bottom-aligned with the pad and ends at the pad's start edge.
                stageList {
                    connect(
                        BOTTOM to BOTTOM of arrowBackground,
                        END to START of arrowBackground,
                        START to START of PARENT_ID
                    )
                }

                // The button spans from the list's right edge to the pad's right edge,
                // bottom-aligned with the list.
                btnReverse {
                    connect(
                        LEFT to RIGHT of stageList,
                        RIGHT to RIGHT of arrowBackground,
                        BOTTOM to BOTTOM of stageList
                    )
                }

                btnMove {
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
