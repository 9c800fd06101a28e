/*
 * Hosts a two-page ViewPager under a navigation bar whose colour, logo and title follow the
 * current page. onCreate builds the layout, and prepare() then looks up the views by generated ids
 * and registers the activity as the Bluetooth helper's control listener. When pairing status
 * changes, a WM_COMMON message is posted, and processMessage asks each MainGoFragment to reload
 * its BLE state. setPage changes the page, animates the bar between the two colours and fades the
 * logo and title; returning to page 0 also stops playback work inside each MainGoFragment.
 */
package com.obsavik.codingcubroidv2.activity

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ui.MainActivityUI
import com.obsavik.codingcubroidv2.adapter.MainViewPagerAdapter
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.base.NavigationActivity
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.sound
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.setContentView

class MainActivity : NavigationActivity(), BluetoothUIListener {

    lateinit var logoView: ImageView
    lateinit var titleView: TextView
    lateinit var navigationBar: _ConstraintLayout

    /**
     * prepare() finds the pager by this id, so the layout built in onCreate must give the pager
     * this same id.
     */
    val kViewPager = View.generateViewId()
    lateinit var viewPager: ViewPager

    /**
     * The message arguments are ignored. The safe cast skips any fragment that is not a
     * MainGoFragment, so only those fragments reload.
     */
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {

        supportFragmentManager.fragments.map { f ->

            val fragment = f as? MainGoFragment
            fragment?.let {
                it.reloadBle()
            }
        }
    }

    /**
     * Page 0 maps to sky blue and every other page to violet, which matches the colour that
     * setPage animates the bar to.
     */
    fun getColorOfStatus(): Int {

        return if (viewPager.currentItem == 0) Ui.skyBlueColor else Ui.violetColor
    }

    /**
     * Only two colours are used, so the start colour assumes the pager was on the other page.
     * Going to page 0 fades violet to sky blue, and going to any other page fades sky blue to
     * violet.
     */
    fun setPage(page: Int) {

        sound.toggle()
        viewPager.setCurrentItem(page, true)

        if (page == 0) {

            changeNavigationColor(Ui.violetColor, Ui.skyBlueColor)

            supportFragmentManager.fragments.map { f ->
                val fragment = f as? MainGoFragment
                fragment?.let {
                    // Each MainGoFragment has its job cancelled, its last matrix command cleared
                    // and its song index reset to -1, so nothing from the control page keeps
                    // running.
                    it.job?.cancel()
                    it.matrixPlayer.oldCommand = ""
                    it.adater.songIndex = -1
                }
            }
        } else {

            changeNavigationColor(Ui.skyBlueColor, Ui.violetColor)
        }

        changeTitleAndLogo(page)
    }

    fun changeNavigationColor(fromColor: Int, toColor: Int) {

        // ArgbEvaluator blends the two colours over 300 ms. Each frame's value arrives as a boxed
        // Int, which is parsed back from its string form; a frame that fails to parse is skipped.
        val contrastColorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        contrastColorAnimation.duration = 300
        contrastColorAnimation.addUpdateListener { animator ->
            animator.animatedValue.toString().toIntOrNull()?.let {
                navigationBar.backgroundColor = it
            }
        }
        contrastColorAnimation.start()
    }

    fun changeTitleAndLogo(page: Int) {

        // There is one row per page, holding a drawable and a title string. A page other than 0 or
        // 1 throws when the fade-out ends.
        val imageArray = arrayOf(
            arrayOf(R.drawable.img_top_logo, R.string.title_main),
            arrayOf(R.drawable.img_top_go_logo, R.string.title_control)
        )

        val animationFadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        val animationFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)

        animationFadeOut.duration = 150
        animationFadeIn.duration = 150

        animationFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {


            }

            // The logo and title are swapped only after the 150 ms fade-out finishes, so the
            // change is hidden, and then a 150 ms fade-in follows. Together that matches the 300
            // ms colour change.
            override fun onAnimationEnd(animation: Animation?) {
                logoView.imageResource = imageArray[page][0]
                titleView.text = imageArray[page][1].locale
                logoView.startAnimation(animationFadeIn)
                titleView.startAnimation(animationFadeIn)
            }

            override fun onAnimationStart(animation: Animation?) {


            }

        })

        // Both views share one fade-out instance, and its listener does the swap.
        logoView.startAnimation(animationFadeOut)
        titleView.startAnimation(animationFadeOut)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MainActivityUI().setContentView(this)
        prepare()
    }

    fun prepare() {

        // This must run after setContentView. Until then the lateinit views are unassigned, and
        // reading them throws.
        viewPager = findViewById(kViewPager)
        viewPager.adapter = MainViewPagerAdapter(supportFragmentManager)

        navigationBar = findViewById(BaseComponent.kNavigation)
        logoView = navigationBar.findViewById(BaseComponent.kLogo)
        titleView = navigationBar.findViewById(BaseComponent.kTitle)

        // From here on the helper reports pairing changes to setPairingStatus on this activity.
        bluetooth.controlListener = this
    }

    override fun setPairingStatus(index: Int, status: PairingStatus) {

        // Index and status are ignored; any pairing change just posts WM_COMMON so the fragments
        // reload.
        sendMessage(WM_COMMON)
    }

    override fun readValue(cubroid: String, value: Int) {


    }
}
