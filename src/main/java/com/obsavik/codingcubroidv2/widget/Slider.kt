/*
 * Builds a rounded slider row: a SeekBar on the left and a fixed-width bordered panel holding a
 * text view on the right, both placed with constraint sets. The secondary constructor creates the
 * children, picks sky-blue or violet drawables from basicColor and keeps them in imgThumb and
 * imgProgress, which setEnabled puts back after swapping in the disabled images. The SeekBar works
 * in hundredths of the SliderData range and forwards every progress change to listener. Children
 * carry the shared companion ids, and SECOND_MOTOR uses its own pair of them.
 */
package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewManager
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.res.ResourcesCompat

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.extension.setCornerRadius
import com.obsavik.codingcubroidv2.interface_.SliderListener
import com.obsavik.codingcubroidv2.library.Ui

import org.jetbrains.anko.dip
import org.jetbrains.anko.seekBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint

class Slider(val data: SliderData, context: Context) : _ConstraintLayout(context) {

    /**
     * Receives each progress value, in hundredths of the data range, from the SeekBar change
     * callback; while null, changes are dropped.
     */
    var listener: SliderListener? = null
    /**
     * Enabled-state drawables set in the secondary constructor; setEnabled assigns them back when
     * the view is re-enabled.
     */
    var imgThumb: Drawable? = null
    var imgProgress: Drawable? = null

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Both ids are tried because this slider holds only one of the two SeekBars; the missing
        // one yields null and is skipped.
        intArrayOf(kSeekBar, kSecondSeekBar).forEach {
            (findViewById<View>(it) as? SeekBar)?.let { seekBar ->
                seekBar.isEnabled = enabled
                if (enabled) {
                    seekBar.thumb = imgThumb
                    seekBar.progressDrawable = imgProgress
                } else {
                    // The disabled images replace the themed ones only on the SeekBar; imgThumb
                    // and imgProgress still hold the themed drawables for re-enabling.
                    seekBar.thumb = ResourcesCompat.getDrawable(seekBar.resources, R.drawable.img_thumb_disabled, null)
                    seekBar.progressDrawable = ResourcesCompat.getDrawable(seekBar.resources, R.drawable.img_seekbar_disabled, null)
                }
            }
        }
    }

    companion object {
        /**
         * Generated once per process, so every Slider uses the same ids; a SECOND_MOTOR slider
         * takes the second pair, which keeps its ids apart from another slider's.
         */
        val kSeekBar: Int = View.generateViewId()
        val kTextView: Int = View.generateViewId()
        val kSecondSeekBar: Int = View.generateViewId()
        val kSecondTextView: Int = View.generateViewId()
    }

    constructor(data: SliderData, basicColor: Int, context: Context) : this(data, context) {
        id = View.generateViewId()
        setCornerRadius(Color.parseColor("#DEE7EA"), dip(7))

        val seekBarView = seekBar {
            id = if (data == SliderData.SECOND_MOTOR)
                kSecondSeekBar
            else
                kSeekBar
            // With splitTrack off, the track is drawn continuously under the thumb instead of
            // leaving a gap around it.
            splitTrack = false
            // Scales the float range to integer steps of 0.01: for DELAY, max 3.0 becomes 300 and
            // min 0.1 becomes 10.
            max = (data.max * 100).toInt()

            thumbOffset = dip(1) * -1

            if (basicColor == Ui.skyBlueColor) {
                imgThumb = ResourcesCompat.getDrawable(resources, R.drawable.img_thumb, null)
                imgProgress = ResourcesCompat.getDrawable(resources, R.drawable.img_seekbar_skyblue, null)
            } else {
                imgThumb = ResourcesCompat.getDrawable(resources, R.drawable.img_thumb_violet, null)
                imgProgress = ResourcesCompat.getDrawable(resources, R.drawable.img_seekbar_violet, null)
            }
            thumb = imgThumb
            progressDrawable = imgProgress

            // SeekBar.min exists only from API 28; older devices start at 0 and rely on the clamp
            // in onProgressChanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                min = (data.min * 100).toInt()

            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    seekBar?.let {
                        // Before API 28 SeekBar has no minimum, so the value is clamped here
                        val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) progress else maxOf((data.min * 100).toInt(), progress)
                        // Example on an older device with DELAY: progress 5 is reported as 10,
                        // while progress 150 passes unchanged.
                        listener?.valueChanged(seekBar, value)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            })
        }.lparams(width = matchConstraint, height = wrapContent)

        // Value panel is 44dp wide, and its height stretches between the parent's top and bottom
        // 9dp margins; the text is centred by constraints to all four parent sides.
        val panel = constraintLayout {
            id = View.generateViewId()
            setCornerRadius(Ui.backgroundColor, dip(3), dip(1), basicColor)

            val valueText = textView("1289") {
                id = if (data == SliderData.SECOND_MOTOR)
                    kSecondTextView
                else
                    kTextView
                textColor = basicColor
                typeface = Ui.typefaceBold
            }
            applyConstraintSet {
                valueText {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to TOP of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
            }
        }.lparams(width = dip(44), height = matchConstraint)

        applyConstraintSet {
            // SeekBar fills the space from 9dp inside the left edge up to the panel's left side
            // and is centred vertically.
            seekBarView {
                connect(
                    LEFT to LEFT of PARENT_ID margin dip(9),
                    RIGHT to LEFT of panel,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID
                )
            }
            panel {
                connect(
                    LEFT to RIGHT of seekBarView margin dip(9),
                    RIGHT to RIGHT of PARENT_ID margin dip(9),
                    TOP to TOP of PARENT_ID margin dip(9),
                    BOTTOM to BOTTOM of PARENT_ID margin dip(9)
                )
            }
        }
    }
}

/**
 * Creates the slider through ankoView, which adds it to this ViewManager and then runs init on it.
 */
inline fun ViewManager.slider(data: SliderData, basicColor: Int, init: Slider.() -> Unit): Slider {
    return ankoView({ Slider(data, basicColor, it) }, theme = 0) { init() }
}
