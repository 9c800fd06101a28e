/*
 * Drives the control page of MainGoFragment with every virtual block linked and checks what each
 * touch writes to the blocks. ControlKit supplies view-tree helpers, a launcher start of
 * MainActivity and a connect step that scans in connect mode. Before each test, start() uses them
 * and then taps the go-stage image to reach the page. Tabs are SSButtons found by name, actions
 * are ActionView cells of the grid, and each block's written list records, in order, the strings
 * sent to it. Song tests rely on idle with a time to let timed notes play.
 */
package com.obsavik.codingcubroidv2

import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import blocks.VirtualBlock
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.library.Ui
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.ActionView
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.SSButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The helpers ControlPageTest and LedStageTest share. */
abstract class ControlKit {

    /**
     * The view followed by all its descendants, depth first, each parent before its children.
     */
    fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * First ImageView in the tree whose drawable was created from res; first throws
     * NoSuchElementException when none matches.
     */
    fun View.image(res: Int): ImageView =
        all().filterIsInstance<ImageView>().first { v -> v.drawable?.let { shadowOf(it).createdFromResId } == res }

    /**
     * Clicks, then idles briefly so posted work runs.
     */
    fun View.tap() { performClick(); idle(10) }

    /**
     * Reads the bound view holder; the !! fails when that position is not laid out.
     */
    fun RecyclerView.cell(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** MainActivity as the launcher starts it. */
    fun startMain(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get().also { idle() }
    }

    /** Every virtual block connected through the app's own scan (connect mode), as the Connect screen does. */
    fun connectBlocks(): VirtualBlocks {
        // Links from an earlier test are dropped and state reset before new blocks attach;
        // idle(1000) gives the scan time to link the blocks before it is stopped.
        bluetooth.disconnectAll()
        bluetooth.prepare()
        bluetooth.connectMode = true
        val blocks = attachBlocks()
        bluetooth.scanBleDevices()
        idle(1000)
        bluetooth.disposeScanBleDevices()
        return blocks
    }

    /** The block connected in the app's slot for [name]. */
    fun VirtualBlocks.of(name: String): VirtualBlock =
        blocks.first { it.macAddress == bluetooth.connectedBle[bluetooth.bleNameToIndex(name)].macaddress }
}

@RunWith(RobolectricTestRunner::class)
class ControlPageTest : ControlKit() {
    lateinit var main: MainActivity
    lateinit var blocks: VirtualBlocks
    lateinit var page: View
    lateinit var grid: RecyclerView

    @Before
    fun start() {
        main = startMain()
        blocks = connectBlocks()
        // Tapping the go-stage image moves the pager to the control page, and idle(500) lets the
        // change finish.
        main.window.decorView.image(R.drawable.img_btn_go_stage_move).tap()
        idle(500)
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MainGoFragment>().single()
        page = fragment.requireView()
        grid = page.findViewById(fragment.kRecyclerView)
    }

    /**
     * Tab buttons are named img_control_tab_ followed by the tab name.
     */
    private fun tab(name: String) = page.all().filterIsInstance<SSButton>().first { it.name == "img_control_tab_$name" }.tap()
    private fun action(position: Int) = grid.cell(position) as ActionView
    private fun sound() = blocks.of(dataHelper.sound).written

    /**
     * The control page is pager item 1 with the violet bar; after a song starts, the coding-stage
     * image returns to item 0 with the sky blue bar, and the song stops after one "0106" write.
     */
    @Test
    fun codingPageButtonMovesToControlPageAndBtnMoveBackStopsTheSong() {
        val pager = main.findViewById<ViewPager>(main.kViewPager)
        assertEquals(1, pager.currentItem)
        assertEquals(Ui.violetColor, (main.navigationBar.background as ColorDrawable).color)
        assertEquals(main.getString(R.string.title_control), main.titleView.text)
        assertEquals(R.drawable.img_top_go_logo, shadowOf(main.logoView.drawable).createdFromResId)

        tab("sound")
        action(8).tap()
        page.image(R.drawable.img_btn_coding_stage_move).tap()
        idle(2000)
        assertEquals(0, pager.currentItem)
        assertEquals(Ui.skyBlueColor, (main.navigationBar.background as ColorDrawable).color)
        assertEquals(main.getString(R.string.title_main), main.titleView.text)
        assertEquals(listOf("0106"), sound())
    }

    @Test
    fun arrowPadDrivesBothMotorsWhilePressedAndReverseSwapsThem() {
        val left = blocks.of(dataHelper.dcMotor)
        val right = blocks.of(dataHelper.dcMotor2)
        val go = page.all().first { it.tag == 2 }
        // Sends one touch event with the given action to the arrow tagged 2.
        fun touch(action: Int) { go.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0)); idle() }

