/*
 * Builds the settings screen: a fixed-height view pager, a row of four tab buttons resting on top
 * of it, and save and reset buttons. createView first calls prepareData to fill the tab titles and
 * color sets. It then adds views to the base component's constraint layout. Each new tab is
 * chained to the right of the last entry in the caller-supplied tabList and then appended to it,
 * so the caller's list holds the tabs once the layout is built. Save and reset clicks go to the
 * owning activity's handleSave and handleReset.
 */
package com.obsavik.codingcubroidv2.activity.ui

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ConfigActivity
import com.obsavik.codingcubroidv2.adapter.ConfigAdapter
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.model.ButtonColor
import com.obsavik.codingcubroidv2.widget.FixedViewPager
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

class ConfigActivityUI(val basicColor: Int, val tabList: ArrayList<SSFlatButton>) : BaseComponent<ConfigActivity>(Title.CONFIG, basicColor) {
    /**
     * One color set per tab, matched by index with titles; lateinit, so it is only readable after
     * prepareData has run.
     */
    lateinit var buttons: ArrayList<ButtonColor>
    /**
     * String resource ids read as titles[idx] in the tab loop, so this list must be at least as
     * long as buttons.
     */
    lateinit var titles: List<Int>

    override fun createView(ui: AnkoContext<ConfigActivity>): _ConstraintLayout {
        // Must run before the tab loop, which reads both lateinit lists.
        prepareData()

        return (super.createView(ui) as _ConstraintLayout).apply {
            val viewPager = customView<FixedViewPager> {
                // Uses the activity's kViewPager id, so the activity can look the pager up by that
                // id.
                id = ui.owner.kViewPager
                adapter = ConfigAdapter(ui.owner.supportFragmentManager, basicColor)
            }.lparams(matchParent, dip(204))

            val panelLayout = constraintLayout {
                // A real id is needed for constraint sets to refer to this panel.
                id = View.generateViewId()

                buttons.forEachIndexed { idx, item ->
                    val button = ankoView({ ctx ->
                        SSFlatButton(
                            titles[idx].locale,
                            item,
                            ContextThemeWrapper(ctx, R.style.TopShapeButton)
                        )
                    }, theme = 0) {
                        setColors(item)

                        // Every tab starts unselected; nothing in this layout selects one.
                        isSelected = false
                        typeface = Ui.typefaceRegular
                        textSize = Ui.textFontSize
                        padding = dip(8)
                    }

                    // Chain each tab to the right of the previously added one
                    applyConstraintSet {
                        button {
                            connect(BOTTOM to BOTTOM of PARENT_ID)
                            // The first tab is pinned to the panel's left edge only if tabList is
                            // empty on entry; otherwise each tab sits 6 dp right of the last tab
                            // added.
                            if (tabList.isEmpty()) {
                                connect(LEFT to LEFT of PARENT_ID)
                            } else {
                                connect(
                                    LEFT to RIGHT of tabList.last() margin dip(6)
                                )
                            }
                        }
                    }

                    // Appending after the constraints are set makes this button the anchor for the
                    // next tab; for example, the second tab connects to the first tab's right
                    // edge.
                    tabList.add(button)
                }
            }

            val activity = ui.owner

            val saveButton = ankoView({ ctx ->
                SSFlatButton(
                    R.string.btn_save.locale,
                    if (basicColor == Ui.skyBlueColor) Ui.buttonSkyBlue else Ui.buttonViolet,
                    ctx
                )
            }, theme = 0) {
                onClick {
                    activity.handleSave()
                }

                cornerRadius = defaultRadius
            }

            val dumpButton = ankoView({ ctx ->
                SSFlatButton(R.string.btn_reset.locale, Ui.buttonGray, ctx)
            }, theme = 0) {
                onClick {
                    activity.handleReset()
                }

                cornerRadius = defaultRadius
            }

            applyConstraintSet {
                viewPager {
                    connect(TOP to BOTTOM of navigationBar margin dip(34), BOTTOM to BOTTOM of PARENT_ID)
                }
                panelLayout {
                    // The tab row is centered horizontally and its bottom touches the pager's top.
                    connect(LEFT to LEFT of PARENT_ID, RIGHT to RIGHT of PARENT_ID, BOTTOM to TOP of viewPager)
                }
                saveButton {
                    // The save button is centered, and its bottom is aligned with the pager's
                    // bottom, so it sits over the pager's lower part.
                    connect(LEFT to LEFT of PARENT_ID, RIGHT to RIGHT of PARENT_ID, BOTTOM to BOTTOM of viewPager)
                }
                dumpButton {
                    // The reset button sits 121 dp left of the save button, with its top aligned
                    // to the save button's top.
                    connect(RIGHT to LEFT of saveButton margin dip(121), TOP to TOP of saveButton)
                }
            }
        }
    }

    fun prepareData() {
        // These disabled circle colors are shared by all four tabs.
        val disabledCircleBackground = Color.parseColor("#f0f0f0")
        val disabledCircleStroke = Color.parseColor("#c8c8c8")

        // A new list on each call means calling this again replaces the tabs instead of adding to
        // them.
        buttons = arrayListOf()

        titles = listOf(
            R.string.tab_delay,
            R.string.tab_runtime,
            R.string.tab_angle,
            R.string.tab_light
        )

        // The four sets differ only in their icon pair, and their order (delay, runtime, angle,
        // light) must match titles.
        buttons.add(ButtonColor(
            Ui.backgroundColor,
            basicColor,
            disabledCircleBackground,
            disabledCircleStroke,
            R.drawable.img_setting_tab_icon1_delay,
            R.drawable.img_setting_tab_icon1_delay_disabled
        ))
        buttons.add(ButtonColor(
            Ui.backgroundColor,
            basicColor,
            disabledCircleBackground,
            disabledCircleStroke,
            R.drawable.img_setting_tab_icon2_runtime,
            R.drawable.img_setting_tab_icon2_runtime_disabled
        ))
        buttons.add(ButtonColor(
            Ui.backgroundColor,
            basicColor,
            disabledCircleBackground,
            disabledCircleStroke,
            R.drawable.img_setting_tab_icon3_angle,
            R.drawable.img_setting_tab_icon3_angle_disabled
        ))
        buttons.add(ButtonColor(
            Ui.backgroundColor,
            basicColor,
            disabledCircleBackground,
            disabledCircleStroke,
            R.drawable.img_setting_tab_icon4_light,
            R.drawable.img_setting_tab_icon4_light_disabled
        ))
    }
}
