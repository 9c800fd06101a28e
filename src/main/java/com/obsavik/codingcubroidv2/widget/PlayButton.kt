/*
 * Lays out the play button and, 8 dp to its right, the repeat button, with the stage counter
 * overlaid on the repeat button. A tap on play sounds the toggle and asks the hosting
 * StageActivity to play or stop; in any other context, the tap only plays the sound. A tap on
 * repeat sounds the toggle and advances the counter.
 */
package com.obsavik.codingcubroidv2.widget

import android.content.Context
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.library.sound
import org.jetbrains.anko.dip
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The stage's play / stop button (selected while playing) and, right of it, the repeat button with
 * the stage counter on it: each tap steps 1..5 and infinite.
 */
class PlayButton(context: Context) : _ConstraintLayout(context) {

    lateinit var btnPlay: SSButton
    lateinit var btnReload: SSButton
    lateinit var counter: CounterView

    init {
        btnPlay = ankoView({ SSButton("img_stage_btn_play", it) }, theme = 0) {
            onClick {
                sound.toggle()
                (context as? StageActivity)?.handlePlayOrStop()
            }
        }

        btnReload = ankoView({ SSButton("img_stage_btn_repeat", it) }, theme = 0) {
            onClick {
                sound.toggle()
                // counter is assigned only further down in init, but this lambda runs on a tap
                // after construction, so the lateinit field is set by then.
                counter.increase()
            }
        }

        // Not clickable, so a tap on it reaches the repeat button underneath.
        counter = ankoView({ CounterView(CounterType.STAGE, it) }, theme = 0) {}

        applyConstraintSet {
            btnPlay {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID
                )
            }

            // Tying both the left and right sides places the repeat button between the play button
            // and the parent's right edge.
            btnReload {
                connect(
                    LEFT to RIGHT of btnPlay margin dip(8),
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID
                )
            }

            // Tying all four sides to btnReload centres the counter on top of the repeat button.
            counter {
                connect(
                    LEFT to LEFT of btnReload,
                    RIGHT to RIGHT of btnReload,
                    TOP to TOP of btnReload,
                    BOTTOM to BOTTOM of btnReload
                )
            }
        }
    }
}
