/*
 * Builds the runtime setup screen on top of the base config layout: two motor rows, each with an
 * icon, a device view, a slider and a motor button, plus a forward button, a divider image and an
 * on/off switch. Clicks, switch toggles and slider events all go to the owning RunTimeFragment,
 * which is also set as each slider's listener. Every view is created and added first, then placed
 * by one constraint set applied at the end. Whether color equals Ui.skyBlueColor picks between two
 * variants of the icons, forward-button colors and switch style.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.base.BaseConfigFragmentUI
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.extension.setTintColor
import com.obsavik.codingcubroidv2.fragment.RunTimeFragment
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.ButtonColor
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import com.obsavik.codingcubroidv2.widget.Slider
import com.obsavik.codingcubroidv2.widget.SliderData
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The color passed in tints the divider, the switch text and the sliders, and it sets the motor
 * buttons' colors through Ui.getButtonColor.
 */
class RunTimeFragmentUI (val color: Int) : BaseConfigFragmentUI<RunTimeFragment>(R.string.label_runtime.locale, color) {
    companion object {
        /**
         * Generated once, when the companion is first loaded, so every instance of this UI gives
         * its switch the same id.
         */
        val kEnableSwitch = View.generateViewId()
    }

    override fun createView(ui: AnkoContext<RunTimeFragment>): _ConstraintLayout {
        // The cast assumes the base class builds a _ConstraintLayout; any other layout type throws
        // ClassCastException here.
        val layout = super.createView(ui) as _ConstraintLayout

        ui.apply {
            // The divider drawable is loaded without a theme and tinted with color before it is
            // set on the view.
            val line = layout.imageView{
                id = View.generateViewId()
                val drawable = resources.getDrawable(R.drawable.img_line, null)
                drawable.setTintColor(color)
                setImageDrawable(drawable)
            }

            // Sets layoutParams after addView to replace the default params with a fixed 305 by 44
            // dp size; slider2 below repeats this.
            val slider1 = Slider(SliderData.MOTOR, color, layout.context).apply {
                listener = ui.owner
            }
            layout.addView(slider1)
            slider1.layoutParams = ConstraintLayout.LayoutParams(layout.context.dip(305), layout.context.dip(44))

            val slider2 = Slider(SliderData.SECOND_MOTOR, color, layout.context).apply {
                listener = ui.owner
            }
            layout.addView(slider2)
            slider2.layoutParams = ConstraintLayout.LayoutParams(layout.context.dip(305), layout.context.dip(44))


            // Inside apply, name resolves against this BleView, so the click passes this device
            // view's own name to handleOpenSearchActivity.
            val motor1 = BleView(dataHelper.dcMotor, layout.context).apply {
                onClick {
                    ui.owner.handleOpenSearchActivity(name)
                }
            }
            layout.addView(motor1)

            val motor2 = BleView(dataHelper.dcMotor2, layout.context).apply {
                onClick {
                    ui.owner.handleOpenSearchActivity(name)
                }
            }
            layout.addView(motor2)

            // Both row icons share this drawable: the sky-blue variant when color is
            // Ui.skyBlueColor, the control variant for any other color.
            val img = if (color == Ui.skyBlueColor) {
                R.drawable.img_setting_icon2_runtime
            } else {
                R.drawable.img_control_setting_icon2_runtime
            }

            val icon1 = layout.imageView {
                id = View.generateViewId()
                setImageResource(img)
            }

            val icon2 = layout.imageView {
                id = View.generateViewId()
                setImageResource(img)
            }

            // The motor buttons take their colors from Ui.getButtonColor(color), while the forward
            // button below builds its ButtonColor inline.
            val btnMotor1 = SSFlatButton(R.string.btn_motor1.locale, Ui.getButtonColor(color), layout.context).apply {
                onClick {
                    ui.owner.actionMotor1()
                }
                setTestButton()
            }
            layout.addView(btnMotor1)
            btnMotor1.layoutParams = ConstraintLayout.LayoutParams(layout.context.dip(58), layout.context.dip(56))

            val btnMotor2 = SSFlatButton(R.string.btn_motor2.locale, Ui.getButtonColor(color), layout.context).apply {
                onClick {
                    ui.owner.actionMotor2()
                }
                setTestButton()
            }
            layout.addView(btnMotor2)
            btnMotor2.layoutParams = ConstraintLayout.LayoutParams(layout.context.dip(58), layout.context.dip(56))


            // Background plus deep sky blue for the sky-blue theme, and background plus deep
            // violet for any other color.
            val btnForward = SSFlatButton(
                R.string.btn_forward.locale,
                if (color == Ui.skyBlueColor) ButtonColor(Ui.backgroundColor, Ui.deepSkyBlueColor) else ButtonColor(Ui.backgroundColor, Ui.deepVioletColor)
                , layout.context).apply {
                onClick {
                    ui.owner.actionForward()
                }
                setTestButton()
            }
            layout.addView(btnForward)
            btnForward.layoutParams = ConstraintLayout.LayoutParams(layout.context.dip(67), layout.context.dip(56))


            // An empty spacer used only as an anchor: it sits 48 dp above the parent bottom, and
            // the switch hangs from its top edge.
            val toggleSpaceView = layout.space{
                id = View.generateViewId()
            }

            val switchTheme = if (color == Ui.skyBlueColor) R.style.SwitchSkyBlue else R.style.SwitchViolet
            // The style is applied through a ContextThemeWrapper because a Switch reads its themed
            // colors when it is constructed.
            val switch = Switch(ContextThemeWrapper(layout.context, switchTheme)).apply {
                id = kEnableSwitch
                setText(R.string.hint_use.locale)
                setTextColor(color)
                // The listener fires on every change of the checked state, including calls to
                // setChecked from code, and passes the new state to handleSwitch.
                onCheckedChange { _, checked ->
                    ui.owner.handleSwitch(checked)
                }
            }
            layout.addView(switch)

            // The constraints only resolve for views already added to the layout above.
            layout.applyConstraintSet {
                // Left and right tie to the parent, with a 46.5 dp right margin, and top and
                // bottom tie to the parent, with a 67.5 dp bottom margin, so slider1 sits left of
                // and above center.
                slider1{
                    connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID margin layout.context.dip(46.5f),
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID margin layout.context.dip(67.5f)
                    )
                }

                // Left-aligned with slider1 and 8.75 dp below it, so the second row follows
                // wherever the first row moves.
                slider2{
                    connect(
                            LEFT to LEFT of slider1,
                            TOP to BOTTOM of slider1 margin layout.context.dip(8.75f)
                    )
                }

                // The device view sits 8.5 dp left of its slider, and their bottom edges line up.
                motor1{
                    connect(
                            RIGHT to LEFT of slider1 margin layout.context.dip(8.5f),
                            BOTTOM to BOTTOM of slider1
                    )
                }

                motor2{
                    connect(
                            RIGHT to LEFT of slider2 margin layout.context.dip(8.5f),
                            BOTTOM to BOTTOM of slider2
                    )
                }

                // icon1 is centered on slider1, while icon2 below is centered on motor2; the two
                // rows are anchored differently.
                icon1{
                    connect(
                            RIGHT to LEFT of motor1 margin layout.context.dip(4),
                            TOP to TOP of slider1,
                            BOTTOM to BOTTOM of slider1
                    )
                }

                icon2{
                    connect(
                            RIGHT to LEFT of motor2 margin layout.context.dip(4),
                            TOP to TOP of motor2,
                            BOTTOM to BOTTOM of motor2
                    )
                }

                // Each motor button sits 8.5 dp right of its slider and is centered on it
                // vertically.
                btnMotor1{
                    connect(
                            LEFT to RIGHT of slider1 margin layout.context.dip(8.5f),
                            TOP to TOP of slider1,
                            BOTTOM to BOTTOM of slider1
                    )
                }

                btnMotor2{
                    connect(
                            LEFT to RIGHT of slider2 margin layout.context.dip(8.5f),
                            TOP to TOP of slider2,
                            BOTTOM to BOTTOM of slider2
                    )
                }

                // Its top ties to btnMotor1 and its bottom to btnMotor2, so the forward button is
                // centered across both rows.
                btnForward{
                    connect(
                        LEFT to RIGHT of btnMotor1 margin layout.context.dip(8.5f),
                        TOP to TOP of btnMotor1,
                        BOTTOM to BOTTOM of btnMotor2
                    )
                }

                // The divider's right edge touches the forward button's left edge, and it is
                // centered on the button vertically.
                line{
                    connect(
                        RIGHT to LEFT of btnForward,
                        TOP to TOP of btnForward,
                        BOTTOM to BOTTOM of btnForward
                    )
                }

                toggleSpaceView{
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID margin layout.context.dip(48)
                    )
                }

                // The switch is centered vertically between the spacer's top and the parent
                // bottom, and its right edge ends 20 dp left of btnForward's right edge.
                switch{
                    connect(
                        TOP to TOP of toggleSpaceView,
                        BOTTOM to BOTTOM of PARENT_ID,
                        RIGHT to RIGHT of btnForward margin layout.context.dip(20)
                    )
                }
            }
        }
        // Returns the same base layout, now holding all the views and constraints added above.
        return layout
    }
}
