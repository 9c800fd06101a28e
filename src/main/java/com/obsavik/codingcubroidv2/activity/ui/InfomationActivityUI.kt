/*
 * Builds the information screen on top of the base component's layout. It adds a toggle button to
 * the navigation bar and two panels that fill the same area below that bar: a paged manual with
 * dot tabs, and a scrolling list of block introductions that starts hidden. Clicking the button
 * flips which panel is hidden and swaps the button label and the bar title between the two screen
 * names. The panels are found again through the two generated ids, so the button only works once
 * both panels have been built.
 */
package com.obsavik.codingcubroidv2.activity.ui

import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.google.android.material.tabs.TabLayout
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.InfomationActivity
import com.obsavik.codingcubroidv2.adapter.TutorialAdapter
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.model.Introduction
import com.obsavik.codingcubroidv2.widget.BlockIntroductionView
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.space
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.viewPager

class InfomationActivityUI(val basicColor: Int) : BaseComponent<InfomationActivity>(Title.INFOMATION, basicColor) {

    /**
     * The ids are generated once per UI instance and shared between the panel builders and the
     * button click, which finds the panels by them.
     */
    internal val kCubroidContainer = View.generateViewId()
    internal val kManual = View.generateViewId()

    override fun createView(ui: AnkoContext<InfomationActivity>): _ConstraintLayout {
        // The base layout must already contain the navigation bar, because the button and both
        // panels are constrained against it; the cast fails if the base returns any other layout
        // type.
        val layout = super.createView(ui) as _ConstraintLayout

        // The manual is added before the introduction panel, so both sit in the same region and
        // the click toggles which one is hidden.
        prepareButton(ui.owner)
        prepareInfomation(layout, ui.owner)
        prepareBlockIntroduction(layout)
        return layout
    }

