/*
 * Provides the shared steps of the stage tests and one full play test. Before each test, StageKit
 * resets the shared bluetooth object and attaches fresh virtual blocks. It opens a stage by
 * tapping a tile on MainActivity's coding grid and connects all blocks through the connect screen.
 * It drags toolbox blocks onto workspace slots with synthetic touches. StageTest then walks one
 * stage from tile to motor writes: pairing, dragging, counters, reverse, repeat, play and the home
 * button.
 */
package com.obsavik.codingcubroidv2

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import blocks.VirtualBlock
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.activity.ConnectedActivity
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.ActionView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Steps on the coding stage shared by the stage tests: fresh blocks, opening, connecting, dragging. */
abstract class StageKit {
    lateinit var blocks: VirtualBlocks

    @Before
    fun freshBlocks() {
        // bluetooth is a shared object that outlives each test, so its listener, scan and
        // connections are cleared, and so is each slot's connection, service and address; connect
        // mode is then set and prepare() is called before new blocks are attached.
        bluetooth.apply {
            stageListener = null; disposeScanBleDevices(); disconnectAll()
            connectedBle.forEach { it.connection = null; it.service = null; it.macaddress = "" }
            connectMode = true; prepare()
        }
        blocks = attachBlocks()
    }

    /** Waits (up to 10 s) for what the play job, on its own threads, does. */
    fun waitUntil(check: () -> Boolean) {
        // Polls every 5 ms; the assertion fails the test once 10 s pass without check() returning
        // true.
        val end = System.currentTimeMillis() + 10000
        while (!check()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(5) }
    }

    /** Taps the tile on MainActivity's coding page and opens the stage it starts. */
    fun stage(tile: Int): StageActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val grid = views(main.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter?.itemCount == 55 }
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a tile that is
        // not laid out.
        grid.scrollToPosition(tile)
        idle()
        grid.findViewHolderForAdapterPosition(tile)!!.itemView.performClick()
        idle()
        // The tile's click only records an intent, and the stage is built from it.
        return Robolectric.buildActivity(StageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().also { idle() }
    }

    /** The connect button of the navigation bar: the connect screen links every block, then closes. */
    fun connect(stage: StageActivity) {
        views(stage.findViewById(BaseComponent.kNavigation)).first { it is ImageView && shadowOf(it.drawable).createdFromResId == R.drawable.img_top_btn_connect }.performClick()
        idle()
        // The connect screen gets 3000 ms to link the blocks and is then torn down through its
        // lifecycle.
        Robolectric.buildActivity(ConnectedActivity::class.java, shadowOf(stage).nextStartedActivity).setup().also { idle(3000) }.pause().stop().destroy()
        idle()
    }

    /** The block linked to a helper slot (3 and 4: the two DC motors). */
    fun block(slot: Int): VirtualBlock = blocks.blocks.first { it.macAddress == bluetooth.connectedBle[slot].macaddress }

    /**
     * Only a tool on the shown toolbox page matches.
     */
    fun tool(stage: StageActivity, name: String) = views(stage.toolBox).filterIsInstance<ActionView>().first { it.name == name && it.isShown }

    /**
     * Returns [x, y, width, height] of workspace child i in window coordinates.
     */
    fun slot(stage: StageActivity, i: Int) = stage.workSpace.getChildAt(i).let { v -> IntArray(2).also { v.getLocationInWindow(it) }.let { intArrayOf(it[0], it[1], v.width, v.height) } }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // Event coordinates are local to the view, and each event is followed by an idle.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)); idle()
    }

    /** Drags [from] by the finger until its centre is at window point (x, y), and lifts it. */
    fun drop(from: View, x: Int, y: Int) {
        val at = IntArray(2).also { from.getLocationInWindow(it) }
        // Down is at (4, 4) inside the view; move and up use the target minus the view's window
        // position, which turns the target into the view's own coordinates.
        touch(from, MotionEvent.ACTION_DOWN, 4f, 4f)
        touch(from, MotionEvent.ACTION_MOVE, (x - at[0]).toFloat(), (y - at[1]).toFloat())
        touch(from, MotionEvent.ACTION_UP, (x - at[0]).toFloat(), (y - at[1]).toFloat())
    }

    /**
     * Drops the named shown tool on the centre of slot i.
     */
    fun drag(stage: StageActivity, name: String, i: Int) = slot(stage, i).let { drop(tool(stage, name), it[0] + it[2] / 2, it[1] + it[3] / 2) }
}

