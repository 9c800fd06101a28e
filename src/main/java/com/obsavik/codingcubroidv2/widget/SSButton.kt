package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.obsavik.codingcubroidv2.extension.getImageId

/**
 * Image button drawn from the drawables named name, "<name>_selected" and "<name>_disabled"; a
 * missing variant falls back to the plain image.
 */
class SSButton(val name: String, context: Context) : AppCompatImageView(context) {
    init {
        id = View.generateViewId()
        setImageDrawable(getStateImage(name))
    }
}

/**
 * State list of the drawable named name: "<name>_disabled" while disabled, "<name>_selected" while
 * selected, where those drawables exist.
 */
fun View.getStateImage(name: String): StateListDrawable {
    val states = StateListDrawable()
    val disabledId = getImageId("${name}_disabled")
    val selectedId = getImageId("${name}_selected")
    val imageId = getImageId(name)

    if (disabledId != 0)
        states.addState(intArrayOf(-android.R.attr.state_enabled), ResourcesCompat.getDrawable(resources, disabledId, null))
    if (selectedId != 0)
        states.addState(intArrayOf(android.R.attr.state_selected), ResourcesCompat.getDrawable(resources, selectedId, null))
    if (imageId != 0)
        states.addState(intArrayOf(), ResourcesCompat.getDrawable(resources, imageId, null))

    return states
}
