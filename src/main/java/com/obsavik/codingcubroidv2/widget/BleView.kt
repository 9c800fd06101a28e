/*
 * Builds a constraint-layout widget for a named BLE device that stacks an image and a loading
 * indicator, both centered in the parent. The init block gets an image resource name for the name
 * from dataHelper and derives an enabled and a "_disabled" variant from it. The image starts on
 * the disabled variant. Setting isConnect swaps in the matching variant and hides the indicator,
 * and showIndicator shows or hides the indicator in between.
 */
package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.extension.resourceId
import com.obsavik.codingcubroidv2.library.DataHelper
import com.obsavik.codingcubroidv2.library.dataHelper
import com.wang.avi.AVLoadingIndicatorView
import kotlin.properties.Delegates
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet

class BleView(val name: String, context: Context) : _ConstraintLayout(context) {

    lateinit var imageView: ImageView
    lateinit var progressBar: AVLoadingIndicatorView

    var resourceId = 0
    var disabledResourceId = 0

    /**
     * The observer runs after every assignment, even an unchanged one, and touches imageView and
     * progressBar, so it relies on init having created both.
     */
    var isConnect by Delegates.observable<Boolean>(false) { _, _, new ->
        imageView.setImageResource(
            if (new)
                resourceId
            else
                disabledResourceId
        )

        // Any change of connection state ends a pending indicator.
        progressBar.hide()
    }

    init {
        id = View.generateViewId()

        val resourceName = dataHelper.getBleImage(name)
        resourceId = resourceName.resourceId
        // The disabled drawable is found by appending _disabled to the base resource name, so both
        // resources must exist under that naming.
        disabledResourceId = "${resourceName}_disabled".resourceId

        imageView = imageView {
            id = View.generateViewId()
            setImageResource(disabledResourceId)

        }

        // The indicator is 30dp square, tinted with the device's signature color, and starts
        // hidden.
        progressBar = customView<AVLoadingIndicatorView> {
            id = View.generateViewId()
            setIndicator("BallScaleMultipleIndicator")
            setIndicatorColor(dataHelper.getSignatureColor(name))
            hide()
        }.lparams(dip(30), dip(30))

        // Center both the image and the indicator inside the parent
        applyConstraintSet {

            imageView {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID
                )
            }

            progressBar {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID
                )
            }
        }
    }

    fun showIndicator(show: Boolean) {
        if (show)
            progressBar.smoothToShow()
        else
            progressBar.hide()
    }
}

/**
 * Anko DSL entry point, so a BleView can be declared inside other Anko layouts with its device
 * name.
 */
inline fun ViewManager.bleView(name: String, init: BleView.() -> Unit) = ankoView({ BleView(name, it) }, 0, init)