/** The coding stage's job, from the coding page's tile to the blocks. */
@RunWith(RobolectricTestRunner::class)
class StageTest : StageKit() {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun playsDraggedBlocksInOrderThenStops() {
        // Short delay and angle times keep the play brief.
        AppPreference.delay = 0.05f
        AppPreference.angle = 0.05f
        val stage = stage(1)
        // Tile 1's stage shows the two DC motor icons and cannot play before the blocks are
        // connected.
        assertEquals(listOf(dataHelper.dcMotor, dataHelper.dcMotor2), stage.bles.map { it.name })
        assertFalse(stage.btnPlay.isEnabled)

        // An icon click only records the pairing request for its block.
        stage.bles[1].performClick()
        idle()
        shadowOf(stage).nextStartedActivity.let {
            assertEquals(SearchActivity::class.java.name, it.component!!.className)
            assertEquals(dataHelper.dcMotor2, it.getStringExtra("cubroid"))
        }
        connect(stage)
        assertTrue(stage.bles.all { it.isConnect })

        drag(stage, "forward", 0)
        drag(stage, "left", 3)
        assertEquals(listOf("forward", null, null, "left"), stage.codingList.take(4).map { it?.name })
        // Placing left shows its counter; the counter is then clicked to 2, reverse is pressed and
        // the stage repeat is raised to 1.
        val counter = stage.codingList[3]!!.counterView
        assertTrue(counter.isShown)
        assertTrue(stage.btnPlay.isEnabled)

        counter.performClick()
        stage.findViewById<View>(stage.kBtnReverse).performClick()
        stage.btnIncrease.performClick()
        idle()
        assertEquals("2", counter.text.toString())
        assertEquals("1", stage.repeatCount.text.toString())
        val left = block(3)
        val right = block(4)
        val before = listOf(left, right).map { it.written.size }
        // Play selects the button while running; joining playJob waits for the run, and the idle
        // that follows runs its UI updates.
        stage.btnPlay.performClick()
        idle()
        assertTrue(stage.btnPlay.isSelected)
        runBlocking { stage.playJob!!.join() }
        idle()

        // forward reversed, left twice (each: its angle time, then both motors stopped), then the stop at the end
        assertEquals(listOf("00ff", "00ff", "0000", "00ff", "0000", "0000"), left.written.drop(before[0]))
        assertEquals(listOf("ff00", "00ff", "0000", "00ff", "0000", "0000"), right.written.drop(before[1]))
        // After the run the counter keeps 2, play is deselected, increase is enabled again and no
        // block stays highlighted.
        assertEquals("2", counter.text.toString())
        assertFalse(stage.btnPlay.isSelected)
        assertTrue(stage.btnIncrease.isEnabled)
        assertFalse(stage.codingList.filterNotNull().any { it.isHighlighted })
        // the block that plays shows it
        val placed = stage.codingList[3]!!
        val plain = drawn(placed)
        // In NATIVE graphics mode drawn bitmaps differ by pixel, so highlighting changes what the
        // placed block draws.
        placed.isHighlighted = true
        assertFalse(plain.sameAs(drawn(placed)))

        // The home button finishes the stage.
        views(stage.findViewById(BaseComponent.kNavigation)).first { it is ImageView && shadowOf(it.drawable).createdFromResId == R.drawable.img_top_btn_home }.performClick()
        idle()
        assertTrue(stage.isFinishing)
    }
}
