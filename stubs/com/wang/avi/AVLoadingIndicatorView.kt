// Stand-in for AVLoadingIndicatorView (com.wang.avi): a plain drawn indicator, only the calls this app makes.
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.View

/** Draws the one indicator the app names, "BallScaleMultipleIndicator": three circles growing from the centre and fading out. */
class AVLoadingIndicatorView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = Color.WHITE

    fun setIndicator(name: String) = invalidate()

    fun setIndicatorColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun show() {
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
    }

    fun hide() {
        animate().cancel()
        visibility = INVISIBLE
    }

    fun smoothToShow() {
        animate().cancel()
        if (visibility != VISIBLE) alpha = 0f
        visibility = VISIBLE
        animate().alpha(1f).duration = 300
    }

    override fun onDraw(canvas: Canvas) {
        val phase = (SystemClock.uptimeMillis() % 1000L) / 1000f
        val radius = minOf(width, height) / 2f
        for (i in 0 until 3) {
            val p = (phase + i / 3f) % 1f
            paint.color = color
            paint.alpha = ((1f - p) * Color.alpha(color)).toInt()
            canvas.drawCircle(width / 2f, height / 2f, radius * p, paint)
        }
        postInvalidateOnAnimation()
    }
}
