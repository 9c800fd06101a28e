/*
 * Builds the delay page of the settings screens on the BaseConfigFragmentUI layout, which receives
 * the localised delay label and the page colour. A 305x44dp slider bound to SliderData.DELAY
 * reports changes to the owning fragment, which is set as its listener. An icon, chosen by the
 * colour, sits to the slider's left. The root from the base is returned once these views are
 * added.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.base.BaseConfigFragmentUI
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.fragment.DelayFragment
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.widget.Slider
import com.obsavik.codingcubroidv2.widget.SliderData
import com.obsavik.codingcubroidv2.widget.slider
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet

/**
 * The delay page: the delay slider with its icon on the left.
 */
class DelayFragmentUI(
    val color: Int
) : BaseConfigFragmentUI<DelayFragment>(R.string.label_delay.locale, color) {

    /**
     * ui.run yields its last expression, which is root, so the base's root is what the fragment
     * inflates.
     */
    override fun createView(ui: AnkoContext<DelayFragment>) = ui.run {
        val root = super.createView(ui) as _ConstraintLayout
        // These lateinit locals let the views be assigned inside root.apply and referenced later
        // in the constraint block.
        lateinit var valueView: Slider
        lateinit var infoView: ImageView

        root.apply {
            valueView = slider(SliderData.DELAY, color) {
                // The assignment compiles only because DelayFragment is of the slider's listener
                // type, so slider changes reach the fragment directly.
                listener = ui.owner
            }.lparams(
                width = dip(305),
                height = dip(44)
            )

            infoView = imageView {
                id = View.generateViewId()
                // Only the exact sky-blue colour picks the setting icon; any other colour falls
                // back to the control-page icon.
                imageResource = if (color == Ui.skyBlueColor) {
                    R.drawable.img_setting_icon1_delay
                } else {
                    R.drawable.img_control_setting_icon1_delay
                }
            }

            applyConstraintSet {
                valueView {
                    // The slider is centred in the root. The 14dp bottom margin shrinks the space
                    // below it, which lifts its centre by 7dp.
                    connect(
                        Side.LEFT to Side.LEFT of PARENT_ID,
                        Side.RIGHT to Side.RIGHT of PARENT_ID,
                        Side.TOP to Side.TOP of PARENT_ID,
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID margin dip(14)
                    )
                }

                infoView {
                    // The icon sits 9dp left of the slider and is centred on the slider's height.
                    connect(
                        Side.RIGHT to Side.LEFT of valueView margin dip(9),
                        Side.TOP to Side.TOP of valueView,
                        Side.BOTTOM to Side.BOTTOM of valueView
                    )
                }
            }
        }

        root
    }
}
