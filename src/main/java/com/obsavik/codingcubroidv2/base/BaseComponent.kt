/*
 * Builds an Anko view tree whose root is a full-size constraint layout with a coloured navigation
 * bar along the top. The bar holds a centred title and a left icon, which is either a home button
 * that finishes the owning activity or a static logo. createView must run first, because it
 * assigns navigationBar, which prepareNavigationButton then fills. That second call adds
 * right-aligned buttons, and each one hands an activity class to the owner's
 * handleNavigationButton.
 */
package com.obsavik.codingcubroidv2.base

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ConfigActivity
import com.obsavik.codingcubroidv2.activity.ConnectedActivity
import com.obsavik.codingcubroidv2.activity.GroupActivity
import com.obsavik.codingcubroidv2.activity.InfomationActivity
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.Utility
import com.obsavik.codingcubroidv2.library.sound
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * T is the Anko owner type. title supplies the bar's text and decides between home button and
 * logo, and _basicColor paints the bar and picks the icon artwork.
 */
abstract class BaseComponent<T>(
    val title: Title,
    val _basicColor: Int,
) : AnkoComponent<T> {

    companion object {
        /**
         * These ids are generated once, when the companion is first used, so every instance and
         * subclass puts the same ids on its logo, title, bar and root.
         */
        val kLogo = View.generateViewId()
        val kTitle = View.generateViewId()
        val kNavigation = View.generateViewId()
        val kContainer = View.generateViewId()
    }

    /**
     * Assigned only inside prepareNavigationBar, so reading it before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigationBar: ConstraintLayout

    override fun createView(ui: AnkoContext<T>): ConstraintLayout = with(ui) {
        constraintLayout {
            id = kContainer
            backgroundColor = Ui.backgroundColor

            // Passing this adds the bar as a child of the root layout being built.
            prepareNavigationBar(ui, this)
        }
    }

    fun prepareNavigationBar(ui: AnkoContext<T>, container: _ConstraintLayout) {
        with(container) {
            navigationBar = constraintLayout {
                id = kNavigation
                layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(52))
                backgroundColor = _basicColor

                val titleTextView = textView {
                    id = kTitle
                    text = title.text
                    textColor = Ui.backgroundColor
                    textSize = Ui.titleFontSize
                    typeface = Ui.typefaceLight
                }

                // When _basicColor equals Ui.skyBlueColor the plain home or logo image is used,
                // and any other colour selects the "go" variant.
                val leftIcon = if (title.useHomeButton) {
                    val imageResId = if (_basicColor == Ui.skyBlueColor) R.drawable.img_top_btn_home else R.drawable.img_top_btn_home_go
                    imageView {
                        // A fresh id is needed because the constraint set below attaches its rules
                        // to views by id.
                        id = View.generateViewId()
                        // If the owner is not a BaseActivity, the safe cast yields null and the
                        // click does nothing. Otherwise the sound is toggled before the activity
                        // finishes.
                        onClick {
                            (ui.owner as? BaseActivity)?.apply {
                                sound.toggle()
                                finish()
                            }
                        }
                        imageResource = imageResId
                    }
                } else {
                    val imageResId = if (_basicColor == Ui.skyBlueColor) R.drawable.img_top_logo else R.drawable.img_top_go_logo
                    imageView {
                        id = kLogo
                        imageResource = imageResId
                    }
                }

                // The icon sits 18 dp from the left edge and is centred vertically. The title is
                // pinned to all four sides, which centres it in the 52 dp bar.
                applyConstraintSet {
                    leftIcon {
                        connect(
                            LEFT to LEFT of PARENT_ID margin dip(18),
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID,
                        )
                    }

                    titleTextView {
                        connect(
                            LEFT to LEFT of PARENT_ID,
                            RIGHT to RIGHT of PARENT_ID,
                            TOP to TOP of PARENT_ID,
                            BOTTOM to BOTTOM of PARENT_ID,
                        )
                    }
                }
            }
        }
    }

    /**
     * Needs navigationBar to be set, so it must be called after createView. A MainActivity owner
     * gets four buttons, and any other owner gets three: settings, connect and group.
     */
    fun prepareNavigationButton(owner: NavigationActivity) {

        val imageViews = arrayListOf<ImageView>()

        val imageIds = arrayListOf(
            R.drawable.img_top_btn_info,
            R.drawable.img_top_btn_setting,
            R.drawable.img_top_btn_connect,
            R.drawable.img_top_btn_group,
        ).also {
            // Must drop the same first entry as activityClasses below, otherwise every button would
            // open the activity of its neighbour; only MainActivity shows the info button.
            if (owner !is MainActivity) {
                it.removeFirst()
            }
        }

        val activityClasses = arrayListOf(
            InfomationActivity::class.java,
            ConfigActivity::class.java,
            ConnectedActivity::class.java,
            GroupActivity::class.java,
        ).also {
            if (owner !is MainActivity) {
                it.removeFirst()
            }
        }

        navigationBar.apply {
            // Worked example for a non-main owner: settings is added first and sits 18 dp from the
            // right edge. Connect goes 9 dp to its left and group is leftmost, so the on-screen
            // order reverses the list order.
            imageIds.forEach { id ->
                imageView {
                    this.id = View.generateViewId()
                    onClick {
                        // The index is looked up when clicked: imageViews holds the buttons in
                        // creation order, so position i maps to activityClasses[i], which stays in
                        // step with imageIds[i].
                        owner.handleNavigationButton(activityClasses[imageViews.indexOf(this@imageView)])
                    }
                    imageResource = id
                }.also {
                    applyConstraintSet {
                        it {
                            connect(
                                TOP to TOP of PARENT_ID,
                                BOTTOM to BOTTOM of PARENT_ID,
                            )
                            // Buttons are laid out right to left: each one sits left of the previously added one
                            val lastView = imageViews.lastOrNull()
                            if (lastView != null) {
                                connect(RIGHT to LEFT of lastView margin dip(9))
                            } else {
                                connect(RIGHT to RIGHT of PARENT_ID margin dip(18))
                            }
                        }
                    }

                    // Adding the view only after its constraints are applied keeps lastOrNull
                    // pointing at the previous button while the current one is positioned.
                    imageViews.add(it)
                }
            }
        }
    }

    /**
     * Forwards to Utility.debug unchanged.
     */
    fun debug(message: String) {
        Utility.debug(message)
    }
}
