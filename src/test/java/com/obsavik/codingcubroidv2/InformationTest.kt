/*
 * Checks the information screen and back handling, starting from MainActivity and reaching the
 * screen through tapNavigation. The tutorial test walks the three-page pager with its tab dots and
 * compares pixels drawn at the dots' centres. The introduction test toggles between the pager and
 * six block cards with the navigation's one button. The back tests check that MainActivity needs
 * two presses to finish and that the other screens close on back or home. shown, images and texts
 * read only the views currently on screen.
 */
package com.obsavik.codingcubroidv2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obsavik.codingcubroidv2.activity.InfomationActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.widget.BlockIntroductionView
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InformationTest : ConfScreens() {

    /**
     * isShown requires the view and all its ancestors to be visible while attached to a window.
     */
    private fun shown(view: View) = views(view).filter { it.isShown }
    /**
     * Resource ids the shown ImageViews' drawables were created from, in tree order.
     */
    private fun images(view: View) = shown(view).filterIsInstance<ImageView>().map { shadowOf(it.drawable).createdFromResId }
    private fun texts(view: View) = shown(view).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Native graphics mode makes drawn() hold real pixels for the dot colour check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tutorialPagerMovesWithTheDots() {
        val info = tapNavigation(startMain(), R.drawable.img_top_btn_info, InfomationActivity::class.java).get()
        val root = info.window.decorView
        val pager = views(root).filterIsInstance<ViewPager>().single()
        assertEquals(3, pager.adapter!!.count)
        // The page shown is the one fragment resumed (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT).
        val page = { info.supportFragmentManager.fragments.single { it.isResumed }.requireView() }
        assertEquals(listOf(R.drawable.img_info1, R.drawable.img_info1_char), images(page()))
        assertTrue(texts(page()).contains(info.getString(R.string.test_tutorial1)))
        // The first page shows no "1 / 3" counter, while the third page shows "3 / 3".
        assertFalse(views(page()).filterIsInstance<TextView>().any { it.text == "1 / 3" && it.isShown })

        val dots = views(root).filterIsInstance<TabLayout>().single()
        assertEquals(3, dots.tabCount)
        dots.getTabAt(2)!!.view.performClick()
        idle()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(R.drawable.img_info3, R.drawable.img_info3_char), images(page()))
        assertTrue(views(page()).any { it is TextView && it.text == "3 / 3" })
        // the selected dot shows in another colour than the others
        val shot = drawn(root)
        // Reads the pixel at the centre of a dot's custom view, using its position in the window.
        val dot = { n: Int -> dots.getTabAt(n)!!.customView!!.let { v -> IntArray(2).also { v.getLocationInWindow(it) }.let { shot.getPixel(it[0] + v.width / 2, it[1] + v.height / 2) } } }
        // Dots 0 and 1, both unselected, match; dot 2, now selected, differs.
        assertEquals(dot(0), dot(1))
        assertNotEquals(dot(0), dot(2))
    }

    @Test
    fun buttonSwitchesToBlockIntroductionAndBack() {
        val info = tapNavigation(startMain(), R.drawable.img_top_btn_info, InfomationActivity::class.java).get()
        val root = info.window.decorView
        val title = info.findViewById<TextView>(BaseComponent.kTitle)
        // The navigation holds one SSFlatButton, whose text names the view it switches to.
        val button = views(info.findViewById(BaseComponent.kNavigation)).filterIsInstance<SSFlatButton>().single()
        assertEquals(0, shown(root).count { it is BlockIntroductionView })

        button.performClick()
        idle()
        assertEquals(info.getString(R.string.title_block_introduction), title.text)
        assertEquals(info.getString(R.string.title_infomation), button.text)
        // Six cards show in place of the pager; card 3 carries the DC motor warning and card 1 the
        // LED bubble text.
        val cards = shown(root).filterIsInstance<BlockIntroductionView>()
        assertEquals(6, cards.size)
        assertFalse(shown(root).any { it is ViewPager })
        assertTrue(texts(cards[3]).contains(info.getString(R.string.guide_block_dcmotor_warning)))
        assertTrue(texts(cards[1]).contains(info.getString(R.string.guide_block_led_bubble)))

        button.performClick()
        idle()
        assertEquals(info.getString(R.string.title_infomation), title.text)
        assertEquals(info.getString(R.string.title_block_introduction), button.text)
        assertTrue(shown(root).any { it is ViewPager })
        assertEquals(0, shown(root).count { it is BlockIntroductionView })
    }

    /**
     * The first back shows the exit toast and keeps MainActivity open; the second finishes it.
     */
    @Test
    fun backTwiceOnMainLeavesTheApp() {
        val main = startMain()
        main.onBackPressed()
        assertEquals(main.getString(R.string.toast_back_finish), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backAndHomeCloseTheOtherScreens() {
        val main = startMain()
        val config = openSettings(main)
        config.onBackPressed()
        assertTrue(config.isFinishing)
        val info = tapNavigation(main, R.drawable.img_top_btn_info, InfomationActivity::class.java).get()
        // The home image in the information screen's navigation finishes that screen while
        // MainActivity stays open.
        views(info.findViewById(BaseComponent.kNavigation)).filterIsInstance<ImageView>()
            .single { shadowOf(it.drawable).createdFromResId == R.drawable.img_top_btn_home }.performClick()
        idle()
        assertTrue(info.isFinishing)
        assertFalse(main.isFinishing)
    }
}
