package com.obsavik.codingcubroidv2.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.extension.getBitmap

import org.jetbrains.anko.dip

/**
 * Draws an 8x8 LED pattern on the LED card image. The shared instance (makeMatrix) sits in
 * MainActivity's layout so that it has a size when commandToImage draws it to a bitmap.
 */
class MakeMatrix(context: Context) : View(context) {
    private val selected = BooleanArray(64)
    private val base = ResourcesCompat.getDrawable(resources, R.drawable.img_stage_led_make_base, null)
    private val dot = ResourcesCompat.getDrawable(resources, R.drawable.img_stage_led_make_dot, null)
    private val dotDisabled = ResourcesCompat.getDrawable(resources, R.drawable.img_stage_led_make_dot_disabled, null)

    init {
        background = base
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The card image's own size, or 60 dp when it has none
        val width = base?.intrinsicWidth?.takeIf { it > 0 } ?: dip(60)
        val height = base?.intrinsicHeight?.takeIf { it > 0 } ?: dip(60)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The grid is square, centred, with a sixth of the shorter side left as margin
        val side = Math.min(width, height) * 5 / 6
        val cell = side / 8
        val left = (width - cell * 8) / 2
        val top = (height - cell * 8) / 2
        val gap = Math.max(cell / 8, 1)

        for (i in 0 until 64) {
            val drawable = (if (selected[i]) dot else dotDisabled) ?: continue
            val x = left + (i % 8) * cell
            val y = top + (i / 8) * cell
            drawable.setBounds(x + gap, y + gap, x + cell - gap, y + cell - gap)
            drawable.draw(canvas)
        }
    }

    /**
     * Each pair of hex digits holds eight LEDs of a row, lowest bit first, as BooleanArray.toCommand
     * writes them.
     */
    fun setCommand(command: String) {
        selected.fill(false)
        for (n in 0 until Math.min(command.length / 2, 8)) {
            val value = command.substring(n * 2, n * 2 + 2).toInt(16)
            for (bit in 0 until 8) {
                selected[n * 8 + bit] = (value shr bit) and 1 == 1
            }
        }
        invalidate()
    }

    fun commandToImage(command: String): Drawable {
        setCommand(command)
        return BitmapDrawable(resources, getBitmap())
    }
}
