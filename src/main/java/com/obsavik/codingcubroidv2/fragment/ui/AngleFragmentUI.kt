/*
 * Builds the angle settings screen on top of the base config layout: an angle slider, two BLE
 * device selectors, an icon, a test button and an enable switch, all positioned by one constraint
 * set. User actions go to the owning AngleFragment. Slider changes reach it through the slider's
 * listener, device taps call handleOpenSearchActivity, the button calls actionAngle and the switch
 * calls handleSwitch. The colour passed in picks between two icon drawables and two switch styles.
 * Every view is created first and only then constrained, because the constraint block refers to
 * each one.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.base.BaseConfigFragmentUI
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.fragment.AngleFragment
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import com.obsavik.codingcubroidv2.widget.Slider
import com.obsavik.codingcubroidv2.widget.SliderData
import com.obsavik.codingcubroidv2.widget.bleView
import com.obsavik.codingcubroidv2.widget.slider
import com.obsavik.codingcubroidv2.widget.testButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class AngleFragmentUI(
    val color: Int
) : BaseConfigFragmentUI<AngleFragment>(R.string.label_angle.locale, color) {
    companion object {
        /**
         * Generated once, when the companion is first initialised, so every instance of this UI
         * gives its switch the same id.
         */
        val kEnableSwitch = View.generateViewId()
    }

    override fun createView(ui: AnkoContext<AngleFragment>) = ui.run {
        // The cast requires the base class to return a _ConstraintLayout; any other root type
        // throws ClassCastException here.
        val root = super.createView(ui) as _ConstraintLayout
        // These are lateinit locals so that applyConstraintSet below can refer to views that are
        // only assigned inside root.apply.
        lateinit var valueView: Slider
        lateinit var testView: SSFlatButton
        lateinit var motorView: BleView
        lateinit var motor2View: BleView
        lateinit var infoView: ImageView
        lateinit var toggleSpaceView: Space
        lateinit var enableSwitch: Switch

        root.apply { 
            valueView = slider(SliderData.ANGLE, color) {
                listener = ui.owner
            }.lparams(
                width = dip(305),
                height = dip(44)
            )

            motorView = bleView(dataHelper.dcMotor) {
                onClick {
                    ui.owner.handleOpenSearchActivity(name)
                }
            }

            motor2View = bleView(dataHelper.dcMotor2) {
                onClick {
                    ui.owner.handleOpenSearchActivity(name)
                }
            }

            infoView = imageView {
                // A generated id is needed because the constraint set connects views by id.
                // Without one, the icon could not be targeted below.
                id = View.generateViewId()
                // Any colour other than skyBlueColor gets the control-screen variant of the icon.
                imageResource = if (color == Ui.skyBlueColor) {
                    R.drawable.img_setting_icon3_angle
                } else {
                    R.drawable.img_control_setting_icon3_angle
                }
            }

            testView = testButton(R.string.btn_angle.locale, Ui.getButtonColor(color)) {
                onClick {
                    ui.owner.actionAngle()
                }
            }.lparams(
                width = dip(58),
                height = dip(56)
            )

            // This invisible space is an anchor. Its bottom sits 48dp above the parent's bottom,
            // and the switch's top is tied to its top.
            toggleSpaceView = space {
                id = View.generateViewId()
            }

            // The switch is styled to match the screen's colour theme
            val switchTheme = if (color == Ui.skyBlueColor) R.style.SwitchSkyBlue else R.style.SwitchViolet
            // The switch is built by hand rather than through a builder, so it can wrap this
            // layout's context in a ContextThemeWrapper that carries the chosen style.
            val switchContext: Context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
            enableSwitch = Switch(ContextThemeWrapper(switchContext, switchTheme)).apply {
                id = kEnableSwitch
                text = R.string.hint_use.locale
                textColor = color
                onCheckedChange { _, isChecked ->
                    ui.owner.handleSwitch(isChecked)
                }
            }
            // Because the switch was constructed manually, it has to be added explicitly.
            // Otherwise it would not be a child of the layout, and its constraints below would
            // have nothing to act on.
            AnkoInternals.addView(this, enableSwitch)

            // The views form a row around the slider. The test button sits 8.5dp to its right. To
            // its left, motor2View ends 9dp before it, motorView ends 3.5dp before motor2View, and
            // the icon ends 4dp before motorView.
            applyConstraintSet {
                valueView {
                    // The slider starts 70.5dp from the parent's left and stretches to the right.
                    // The extra 14dp bottom margin lifts it slightly above vertical centre.
                    connect(
                        Side.LEFT to Side.LEFT of PARENT_ID margin dip(70.5f),
                        Side.RIGHT to Side.RIGHT of PARENT_ID,
                        Side.TOP to Side.TOP of PARENT_ID,
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID margin dip(14)
                    )
                }

                motor2View {
                    connect(
                        Side.RIGHT to Side.LEFT of valueView margin dip(9),
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }

                motorView {
                    connect(
                        Side.RIGHT to Side.LEFT of motor2View margin dip(3.5f),
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }

                infoView {
                    connect(
                        Side.RIGHT to Side.LEFT of motorView margin dip(4),
                        Side.TOP to Side.TOP of valueView,
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }

                testView {
                    connect(
                        Side.LEFT to Side.RIGHT of valueView margin dip(8.5f),
                        Side.TOP to Side.TOP of valueView,
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }

                toggleSpaceView {
                    connect(
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID margin dip(48)
                    )
                }

                // With its top on the space and its bottom on the parent, the switch centres
                // within the bottom 48dp strip. Its right edge sits 10dp inside the test button's
                // right edge.
                enableSwitch {
                    connect(
                        Side.TOP to Side.TOP of toggleSpaceView,
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID,
                        Side.RIGHT to Side.RIGHT of testView margin dip(10)
                    )
                }
            }
        }

        root
    }
}
