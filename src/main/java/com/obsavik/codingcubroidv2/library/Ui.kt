/*
 * Holds the app's shared look: font sizes, colors, typefaces and ButtonColor pairs, plus helpers
 * that pick a button style and load a tinted drawable. Every value is built once, when the object
 * is first used, and the colors are parsed from hex strings.
 */
package com.obsavik.codingcubroidv2.library

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import com.obsavik.codingcubroidv2.base.MainApplication
import com.obsavik.codingcubroidv2.model.ButtonColor

object Ui {
    val titleFontSize = 20f
    val buttonFontSize = 16f
    val textFontSize = 15f
    val tabFontSize = 12f
    val nameFontSize = 11f
    val bubbleFontSize = 10f
    val searchFontSize = 9f

    val backgroundColor = Color.parseColor("#EDFCFF")
    val skyBlueColor = Color.parseColor("#34BEEB")
    val deepSkyBlueColor = Color.parseColor("#2eabd3")
    val violetColor = Color.parseColor("#9175d3")
    val deepVioletColor = Color.parseColor("#8269bd")
    val darkSkyBlueColor = Color.parseColor("#009FD2")

    val typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL)
    val typefaceRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    val typefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

    val buttonWhite = ButtonColor(darkSkyBlueColor, backgroundColor)
    val buttonDarkSkyBlue = ButtonColor(backgroundColor, darkSkyBlueColor)
    val buttonGreen = ButtonColor(darkSkyBlueColor, Color.parseColor("#ffde50"))
    val buttonSkyBlue = ButtonColor(backgroundColor, skyBlueColor)
    val buttonViolet = ButtonColor(backgroundColor, violetColor)
    val buttonGray = ButtonColor(backgroundColor, Color.parseColor("#c8c8c8"))
    val buttonDarkBrown = ButtonColor(backgroundColor, Color.parseColor("#4c515a"))
    val buttonRed = ButtonColor(backgroundColor, Color.parseColor("#e44149"))

    /**
     * Only skyBlueColor maps to buttonSkyBlue. Any other value, including deepSkyBlueColor, falls
     * back to buttonViolet.
     */
    fun getButtonColor(color: Int) : ButtonColor {
        return when (color) {
            skyBlueColor -> buttonSkyBlue
            else -> buttonViolet
        }
    }

    fun getTempleteDrawable(resourceId: Int, tintColor: Int) : Drawable {
        // A resource that cannot be loaded yields a transparent drawable instead of null, so
        // callers always get a Drawable.
        val drawable = AppCompatResources.getDrawable(MainApplication.applicationContext(), resourceId)
            ?: return ColorDrawable(Color.TRANSPARENT)
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        val wrapDrawable = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapDrawable, tintColor)

        return wrapDrawable
    }
}
