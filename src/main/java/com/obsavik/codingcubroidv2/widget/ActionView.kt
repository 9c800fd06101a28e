package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.makeMatrix
import com.obsavik.codingcubroidv2.library.sound
import org.jetbrains.anko.imageView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * One action block: its image, what it writes to which block, and its loop counter. In a
 * StageActivity a touch drags it (beganDrag / moveDrag / endedDrag); removeEvent turns that off.
 */
class ActionView(context: Context) : _ConstraintLayout(context) {

    var name = ""
    var cubroid = ""
    var command = ""

    lateinit var imageView: ImageView
    /**
     * Shown only while the block sits in a workspace slot; tapping it steps 1..5.
     */
    lateinit var counterView: CounterView

    /**
     * Selects the view and its children: the workspace's circle background and any
     * "<image>_selected" drawable show it.
     */
    var isHighlighted: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    val loopCount: Int
        get() = counterView.getLoopCount()

    private val dragListener = View.OnTouchListener { _, event ->
        val stage = context as? StageActivity ?: return@OnTouchListener false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> stage.beganDrag(this)
            MotionEvent.ACTION_MOVE -> {
                // Window coordinates, as beganDrag and the slots use.
                val point = intArrayOf(0, 0)
                getLocationInWindow(point)
                stage.moveDrag(point[0] + event.x.toInt(), point[1] + event.y.toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val action = stage.dragAction
                stage.endedDrag()
                action?.let { it.counterView.isHidden = !stage.codingList.contains(it) }
            }
        }
        true
    }

    init {
        imageView = imageView {
            id = View.generateViewId()
        }

        counterView = ankoView({ CounterView(CounterType.ACTION, it) }, theme = 0) {
            isHidden = true
            onClick {
                sound.toggle()
                increase()
            }
        }

        applyConstraintSet {
            imageView {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    TOP to TOP of PARENT_ID
                )
            }

            counterView {
                connect(
                    RIGHT to RIGHT of imageView,
                    TOP to TOP of imageView
                )
            }
        }

        setOnTouchListener(dragListener)
    }

    /**
     * Takes the action's image, block and command by name. "custom|<hex>" is a saved LED pattern:
     * the matrix's command drawn by makeMatrix, at the size of the other action images.
     */
    fun reload(name: String) {
        this.name = name
        isHighlighted = false

        if (name.startsWith("custom|")) {
            cubroid = dataHelper.matrix
            command = name.removePrefix("custom|")

            val size = ResourcesCompat.getDrawable(resources, R.drawable.img_stage_sound_do, null)?.intrinsicWidth ?: 0
            imageView.layoutParams.width = size
            imageView.layoutParams.height = size
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setImageDrawable(makeMatrix.commandToImage(command))
        } else {
            val action = dataHelper.getAction(name)
            cubroid = action.cubroid
            command = action.command

            imageView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            imageView.setImageDrawable(getStateImage(action.imageName))
        }
        imageView.requestLayout()
    }

    /**
     * One repeat done: counts the loop counter down, refilling it when it runs out.
     */
    fun decreaseCount() {
        counterView.decrease()
    }

    /**
     * Drops the drag handling, for lists where a tap writes the action instead.
     */
    fun removeEvent() {
        setOnTouchListener(null)
    }
}