    fun prepareInfomation(container: _ConstraintLayout, activity: InfomationActivity) {
        container.apply {
            val manual = constraintLayout {
                id = kManual

                val pager = viewPager {
                    id = View.generateViewId()
                    // The pager's page count comes from the adapter, and the tabs below mirror
                    // those pages.
                    adapter = TutorialAdapter(activity.supportFragmentManager, basicColor)
                }.lparams(
                    width = matchConstraint,
                    height = matchConstraint
                )

                val tabs = customView<TabLayout> {
                    id = View.generateViewId()
                    setBackgroundColor(Color.TRANSPARENT)
                    setSelectedTabIndicatorColor(Color.TRANSPARENT)
                    setupWithViewPager(pager)
                    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab?) {}

                        override fun onTabUnselected(tab: TabLayout.Tab?) {}

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            // A null tab returns early and leaves the pager on its current page.
                            val position = tab?.position ?: return
                            pager.currentItem = position

                            this@constraintLayout.requestLayout()
                        }
                    })
                    // Walks the tabs backwards so that the first tab is the one left selected
                    for (n in 3 downTo 0) {
                        // getTabAt returns null for indices beyond the tab count, so fewer than
                        // four pages just skip the missing indices. Any tab past index 3 keeps its
                        // default look. Each handled tab gets an 8dp dot view with the selector
                        // drawable, and selecting it drives the listener above. The last pass
                        // selects tab 0, which moves the pager to page 0.
                        getTabAt(n)?.let { tab ->
                            getTabAt(n)?.customView = AnkoContext.create(context, this@InfomationActivityUI).view { setBackgroundResource(R.drawable.selector_tab_dot) }
                                .lparams(width = dip(8), height = dip(8))
                            tab.select()
                        }
                    }
                }.lparams(
                    width = matchConstraint,
                    height = wrapContent
                )

                // The pager fills the manual container and the tabs are pinned only to the bottom,
                // so the transparent dot strip sits over the lower edge of the pages.
                applyConstraintSet {
                    pager {
                        connect(
                            ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID,
                            ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID,
                            ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of PARENT_ID,
                            ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID
                        )
                    }
                    tabs {
                        connect(
                            ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID,
                            ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID,
                            ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID
                        )
                    }
                }
            }.lparams(width = matchConstraint, height = matchConstraint)

            // The manual spans from the navigation bar's bottom edge to the parent's bottom.
            applyConstraintSet {
                manual {
                    connect(
                        ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID,
                        ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID,
                        ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.BOTTOM of navigationBar,
                        ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }

    fun prepareBlockIntroduction(container: _ConstraintLayout) {
        // There are six entries in display order. Only some carry a bubble text and only the DC
        // motor entry carries a warning. Every string is resolved once, here, when the view is
        // built.
        val cubroidIntroduction = arrayListOf(
            Introduction(
                image = R.drawable.img_cubroid_master,
                title = R.string.guide_block_master_title.locale,
                text = R.string.guide_block_master_body.locale
            ),
            Introduction(
                image = R.drawable.img_cubroid_matrix,
                title = R.string.guide_block_led_title.locale,
                text = R.string.guide_block_led_body.locale,
                textBubble = R.string.guide_block_led_bubble.locale
            ),
            Introduction(
                image = R.drawable.img_cubroid_proximity,
                title = R.string.guide_block_proximity_title.locale,
                text = R.string.guide_block_proximity_body.locale,
                textBubble = R.string.guide_block_proximity_bubble.locale
            ),
            Introduction(
                image = R.drawable.img_cubroid_dcmotor,
                title = R.string.guide_block_dcmotor_title.locale,
                text = R.string.guide_block_dcmotor_body.locale,
                textBubble = null,
                textWarning = R.string.guide_block_dcmotor_warning.locale
            ),
            Introduction(
                image = R.drawable.img_cubroid_sound,
                title = R.string.guide_block_sound_title.locale,
                text = R.string.guide_block_sound_body.locale
            ),
            Introduction(
                image = R.drawable.img_cubroid_touch,
                title = R.string.guide_block_light_title.locale,
                text = R.string.guide_block_light_body.locale,
                textBubble = R.string.guide_block_light_bubble.locale
            )
        )

        // Holds the introduction views already placed, so each new one can be chained under the
        // one before it.
        val blockIntroductionViewList: ArrayList<BlockIntroductionView> = arrayListOf()
        container.apply {
            val containerCubroid = constraintLayout {
                id = kCubroidContainer
                // Starts hidden so the manual is what shows first. The button click clears this
                // flag and hides the manual instead.
                isHidden = true

                val scroll = scrollView {
                    id = View.generateViewId()

                    constraintLayout {
                        id = View.generateViewId()

                        cubroidIntroduction.forEach { introduction ->
                            val viewGroup = ankoView({ BlockIntroductionView(introduction, basicColor, it) }, theme = 0) {
                            }.lparams(width = matchConstraint, height = wrapContent)

                            // Example: the first view has no predecessor, so its top is 32dp below
                            // the parent top. The second view's top is 40dp below the first view's
                            // bottom, and so on. Every view keeps a 32dp left margin and a 64dp
                            // right margin.
                            applyConstraintSet {
                                viewGroup {
                                    connect(
                                        ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID margin dip(32),
                                        ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID margin dip(64)
                                    )
                                    blockIntroductionViewList.lastOrNull()?.let {
                                        connect(ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.BOTTOM of it margin dip(40))
                                    } ?: run {
                                        connect(ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of PARENT_ID margin dip(32))
                                    }
                                }
                            }
                            // The view is added only after it is constrained, so lastOrNull above
                            // still refers to the previous view.
                            blockIntroductionViewList.add(viewGroup)
                        }

                        // A trailing space is chained 32dp below the last introduction. With an
                        // empty list, no constraint is applied to it.
                        val anchor = space {
                            id = View.generateViewId()
                        }
                        applyConstraintSet {
                            blockIntroductionViewList.lastOrNull()?.let {
                                anchor {
                                    connect(ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.BOTTOM of it margin dip(32))
                                }
                            }
                        }
                    }.lparams(width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.MATCH_PARENT)
                }.lparams(
                    width = matchConstraint,
                    height = matchConstraint
                )

                // The scroll view fills the introduction container, so only the inner list
                // scrolls.
                applyConstraintSet {
                    scroll {
                        connect(
                            ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID,
                            ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID,
                            ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of PARENT_ID,
                            ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID
                        )
                    }
                }
            }.lparams(width = matchConstraint, height = matchConstraint)

            // The constraints match the manual's exactly, so the two panels overlap and only their
            // hidden flags decide which one is visible.
            applyConstraintSet {
                containerCubroid {
                    connect(
                        ConstraintSetBuilder.Side.LEFT to ConstraintSetBuilder.Side.LEFT of PARENT_ID,
                        ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID,
                        ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.BOTTOM of navigationBar,
                        ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }

    /**
     * The button label always names the panel that is not showing. Unselected, it reads the
     * block-introduction title. Selected, it reads the information title and the bar title shows
     * the block-introduction title.
     */
    fun prepareButton(owner: InfomationActivity) {
        navigationBar.apply {
            val unselected = R.string.title_block_introduction.locale
            val uiButton = Ui.buttonWhite

            // The outlined-button theme wrapper gives the flat button its base style before the
            // typeface and border are applied.
            val button = ankoView({
                SSFlatButton(
                    unselected,
                    uiButton,
                    ContextThemeWrapper(it, R.style.Widget_MaterialComponents_Button_OutlinedButton)
                )
            }, theme = 0) {
                typeface = Ui.typefaceRegular
                onClick {
                    sound.toggle()
                    // Example: the first click sets selected to true. The label becomes the
                    // information title, the bar title becomes the block-introduction title, the
                    // manual is hidden and the introduction list is shown. A second click reverses
                    // all of this.
                    isSelected = !isSelected
                    text = if (isSelected) {
                        R.string.title_infomation.locale
                    } else {
                        R.string.title_block_introduction.locale
                    }
                    (this@apply.findViewById<View>(BaseComponent.kTitle) as? TextView)?.let {
                        it.text = if (isSelected) {
                            R.string.title_block_introduction.locale
                        } else {
                            R.string.title_infomation.locale
                        }
                    }

                    // These lookups go through the activity's view tree, so they rely on both
                    // panels having been built by createView before any click.
                    owner.find<View>(kManual).isHidden = isSelected
                    owner.find<View>(kCubroidContainer).isHidden = !isSelected
                }

                // The border takes the button's own background colour.
                setBorder(uiButton.backgroundColor)
            }

            // The button is pinned 18dp from the bar's right edge. Its top and bottom constraints
            // centre it vertically in the bar.
            applyConstraintSet {
                button {
                    connect(
                        ConstraintSetBuilder.Side.RIGHT to ConstraintSetBuilder.Side.RIGHT of PARENT_ID margin dip(18),
                        ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP of PARENT_ID,
                        ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM of PARENT_ID
                    )
                }
            }
        }
    }
}
