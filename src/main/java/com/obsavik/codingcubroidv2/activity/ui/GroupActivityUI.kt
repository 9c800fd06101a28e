/*
 * Builds the group screen on the base component's layout. A fixed 460x250dp white card is drawn as
 * a plain view, and the label, number field and two buttons are siblings constrained to the card's
 * edges rather than children of it. Because the card is added first, the later views draw above
 * it. The field holds the activity's kEditText id so the activity can read the entered number when
 * OK calls handleOK. The second button calls handleLink.
 */
package com.obsavik.codingcubroidv2.activity.ui

import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.GroupActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.Title
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.extension.setCornerRadius
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * A white card under the navigation bar with the group number field, OK and the firmware app link.
 */
class GroupActivityUI(val basicColor: Int) : BaseComponent<GroupActivity>(Title.GROUP, basicColor) {
    override fun createView(ui: AnkoContext<GroupActivity>): _ConstraintLayout {
        // The cast relies on the base createView returning an Anko constraint layout, which also
        // supplies navigationBar.
        return (super.createView(ui) as _ConstraintLayout).apply {
            val activity = ui.owner

            val background = view {
                id = View.generateViewId()
                // The card is drawn as a rounded shape with a 13.5dp corner radius, rather than as
                // a container that holds the other views.
                setCornerRadius(Color.WHITE, dip(13.5f))
            }.lparams(width = dip(460), height = dip(250))

            val label = textView {
                id = View.generateViewId()
                text = R.string.label_group.locale
                // The label takes the screen's basic colour, so it matches the navigation bar
                // passed to the base component.
                textColor = basicColor
                textSize = Ui.textFontSize
                typeface = Ui.typefaceRegular
            }

            // Shows the stored group; 0 means blocks of any group are accepted.
            val editText = customView<EditText> {
                id = activity.kEditText
                // Only the keyboard is limited to digits. The field can still be left empty, and
                // any digit string can be entered.
                inputType = InputType.TYPE_CLASS_NUMBER
                gravity = Gravity.CENTER
                textSize = Ui.titleFontSize
                typeface = Ui.typefaceRegular
                // The stored value is shown as its decimal string, so a stored 3 appears as "3".
                setText(AppPreference.group.toString())
            }.lparams(width = dip(240), height = wrapContent)

            val center = space {
                id = View.generateViewId()
            }

            val okButton = ankoView({ ctx ->
                SSFlatButton(R.string.action_confirm.locale, Ui.getButtonColor(basicColor), ctx)
            }, theme = 0) {
                onClick {
                    activity.handleOK()
                }

                cornerRadius = defaultRadius
            }

            val linkButton = ankoView({ ctx ->
                SSFlatButton(R.string.btn_link.locale, Ui.buttonGray, ctx)
            }, theme = 0) {
                onClick {
                    activity.handleLink()
                }

                cornerRadius = defaultRadius
            }

            applyConstraintSet {
                // The card is centred horizontally, and vertically in the area below the
                // navigation bar, so it does not overlap the bar.
                background {
                    connect(
                        LEFT to LEFT of PARENT_ID,
                        RIGHT to RIGHT of PARENT_ID,
                        TOP to BOTTOM of navigationBar,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }

                label {
                    // The label is centred across the card's width, 30dp below the card's top
                    // edge.
                    connect(
                        LEFT to LEFT of background,
                        RIGHT to RIGHT of background,
                        TOP to TOP of background margin dip(30)
                    )
                }

                editText {
                    // The 240dp field is centred under the label with a 16dp gap.
                    connect(
                        LEFT to LEFT of background,
                        RIGHT to RIGHT of background,
                        TOP to BOTTOM of label margin dip(16)
                    )
                }

                // An empty anchor on the card's centre line, 30dp above its bottom edge; the two
                // buttons sit 8dp either side of it.
                center {
                    connect(
                        LEFT to LEFT of background,
                        RIGHT to RIGHT of background,
                        BOTTOM to BOTTOM of background margin dip(30)
                    )
                }

                okButton {
                    // OK's right edge sits 8dp left of the anchor, so OK lies left of centre, 30dp
                    // above the card's bottom edge.
                    connect(
                        RIGHT to LEFT of center margin dip(8),
                        BOTTOM to BOTTOM of center
                    )
                }

                linkButton {
                    // The link button mirrors OK on the right side of the anchor.
                    connect(
                        LEFT to RIGHT of center margin dip(8),
                        BOTTOM to BOTTOM of center
                    )
                }
            }
        }
    }
}
