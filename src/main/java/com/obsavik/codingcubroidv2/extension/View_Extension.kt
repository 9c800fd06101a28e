/*
 * Kotlin extensions on View that handle visibility, frame rectangles, finding drawables by name,
 * animated constraint moves, rounded backgrounds and bitmap capture. Each one works on the
 * receiver view alone and keeps no state of its own. remakeLeftTop needs a constraint-layout
 * parent, and only calls its callback when the animation ends.
 */
package com.obsavik.codingcubroidv2.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.transition.ChangeBounds
import android.transition.Scene
import android.transition.Transition
import android.transition.TransitionManager
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.base.MainApplication

import org.jetbrains.anko.constraint.layout._ConstraintLayout

/**
 * Only INVISIBLE reads as hidden, so a GONE view reports false. Setting false always makes the
 * view VISIBLE.
 */
var View.isHidden: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

// Read-only in effect: assigning a frame is ignored
var View.frame: Rect
    get() = Rect(left, top, right, bottom)
    set(value) {}

// Frame in window coordinates; assigning is ignored
var View.glovalFrame: Rect
    get() = computeGlovalFrame()
    set(value) {}

/**
 * Example: if the view is at window position (10, 20) and is 100 by 50, the result is Rect(10, 20,
 * 110, 70).
 */
private fun View.computeGlovalFrame(): Rect {
    val loc = IntArray(2)
    getLocationInWindow(loc)
    return Rect(loc[0], loc[1], loc[0] + width, loc[1] + height)
}

/**
 * Returns 0 if no drawable has that name, as Resources.getIdentifier does. It searches the
 * application context's package, not the view's own context.
 */
fun View.getImageId(name: String): Int {
    return resources.getIdentifier(
        name,
        "drawable",
        MainApplication.applicationContext().getPackageName()
    )
}

/**
 * Pins the view's left and top edges to those of endId, with offsets used as margins. If the
 * parent is not a _ConstraintLayout, it returns at once and completed is not called.
 */
fun View.remakeLeftTop(
    endId: Int, left: Int = 0, top: Int = 0,
    duration: Long, completed: () -> Unit
) {
    var layout = (this.getParent()) as? _ConstraintLayout
    if (layout == null) {
        return
    }
    // The set is cloned from the parent, so only this view's constraints change.
    val set = ConstraintSet()
    set.clone(layout)

    // The right constraint is cleared so that it cannot compete with the new left anchor.
    set.clear(this.id, ConstraintSet.RIGHT)
    set.connect(this.id, ConstraintSet.LEFT, endId, ConstraintSet.LEFT, (left))
    set.connect(this.id, ConstraintSet.TOP, endId, ConstraintSet.TOP, (top))

    // When duration is 0 or less, the constraints are applied at once with no animation, and
    // completed is never called.
    if (duration > 0) {
        val transition = ChangeBounds().apply { setDuration(duration) }
        transition.addListener(object : Transition.TransitionListener {
            // Only the end of the transition triggers completed. A cancelled transition does not
            // call it.
            override fun onTransitionEnd(transiton: Transition) {
                completed()
            }

            override fun onTransitionCancel(p0: Transition) {
            }

            override fun onTransitionPause(p0: Transition) {
            }

            override fun onTransitionResume(p0: Transition) {
            }

            override fun onTransitionStart(p0: Transition) {
            }
        })
        val scene = Scene(layout)
        // go runs before applyTo, so the transition records the current bounds as its start and
        // animates to the constraints applied next.
        TransitionManager.go(scene, transition)
    }
    set.applyTo(layout)
}

fun View.setCornerRadius(
    backgroundColor: Int, radius: Int, strokeWidth: Int = 0, strokeColor: Int = 0
) {
    // The rounded drawable is mutated and a new copy is made, so a change of colour or stroke
    // stays on this view.
    val drawable = resources.getDrawable(R.drawable.rounded, null).mutate()
    setBackground(drawable.constantState?.newDrawable())
    (background as? GradientDrawable)?.let { gradientDrawable ->
        gradientDrawable.setColor(backgroundColor)
        gradientDrawable.cornerRadius = radius.toFloat()
        // A zero stroke width means no stroke is set, so strokeColor is ignored.
        if (strokeWidth > 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor)
        }
    }
}

/**
 * width and height must be above zero, because Bitmap.createBitmap throws on a zero size. Call
 * this after layout.
 */
fun View.getBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // draw returns Unit, so the transparent fill runs only when there is no background.
    background?.draw(canvas) ?: canvas.drawColor(Color.TRANSPARENT)
    draw(canvas)
    return bitmap
}
