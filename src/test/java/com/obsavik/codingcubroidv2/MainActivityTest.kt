/*
 * Checks that the app's launcher intent opens MainActivity and that the first screen is the coding
 * page. The test builds the activity from that intent and runs the main looper. It then checks
 * that the ViewPager is on page 0, that the 55-item grid has laid out tiles, and that the
 * navigation bar holds four image buttons besides the logo.
 */
package com.obsavik.codingcubroidv2

import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsCodingPageWithTilesAndNavigationBar() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest through the package manager, so this also
        // checks that MainActivity is the launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, activity.findViewById<ViewPager>(activity.kViewPager).currentItem)
        val grid = views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .first { it.adapter?.itemCount == 55 }
        // A child count above zero shows the grid laid out its tiles once the looper ran.
        assertTrue(grid.childCount > 0)
        val bar = activity.findViewById<ViewGroup>(BaseComponent.kNavigation)
        // The logo is an ImageView too, so it is filtered out before counting.
        val buttons = views(bar).filterIsInstance<ImageView>().filter { it.id != BaseComponent.kLogo }
        assertEquals(4, buttons.size)
    }
}
