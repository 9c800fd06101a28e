/*
 * Builds a white card with rounded corners and 16 dp padding. The block image sits on its left,
 * and a column of title and body text sits on its right, followed by a bubble and a warning when
 * the Introduction supplies them. Every text uses the colour passed in, except the warning, which
 * takes the red button's background colour. Each child gets a generated id before
 * applyConstraintSet runs, because the constraints refer to views by id. The optional views are
 * chained through lastView, so when there is no bubble the warning hangs straight under the body.
 */
package com.obsavik.codingcubroidv2.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.extension.setCornerRadius
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.model.Introduction
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.padding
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
import org.jetbrains.anko.constraint.layout.matchConstraint

/**
 * White rounded card of one block: its image on the left; its title, text and, where given, the
 * bubble and the warning on the right, one under the other.
 */
class BlockIntroductionView(val data: Introduction, color: Int, context: Context) : _ConstraintLayout(context) {

    init {
        // The card's own id lets a parent ConstraintLayout place it.
        id = View.generateViewId()
        setCornerRadius(Color.WHITE, dip(13.5f))
        padding = dip(16)

        // The image needs an id here because the title's left edge is constrained to its right
        // edge.
        val imageView = imageView {
            id = View.generateViewId()
            imageResource = data.image
        }

        // With width matchConstraint, the title fills the space between the image's right edge and
        // the parent's right edge, so long text wraps instead of overflowing the card.
        val titleView = textView {
            id = View.generateViewId()
            text = data.title
            textColor = color
            textSize = Ui.titleFontSize
            typeface = Ui.typefaceBold
        }.lparams(width = matchConstraint, height = wrapContent)

        val bodyView = textView {
            id = View.generateViewId()
            text = data.text
            textColor = color
            textSize = Ui.textFontSize
            typeface = Ui.typefaceRegular
        }.lparams(width = matchConstraint, height = wrapContent)

        // Each optional text hangs under the last view shown.
        var lastView: TextView = bodyView

        // The bubble is created only when textBubble is non-null; otherwise bubbleView stays null
        // and is skipped below.
        val bubbleView = data.textBubble?.let { bubble ->
            textView {
                id = View.generateViewId()
                text = bubble
                textColor = color
                textSize = Ui.bubbleFontSize
                typeface = Ui.typefaceRegular
                // The bubble's 8 dp padding keeps its text clear of the edge of the rounded
                // background set here.
                setCornerRadius(Ui.backgroundColor, dip(7), dip(1), color)
                padding = dip(8)
            }.lparams(width = matchConstraint, height = wrapContent)
        }

        // The warning is added only when textWarning is non-null.
        val warningView = data.textWarning?.let { warning ->
            textView {
                id = View.generateViewId()
                text = warning
                // Red stands out from the card colour shared by the other texts.
                textColor = Ui.buttonRed.backgroundColor
                textSize = Ui.bubbleFontSize
                typeface = Ui.typefaceBold
            }.lparams(width = matchConstraint, height = wrapContent)
        }

        // Vertically, the title starts at the parent's top and each later text sits 8 dp under the
        // one before it; horizontally, every text shares the title's left edge.
        applyConstraintSet {
            // Tying the image to both the top and the bottom centres it vertically when the text
            // column is taller than the image.
            imageView {
                connect(
                    LEFT to LEFT of PARENT_ID,
                    TOP to TOP of PARENT_ID,
                    BOTTOM to BOTTOM of PARENT_ID
                )
            }

            titleView {
                connect(
                    LEFT to RIGHT of imageView margin dip(16),
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to TOP of PARENT_ID
                )
            }

            bodyView {
                connect(
                    LEFT to LEFT of titleView,
                    RIGHT to RIGHT of PARENT_ID,
                    TOP to BOTTOM of titleView margin dip(8)
                )
            }

            bubbleView?.let {
                it {
                    connect(
                        LEFT to LEFT of titleView,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of lastView margin dip(8)
                    )
                }
                // This makes the warning attach under the bubble; with no bubble, lastView stays
                // bodyView and the warning sits under the body.
                lastView = it
            }

            warningView?.let {
                it {
                    connect(
                        LEFT to LEFT of titleView,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of lastView margin dip(8)
                    )
                }
            }
        }
    }
}

/**
 * Anko builder: adds a BlockIntroductionView with data and textColor to this parent and runs init
 * on it, with theme 0 meaning no theme override.
 */
inline fun ViewManager.introductionView(data: Introduction, textColor: Int, init: BlockIntroductionView.() -> Unit) = ankoView({ BlockIntroductionView(data, textColor, it) }, 0, init)
