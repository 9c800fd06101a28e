/*
 * Builds the light page of the settings screens on the BaseConfigFragmentUI layout. It adds a
 * threshold slider reporting to the owning fragment, the light sensor's block icon, an info icon
 * chosen by the page colour, and a box that shows the sensor reading. Clicking the sensor icon
 * asks the fragment to open the search screen. The reading box is found through a shared id. The
 * slider is offset to the right so the two icons fit on its left, and the reading box hangs off
 * its right edge.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.base.BaseConfigFragmentUI
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.extension.setCornerRadius
import com.obsavik.codingcubroidv2.fragment.LightFragment
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.Slider
import com.obsavik.codingcubroidv2.widget.SliderData
import com.obsavik.codingcubroidv2.widget.bleView
import com.obsavik.codingcubroidv2.widget.slider
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The light page: the threshold slider with the light sensor's icon on the left and, on the right,
 * the sensor's current value (kSensorValue).
 */
class LightFragmentUI(
    val color: Int
) : BaseConfigFragmentUI<LightFragment>(R.string.label_light.locale, color) {
    /**
     * The id is generated once, when the companion is first used, so every LightFragmentUI
     * instance and the fragment see the same value.
     */
    companion object {
        /**
         * Kept in the companion so LightFragment finds the value label by the same id.
         */
        val kSensorValue = View.generateViewId()
    }

    /**
     * ui.run returns its last expression, the base's root, after the views are added.
     */
    override fun createView(ui: AnkoContext<LightFragment>) = ui.run {
        val root = super.createView(ui) as _ConstraintLayout
        lateinit var valueView: Slider
        lateinit var sensorView: BleView
        lateinit var infoView: ImageView
        lateinit var sensorValueView: TextView

        root.apply {
            valueView = slider(SliderData.LIGHT, color) {
                // The owner must be of the slider's listener type for this to compile, so
                // threshold changes reach LightFragment.
                listener = ui.owner
            }.lparams(
                width = dip(305),
                height = dip(44)
            )

            // The icon stands for dataHelper's light sensor.
            sensorView = bleView(dataHelper.lightSensor) {
                onClick {
                    // The click hands name to the fragment's handleOpenSearchActivity.
                    ui.owner.handleOpenSearchActivity(name)
                }
            }

            infoView = imageView {
                id = View.generateViewId()
                // Only the exact sky-blue colour selects the setting icon; any other colour gets
                // the control-page icon.
                imageResource = if (color == Ui.skyBlueColor) {
                    R.drawable.img_setting_icon4_light
                } else {
                    R.drawable.img_control_setting_icon4_light
                }
            }

            // The box shows "0" until the fragment writes a reading into the view with
            // kSensorValue.
            sensorValueView = textView("0") {
                id = kSensorValue
                gravity = Gravity.CENTER
                textColor = color
                typeface = Ui.typefaceBold
                setCornerRadius(Ui.backgroundColor, dip(3), dip(1), color)
            }.lparams(
                width = dip(58),
                height = dip(44)
            )

            applyConstraintSet {
                valueView {
                    connect(
                        Side.LEFT to Side.LEFT of PARENT_ID margin dip(70.5f),
                        Side.RIGHT to Side.RIGHT of PARENT_ID,
                        Side.TOP to Side.TOP of PARENT_ID,
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID margin dip(14)
                    )
                }

                sensorView {
                    // The sensor icon's bottom is aligned with the slider's bottom rather than
                    // centred on it, 9dp to its left.
                    connect(
                        Side.RIGHT to Side.LEFT of valueView margin dip(9),
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }

                infoView {
                    // The info icon chains off the sensor icon with a 4dp gap and is centred on
                    // the slider's height.
                    connect(
                        Side.RIGHT to Side.LEFT of sensorView margin dip(4),
                        Side.TOP to Side.TOP of valueView,
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }

                sensorValueView {
                    // The reading box sits 8.5dp right of the slider.
                    connect(
                        Side.LEFT to Side.RIGHT of valueView margin dip(8.5f),
                        Side.TOP to Side.TOP of valueView,
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }
            }
        }

        root
    }
}
