/*
 * Checks the rules the coding stage rests on, through StageKit's helpers. The rules cover where a
 * dragged block may land, how a sensor row is chosen, how the toolbox pages, how loop counters
 * step, how two motors with different run times are stopped, and how a play of matrix and sound
 * blocks runs and is stopped. The stage's fields are read directly. Play runs on threads of its
 * own, so the tests wait with waitUntil or join playJob before checking writes. Short delays set
 * on AppPreference keep the runs brief.
 */
package com.obsavik.codingcubroidv2

import android.widget.ImageView
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.ActionView
import com.obsavik.codingcubroidv2.widget.CounterType
import com.obsavik.codingcubroidv2.widget.CounterView
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the coding stage rests on. Tile 21: light/touch sensor and DC motor; 5: sound; 1: both motors. */
@RunWith(RobolectricTestRunner::class)
class StageRulesTest : StageKit() {

    /**
     * Names of the blocks in the work slots, with null for an empty slot.
     */
    private fun names(stage: StageActivity) = stage.codingList.map { it?.name }

    @Test
    fun dropTakesTheFreeSlotOverlappedMostAndSensorsOnlySlots0And6() {
        val stage = stage(21)
        // Only slots 0 and 6 of the twelve show the sensor line drawable, marking them as the
        // sensor slots.
        assertEquals(listOf(0, 6), (0..11).filter { shadowOf((stage.workSpace.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.img_stage_line_sensor })
        val s1 = slot(stage, 1)
        val s2 = slot(stage, 2)
        // Slot rectangles are [x, y, width, height] in window coordinates; y is slot 2's vertical
        // centre.
        val y = s2[1] + s2[3] / 2
        // just right of the gap: a little over slot 1, mostly over slot 2
        drop(tool(stage, "go"), s2[0] + 3, y)
        // Slot 2 is now taken, so the second block goes to slot 1, the free slot it also overlaps.
        drop(tool(stage, "back"), s2[0] + 3, y)
        assertEquals(listOf(null, "back", "go"), names(stage).take(3))
        val kept = stage.mainContainer.childCount
        // Dropped on slot 2's centre, where it overlaps no free slot, the block is discarded and
        // the container's child count is unchanged.
        drop(tool(stage, "back"), s2[0] + s2[2] / 2, y)
        assertEquals(kept, stage.mainContainer.childCount)
        // a placed block dragged away frees its slot
        drop(stage.codingList[1]!!, s1[0] + s1[2] / 2 + 3 * (s2[0] - s1[0]), y)
        assertEquals(listOf(null, null, "go", null, "back"), names(stage).take(5))

        // go in sensor slot 0 and bright in plain slot 1 are refused, and bright lands in slot 0;
        // a second bright and press are both refused at slot 6, as the list below shows.
        drag(stage, "go", 0)
        drag(stage, "bright", 1)
        drag(stage, "bright", 0)
        drag(stage, "bright", 6)
        drag(stage, "press", 6)
        assertEquals(listOf("bright", null, "go", null, "back", null, null), names(stage).take(7))
        // dark is taken at slot 6; play stays disabled, whatever is placed, until the blocks are
        // connected.
        drag(stage, "dark", 6)
        assertFalse(stage.btnPlay.isEnabled)
        drag(stage, "go", 7)
        assertFalse(stage.btnPlay.isEnabled)
        connect(stage)
        assertTrue(stage.btnPlay.isEnabled)
        // a forever run follows the light sensor changed during it: bright's row, then dark's
        AppPreference.apply { light = 500f; delay = 0.05f }
        block(0).set(dataHelper.lightSensorUuid, 800)
        stage.btnPlay.performClick()
        waitUntil { idle(); stage.codingList[4]!!.isHighlighted }
        block(0).set(dataHelper.lightSensorUuid, 200)
        waitUntil { idle(); stage.codingList[7]!!.isHighlighted }
        // A second click stops the forever run, and joining playJob waits for it to end.
        stage.btnPlay.performClick(); idle()
        runBlocking { stage.playJob!!.join() }
    }

    @Test
    fun firstConditionMetChoosesTheRow() {
        // Threshold 500 for the light conditions below.
        AppPreference.light = 500f
        val stage = stage(21)
        fun action(name: String) = ActionView(stage).apply { reload(name) }
        fun read(cubroid: String, value: Int) { stage.readValue(cubroid, value); idle() }
        fun met(name: String) = stage.checkSensorValue(action(name))

        // bright needs a reading above 500: 501 meets it, 500 meets dark instead, and 10000 is
        // expected to meet dark as well.
        read(dataHelper.lightSensor, 501)
        assertTrue(met("bright")); assertFalse(met("dark"))
        read(dataHelper.lightSensor, 500)
        assertFalse(met("bright")); assertTrue(met("dark"))
        read(dataHelper.lightSensor, 10000)
        assertTrue(met("dark"))
        // Touch 1 meets press, proximity 0 meets open and proximity 1 meets close; go is no
        // condition, so it is never met.
        read(dataHelper.touchSensor, 1)
        assertTrue(met("press")); assertFalse(met("unpress"))
        read(dataHelper.proximitySensor, 0)
        assertTrue(met("open")); assertFalse(met("close"))
        read(dataHelper.proximitySensor, 1)
        assertTrue(met("close"))
        assertFalse(met("go"))

        // The row after sensor slot 0 is empty until go is placed in slot 1, while row 7 stays
        // empty.
        assertTrue(stage.isSensorPlayLineEmpty(1))
        stage.codingList[0] = action("press")
        stage.codingList[6] = action("dark")
        stage.codingList[1] = action("go")
        assertFalse(stage.isSensorPlayLineEmpty(1))
        assertTrue(stage.isSensorPlayLineEmpty(7))
        // The touch reading is still 1, so press in slot 0 is met first and its row, starting at
        // 1, plays.
        assertEquals(1, stage.sensorPlayLine)
        assertEquals(1, stage.playStartIndex)
        // With touch at 0, press fails and dark is met by the earlier 10000 light reading, so row
        // 7 is chosen.
        read(dataHelper.touchSensor, 0)
        assertEquals(7, stage.sensorPlayLine)
        assertEquals(7, stage.playStartIndex)
        // At 900 no placed condition is met: sensorPlayLine is -1, while playStartIndex keeps 7.
        read(dataHelper.lightSensor, 900)
        assertEquals(-1, stage.sensorPlayLine)
        assertEquals(7, stage.playStartIndex)

        // A stage without sensor slots starts play at slot 0.
        val plain = stage(0)
        plain.codingList[1] = action("go")
        assertEquals(0, plain.playStartIndex)
        assertFalse(plain.isSensorPlayLineEmpty(7))
    }

    @Test
    fun reloadCellPagesTheToolboxAndWraps() {
        // sound has a reload cell, master is multi-line without one, and dcmotor is single-line.
        val sound = dataHelper.getStage("sound")
        assertTrue(sound.hasReload())
        assertTrue(dataHelper.getStage("master").multiLine())
        assertFalse(dataHelper.getStage("master").hasReload())
        assertFalse(dataHelper.getStage("dcmotor").multiLine())

        val stage = stage(5)
        fun shown() = views(stage.toolBox).filterIsInstance<ActionView>().filter { it.isShown && it.name.isNotEmpty() }.map { it.name }
        // The reload cell is the only ActionView with an empty name.
        val reload = views(stage.toolBox).filterIsInstance<ActionView>().single { it.name.isEmpty() }
        assertEquals(listOf("ldo", "re", "mi", "fa", "sol"), shown())
        // Pages hold five tools: the second page starts at index 5, the third holds only song3,
        // and a further click wraps back to page 0.
        reload.imageView.performClick(); idle()
        assertEquals(5, stage.stageData[0].currentIndex())
        assertEquals(listOf("la", "si", "hdo", "song1", "song2"), shown())
        reload.imageView.performClick(); idle()
        assertEquals(listOf("song3"), shown())
        reload.imageView.performClick(); idle()
        assertEquals(0, stage.stageData[0].page)
        assertEquals("ldo", shown().first())
    }

    @Test
    fun countersStepAndCountDown() {
        val stage = stage(0)
        // A STAGE counter starts blank, meaning Int.MAX_VALUE loops.
        val rounds = CounterView(CounterType.STAGE, stage)
        assertEquals("", rounds.text.toString())
        assertEquals(Int.MAX_VALUE, rounds.getLoopCount())
        assertTrue(rounds.decrease())
        // Increasing shows 1 to 5, and a sixth step returns to blank; three more steps then give
        // 3.
        assertEquals((1..5).map { "$it" } + "", (1..6).map { rounds.increase(); rounds.text.toString() })
        repeat(3) { rounds.increase() }
        assertEquals(3, rounds.getLoopCount())
        // With 3 loops, decrease reports true twice and then false, without changing the shown
        // text.
        assertEquals(listOf(true, true, false), (1..3).map { rounds.decrease() })
        assertEquals("3", rounds.text.toString())

        val action = CounterView(CounterType.ACTION, stage)
        // An ACTION counter starts at 1, and each increase moves it through 2, 3, 4, 5, 1, 2.
        assertEquals(1, action.getLoopCount())
        assertEquals(listOf(2, 3, 4, 5, 1, 2), (1..6).map { action.increase(); action.getLoopCount() })
        assertTrue(action.decrease())
        assertEquals("1", action.text.toString())
        // setToCurrent shows the loop count, 2, and the text stays 2 through the decreases that
        // follow.
        action.setToCurrent()
        assertEquals("2", action.text.toString())
        assertFalse(action.decrease() && action.decrease())
        assertEquals("2", action.text.toString())
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun differentRunTimesStopTheShorterMotorFirst() {
        // With run times of 0.2 s and 1.5 s, the first motor is stopped after 200 ms and the
        // second 1300 ms later, the difference between the two.
        AppPreference.delay = 0.05f
        AppPreference.firstMotor = 0.2f
        AppPreference.secondMotor = 1.5f
        val stage = stage(1)
        connect(stage)
        assertEquals(dataHelper.dcMotor, stage.firstStopMotor)
        assertEquals(200L, stage.firstDelay)
        assertEquals(1300L, stage.lastDelay)
        val (first, last) = block(3) to block(4)
        val before = listOf(first, last).map { it.written.size }
        // playMotorAction suspends, so it runs in GlobalScope while the test polls; the first
        // motor's stop arrives while the second motor has none yet.
        val run = GlobalScope.launch { stage.playMotorAction("forward") }
        waitUntil { first.written.size > before[0] }
        assertEquals(before[1], last.written.size)
        runBlocking { run.join() }
        // By the end, each motor has two 0000 writes.
        assertEquals(listOf("0000", "0000"), first.written.drop(before[0]))
        assertEquals(listOf("0000", "0000"), last.written.drop(before[1]))

        // With the delays swapped, the second motor becomes the one stopped first.
        stage.motorDelay = 900
        stage.secondMotorDelay = 100
        assertEquals(dataHelper.dcMotor2, stage.firstStopMotor)
        assertEquals(dataHelper.dcMotor, stage.lastStopMotor)
        // With motorDelay at 100, the backward run writes a single 0000 to the first motor.
        stage.motorDelay = 100
        val mark = first.written.size
        runBlocking { stage.playMotorAction("backward") }
        assertEquals(listOf("0000"), first.written.drop(mark))
    }

    @Test
    fun animationRunsUntilAPlainMatrixBlockAndStopCutsTheSong() {
        // The saved command appears in the LED toolbox as a custom block named custom|<pattern>.
        AppPreference.delay = 0.05f
        AppPreference.saveCommand("0102030405060708")
        val stage = stage(13)
        connect(stage)
        val (matrix, sound) = listOf(dataHelper.matrix, dataHelper.sound).map { n -> blocks.blocks.first { it.bleName == n } }
        // The stage has two reload cells, LED first and then sound; the clicks page each toolbox
        // to reach the wanted block.
        val (ledPage, soundPage) = views(stage.toolBox).filterIsInstance<ActionView>().filter { it.name.isEmpty() }.map { it.imageView }
        drag(stage, "smile1", 2)
        ledPage.performClick(); ledPage.performClick(); idle()
        drag(stage, "ani_heart", 1)
        ledPage.performClick(); idle()
        drag(stage, "custom|0102030405060708", 0)
        soundPage.performClick(); idle()
        drag(stage, "song1", 3)
        val marks = listOf(matrix, sound).map { it.written.size }
        // One increase sets the repeat count to 1.
        stage.btnIncrease.performClick(); idle()
        stage.btnPlay.performClick(); idle()
        runBlocking { stage.playJob!!.join() }
        // The sleep shows that no late writes follow the end of the job.
        Thread.sleep(600)
        // The custom pattern from slot 0 is written first, followed by exactly two more matrix
        // writes.
        assertEquals(listOf("0102030405060708", "0066ffff7e3c1800", "3c42a581a599423c"), matrix.written.drop(marks[0]))
        // song1 in slot 3 gives fourteen writes to the sound block.
        assertEquals("0106 0106 0188 0188 01b8 01b8 0188 015d 015d 014a 014a 0126 0126 0106".split(" "), sound.written.drop(marks[1]))

        // Five more increases pass 5 and wrap the repeat count to blank, the forever setting.
        repeat(5) { stage.btnIncrease.performClick() }
        idle()
        val notes = sound.written.size
        stage.btnPlay.performClick(); idle()
        // Once two notes are written the run is stopped; after the join no further note arrives
        // within 400 ms, play is deselected and the count stays blank.
        waitUntil { sound.written.size >= notes + 2 }
        stage.btnPlay.performClick(); idle()
        runBlocking { stage.playJob!!.join() }
        idle()
        val heard = sound.written.size
        Thread.sleep(400)
        assertEquals(heard, sound.written.size)
        assertFalse(stage.btnPlay.isSelected)
        assertEquals("", stage.repeatCount.text.toString())
    }
}
