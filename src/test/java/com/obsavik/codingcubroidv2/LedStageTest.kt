/*
 * Drives the LED matrix drawing screen through its UI under Robolectric. Each test starts
 * MainActivity, connects the virtual blocks and opens the screen from the coding page. It then
 * taps and drags dots, presses the screen's buttons, and checks three things: the lit dots, the
 * strings written to the matrix block, and the commands kept in AppPreference. The screen is
 * rebuilt by hand from the intent MainActivity asked for. The private helpers find views by id or
 * by their shown text, so a changed string resource or layout id affects all of them.
 */
package com.obsavik.codingcubroidv2

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.activity.LedStageActivity
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.adapter.ui.SaveViewHolder
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.dataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LedStageTest : ControlKit() {
    /**
     * Set anew by start() before each test; led is reassigned when a test reopens the screen.
     */
    lateinit var main: MainActivity
    lateinit var blocks: VirtualBlocks
    lateinit var led: LedStageActivity

    @Before
    fun start() {
        // main is needed first, because openLedStage taps its grid.
        main = startMain()
        blocks = connectBlocks()
        led = openLedStage()
    }

    /** The fifth tile of the coding page. */
    private fun openLedStage(): LedStageActivity {
        // The coding page's grid is the RecyclerView whose adapter reports 55 items; tapping
        // cell(4) only records a request for the next activity.
        main.window.decorView.all().filterIsInstance<RecyclerView>().first { it.adapter?.itemCount == 55 }.cell(4).tap()
        val intent = shadowOf(main).nextStartedActivity
        // The recorded intent is started by hand with Robolectric, since the shadow does not
        // launch it; idle(100) runs before the screen is returned.
        return Robolectric.buildActivity(LedStageActivity::class.java, intent).setup().get().also { idle(100) }
    }

    /**
     * These are getters rather than stored views, so they follow led after a test reopens the
     * screen.
     */
    private val grid get() = led.findViewById<RecyclerView>(led.kRecyclerView)
    private val saved get() = led.findViewById<RecyclerView>(led.kSaveRecyclerView)
    private fun button(text: Int) = led.window.decorView.all().first { it is TextView && it.text == led.getString(text) }.tap()
    /**
     * Indices of the true entries of led.selected in ascending order, e.g. [0, 9, 10, 11] after
     * the first test's taps and drag.
     */
    private fun lit() = led.selected.indices.filter { led.selected[it] }
    /**
     * The drawable resource the grid cell was created from, used to check that a dot is drawn as
     * lit.
     */
    private fun dot(index: Int) = shadowOf((grid.cell(index) as ImageView).drawable).createdFromResId
    private fun thumbnail(index: Int) = saved.cell(index).findViewById<View>(SaveViewHolder.kBaseImage)
    /**
     * Every value written to the virtual matrix block so far, the latest last.
     */
    private fun matrix() = blocks.of(dataHelper.matrix).written

    /**
     * Sends two ACTION_MOVE events at the centre of the target cell, in the grid's own
     * coordinates, as a finger moving during a drag.
     */
    private fun drag(to: Int) {
        val cell = grid.cell(to)
        val now = SystemClock.uptimeMillis()
        repeat(2) {
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0))
        }
        idle(10)
    }

    @Test
    fun tapAndDragDrawDotsAndSendWritesThePattern() {
        // A tap lights a single dot. A long click on cell 9 starts a drag that lights 9, and the
        // moves light 10 and 11 until ACTION_UP ends the drag.
        grid.cell(0).tap()
        assertEquals(R.drawable.img_stage_led_make_dot, dot(0))
        grid.cell(9).performLongClick()
        idle(10)
        drag(10)
        drag(11)
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(listOf(0, 9, 10, 11), lit())
        assertEquals(R.drawable.img_stage_led_make_dot, dot(11))

        button(R.string.btn_send)
        // Send writes once. The expected string matches one byte per row of eight dots, low bit
        // first: dot 0 gives 01 in row 0, and dots 9, 10 and 11 (bits 1 to 3 of row 1) give 0e.
        assertEquals(listOf("010e000000000000"), matrix())
        button(R.string.btn_clear)
        assertEquals(emptyList<Int>(), lit())
        // Clear empties the grid and also writes a pattern with no dot lit.
        assertEquals("0000000000000000", matrix().last())
    }

    @Test
    fun savedPatternShowsAsThumbnailLoadsBackAndSurvivesARestart() {
        listOf(0, 7, 8, 63).forEach { grid.cell(it).tap() }
        button(R.string.btn_save)
        // Save stores the same hex form: dots 0 and 7 give 81, dot 8 gives 01, and dot 63, the
        // last bit of row 7, gives 80. Saving also clears the grid.
        assertEquals(listOf("8101000000000080"), AppPreference.loadCommands())
        assertEquals(emptyList<Int>(), lit())
        // Only as many thumbnails show as commands are saved.
        assertTrue(thumbnail(0).isShown)
        assertFalse(thumbnail(1).isShown)

        // AppPreference keeps the list, so a fresh screen from the same MainActivity shows the
        // saved thumbnail, and tapping it relights the dots.
        led.finish()
        led = openLedStage()
        thumbnail(0).tap()
        assertEquals(listOf(0, 7, 8, 63), lit())
        assertEquals(R.drawable.img_stage_led_make_dot, dot(63))
    }

    @Test
    fun deleteAsksFirstAndDeletesOnYes() {
        grid.cell(3).tap()
        // The first save stores dot 3 and clears the grid, so the second save stores an empty
        // pattern; deleting thumbnail 0 must leave only that empty one.
        button(R.string.btn_save)
        button(R.string.btn_save)
        saved.cell(0).findViewById<View>(SaveViewHolder.kBtnDelete).tap()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Nothing is removed while the dialog is only asking.
        assertEquals(2, AppPreference.loadCommands().size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(10)
        assertEquals(listOf("0000000000000000"), AppPreference.loadCommands())
        assertTrue(thumbnail(0).isShown)
        assertFalse(thumbnail(1).isShown)
    }

    @Test
    fun fullAlertPastTwelve() {
        // Saving an empty grid twelve times fills all twelve thumbnails without an alert; the
        // thirteenth save is refused, the store stays at 12 and an alert shows.
        repeat(12) { button(R.string.btn_save) }
        assertTrue(thumbnail(11).isShown)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        button(R.string.btn_save)
        assertEquals(12, AppPreference.loadCommands().size)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun matrixIconShowsItsStateAndOpensPairing() {
        val icon = led.findViewById<ImageView>(led.kMatrixBle)
        assertEquals(R.drawable.img_stage_ble_led_make, shadowOf(icon.drawable).createdFromResId)
        icon.tap()
        val intent = shadowOf(led).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        assertEquals(dataHelper.matrix, intent.getStringExtra("cubroid"))
    }

    @Test
    fun commandListSavesRemovesInAndOutOfRangeAndReadsEmpty() {
        // The list starts empty because nothing was saved in this test. removeCommand takes an
        // index and ignores 2 (past the end of a two-item list) and -1; removing index 0 twice
        // empties the list.
        assertEquals(emptyList<String>(), AppPreference.loadCommands())
        listOf("a", "b", "c").forEach { AppPreference.saveCommand(it) }
        AppPreference.removeCommand(1)
        assertEquals(listOf("a", "c"), AppPreference.loadCommands())
        AppPreference.removeCommand(2)
        AppPreference.removeCommand(-1)
        assertEquals(listOf("a", "c"), AppPreference.loadCommands())
        AppPreference.removeCommand(0)
        AppPreference.removeCommand(0)
        assertEquals(emptyList<String>(), AppPreference.loadCommands())
    }
}