        // Pressing writes ff00 to the left motor and 00ff to the right; releasing writes 0000 to
        // both.
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(listOf("ff00"), left.written)
        assertEquals(listOf("00ff"), right.written)
        touch(MotionEvent.ACTION_UP)
        assertEquals("0000", left.written.last())
        assertEquals("0000", right.written.last())

        // After img_stage_ble_dc_change, the same press sends each motor the other motor's
        // command.
        page.all().filterIsInstance<SSButton>().first { it.name == "img_stage_ble_dc_change" }.tap()
        touch(MotionEvent.ACTION_DOWN)
        assertEquals("00ff", left.written.last())
        assertEquals("ff00", right.written.last())
    }

    /**
     * The master tab shows the master icon, hides the matrix icon and writes "ff0000" for its
     * first action, "red"; the led tab's first action goes to the matrix.
     */
    @Test
    fun tabsSelectTheirBlockAndTappedActionsAreWrittenToIt() {
        val icons = page.all().filterIsInstance<BleView>().associateBy { it.name }
        tab("master")
        assertTrue(icons.getValue(dataHelper.master).isShown)
        assertFalse(icons.getValue(dataHelper.matrix).isShown)
        assertEquals("red", action(0).name)
        action(0).tap()
        assertEquals(listOf("ff0000"), blocks.of(dataHelper.master).written)

        tab("led")
        assertTrue(icons.getValue(dataHelper.matrix).isShown)
        action(0).tap()
        assertEquals(listOf("3c42a581a599423c"), blocks.of(dataHelper.matrix).written)
    }

    /**
     * Cell 8 plays a song: the first note is written at once with the cell highlighted; after 1000
     * there are six writes, each value twice in a row; after 2000 more there are 14 and the
     * highlight is gone.
     */
    @Test
    fun songPlaysNoteByNoteWithItsCellHighlightedUntilItEnds() {
        tab("sound")
        action(8).tap()
        assertEquals(listOf("0106"), sound())
        assertTrue(action(8).isHighlighted)
        idle(1000)
        assertEquals(listOf("0106", "0106", "0188", "0188", "01b8", "01b8"), sound())
        idle(2000)
        assertEquals(14, sound().size)
        assertFalse(action(8).isHighlighted)
    }

    /**
     * Another action 400 into the song stops it: the song's first three writes are followed only
     * by the tapped action's 0126, and the highlight clears.
     */
    @Test
    fun anotherActionStopsTheSong() {
        tab("sound")
        action(8).tap()
        idle(400)
        action(1).tap()
        idle(1000)
        assertEquals(listOf("0106", "0106", "0188", "0126"), sound())
        assertFalse(action(8).isHighlighted)
    }

    /**
     * The expected writes are the opening 0106 pair and then one unbroken sequence, so the song
     * waiting to start does not play as well.
     */
    @Test
    fun aSongTappedWhileAnotherWaitsToStartPlaysAlone() {
        tab("sound")
        action(8).tap()
        action(9).tap()
        action(10).tap()
        idle(4000)
        assertEquals("0106 0106 0126 014a 015d 0188 01b8 01ee 020b 020b 01ee 01b8 0188 015d 014a 0126 0106".split(" "), sound())
    }

    /**
     * Detaching and attaching again rebuilds the fragment's view, so page and grid are looked up
     * again before the tabs are used.
     */
    @Test
    fun tabsWorkOnARebuiltPage() {
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MainGoFragment>().single()
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        page = fragment.requireView()
        grid = page.findViewById(fragment.kRecyclerView)
        tab("master")
        assertTrue(page.all().filterIsInstance<BleView>().single { it.name == dataHelper.master }.isShown)
        assertEquals("red", action(0).name)
    }

    /**
     * Cell 11 pages the led actions: the next page starts with arrow_right and shows only cells 0
     * to 3; a second tap wraps back to smile1 with cell 10 shown.
     */
    @Test
    fun reloadCellPagesElevenActionsAndWraps() {
        tab("led")
        action(11).tap()
        assertEquals("arrow_right", action(0).name)
        assertTrue(action(3).isShown)
        assertFalse(action(4).isShown)
        action(11).tap()
        assertEquals("smile1", action(0).name)
        assertTrue(action(10).isShown)
    }

    /**
     * On the master tab the two motor icons and the master icon show their connected images, and
     * tapping each opens SearchActivity with that icon's name in "cubroid".
     */
    @Test
    fun bleIconsShowTheirStateAndOpenPairingForTheirBlock() {
        tab("master")
        val shown = page.all().filterIsInstance<BleView>().filter { it.isShown }
        assertEquals(listOf(dataHelper.dcMotor, dataHelper.dcMotor2, dataHelper.master), shown.map { it.name })
        shown.forEach { icon ->
            assertEquals(icon.resourceId, shadowOf(icon.imageView.drawable).createdFromResId)
            icon.tap()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(SearchActivity::class.java.name, intent.component!!.className)
            assertEquals(icon.name, intent.getStringExtra("cubroid"))
        }
    }
}
