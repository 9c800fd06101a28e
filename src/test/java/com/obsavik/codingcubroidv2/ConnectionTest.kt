/*
 * Holds the test setup shared with the other tests and drives the connection screens from
 * MainActivity as a user would. ConnRig resets the process-wide bluetooth helper, runs IO work on
 * the trampoline scheduler and lets a test hold main-thread work on a TestScheduler until it
 * triggers it. connectSounds counts connect sounds through the shadow of the player's SoundPool.
 * ConnectionTest opens each screen by clicking a navigation image, builds the activity from the
 * intent MainActivity recorded, and checks cards, toasts, icons and the helper's slots as held
 * links are released.
 */
package com.obsavik.codingcubroidv2

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.SoundPool
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.ConnRig.connectSounds
import com.obsavik.codingcubroidv2.ConnRig.freshBlocks
import com.obsavik.codingcubroidv2.ConnRig.hold
import com.obsavik.codingcubroidv2.activity.ConnectedActivity
import com.obsavik.codingcubroidv2.activity.GroupActivity
import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.SearchActivity
import com.obsavik.codingcubroidv2.base.BaseComponent
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.fragment.ui.ConnectedFragmentUI
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.SoundPlayer
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.widget.SSFlatButton
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The test side of the blocks: a fresh helper per test, and a hold on what reaches the main thread. */
object ConnRig {

    /** Ends what an earlier test left in the process-wide helper and attaches fresh blocks; reads run at once. */
    fun freshBlocks(): VirtualBlocks {
        // Listeners are cleared first so the scan stop and disconnectAll below do not reach an
        // earlier test's listeners; then every slot's connection, service, address and firmware
        // are blanked, connectMode set and prepare called.
        bluetooth.apply {
            connectListener = null; stageListener = null; configListener = null; controlListener = null
            disposeScanBleDevices(); disconnectAll()
            connectedBle.forEach { it.connection = null; it.service = null; it.macaddress = ""; it.firmware = 0 }
            connectMode = true; prepare()
        }
        // The trampoline runs IO work on the calling thread, so reads finish inside the call;
        // clearing the main-thread handler releases any scheduler an earlier hold installed.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler(null)
        // Recorded playbacks are cleared so connectSounds counts only this test's sounds.
        shadowOf(pool).clearPlayed()
        return attachBlocks()
    }

    /** Links (and reads) made from now on reach the main thread only when [s] is triggered. */
    fun hold(s: TestScheduler = TestScheduler()) = s.also { RxAndroidPlugins.setMainThreadSchedulerHandler { s } }

    /**
     * Reads the private soundPool field of sound by reflection so its shadow can report what was
     * played.
     */
    private val pool get() = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(sound) as SoundPool
    /**
     * How many times the connect_ok resource has been played since the last clear.
     */
    fun connectSounds() = shadowOf(pool).getResourcePlaybacks(R.raw.connect_ok).size
}

/** The connection jobs, started from MainActivity as a user starts them, on the virtual blocks. */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private lateinit var blocks: VirtualBlocks
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() { blocks = freshBlocks() }
    @After fun tearDown() { RxJavaPlugins.setIoSchedulerHandler(null); RxAndroidPlugins.setMainThreadSchedulerHandler(null) }

    /**
     * MainActivity is built from the launcher intent, run through setup and idled so its start-up
     * work completes.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get().also { idle() }
    private fun <T : Activity> open(main: MainActivity, button: Int, cls: Class<T>): T {
        // Picks the button-th navigation image not counting the logo, clicks it, then builds and
        // sets up the activity that click started from the recorded intent.
        views(main.findViewById(BaseComponent.kNavigation)).filter { it is ImageView && it.id != BaseComponent.kLogo }[button].performClick()
        idle()
        return Robolectric.buildActivity(cls, shadowOf(main).nextStartedActivity).setup().get().also { idle(50) }
    }
    /**
     * Resource id the view's drawable was created from.
     */
    private fun image(v: ImageView) = shadowOf(v.drawable).createdFromResId
    /**
     * Switches off each block whose name is not listed; called with no names, it switches all of
     * them off.
     */
    private fun only(vararg names: String) = blocks.blocks.filter { it.bleName !in names }.forEach { it.switchOff() }
    private val toast get() = ShadowToast.getTextOfLatestToast()

    /**
     * The sixth block gets an older firmware value, which the test expects to show the update
     * button and the update icon on card 5.
     */
    @Test
    fun connectScreenConnectsEveryBlockShowsLossAndOpensTheUpdate() {
        blocks.blocks[5].firmware = 20190101
        // With links held, only card 0 shows a spinner and the toast names the light sensor as
        // connecting.
        val links = hold()
        val screen = open(main(), 2, ConnectedActivity::class.java)
        val list = screen.findViewById<RecyclerView>(screen.kRecyclerView)
        fun card(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun spinners() = (0..6).filter { card(it).findViewById<View>(ConnectedFragmentUI.kIndicator).visibility == View.VISIBLE }

        assertEquals(listOf(0), spinners())
        assertEquals("Light Sensor is connecting...", toast)
        // Releasing the links connects all seven slots, swaps card 0 to its connected image,
        // clears every spinner and plays the connect sound seven times.
        links.triggerActions(); idle(50)
        assertTrue((0..6).all { bluetooth.isConnected(it) })
        assertEquals(R.drawable.img_connect_light_touch, image(card(0).findViewById(ConnectedFragmentUI.kImgCubroid)))
        assertEquals(listOf<Int>(), spinners())
        assertTrue(ShadowToast.showedToast("DC Motor 2 is connected."))
        assertEquals(7, connectSounds())
        assertEquals(View.VISIBLE, screen.btnUpdate.visibility)
        assertEquals(View.VISIBLE, card(5).findViewById<View>(ConnectedFragmentUI.kUpdateIcon).visibility)

        // Switching off the first block and releasing its callback shows the disconnected toast
        // and card 0's disabled image.
        blocks.blocks[0].switchOff(); links.triggerActions(); idle(50)
        assertEquals("Light Sensor is disconnected.", toast)
        assertEquals(R.drawable.img_connect_light_touch_disabled, image(card(0).findViewById(ConnectedFragmentUI.kImgCubroid)))

        // The update button disconnects every block and opens the store page of the firmware app.
        screen.btnUpdate.performClick(); idle()
        assertTrue(blocks.blocks.none { it.isConnected } && (0..6).none { bluetooth.isConnected(it) })
        assertEquals("market://details?id=com.obsavik.cubroidfirmware", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun pairingScreenConnectsClosesAndConnectsATappedDeviceIntoItsBlock() {
        // Only the light sensor and the master are on.
        only(dataHelper.lightSensor, dataHelper.master)
        val auto = hold()
        val main = main()
        // Pairing the master from MainGoFragment starts SearchActivity with the block name in the
        // "cubroid" extra.
        main.supportFragmentManager.fragments.filterIsInstance<MainGoFragment>().single().handlePairing(dataHelper.master)
        idle()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(dataHelper.master, intent.getStringExtra("cubroid"))
        val screen = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get().also { idle(50) }

        // The light sensor links first; the master block, found meanwhile, is listed.
        val list = screen.findViewById<RecyclerView>(screen.kRecyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        // A real link takes longer than the refusal of a second link to the same device.
        val tapped = hold()
        (list.getChildAt(0) as ViewGroup).getChildAt(0).performClick(); idle()
        // auto is installed again before it is triggered, so work it schedules stays on auto and
        // the tapped link is delivered only afterwards.
        hold(auto).triggerActions(); idle()
        tapped.triggerActions(); idle()

        // The master ends in slot 6 with the light sensor still in slot 0, and the connect sound
        // played twice.
        assertEquals(blocks.blocks.first { it.bleName == dataHelper.master }.macAddress, bluetooth.connectedBle[6].macaddress)
        assertTrue(bluetooth.isConnected(0) && bluetooth.isConnected(6))
        assertEquals("Master is connected.", toast)
        assertEquals(2, connectSounds())
        assertFalse(screen.isFinishing)
        // After idle(700) the screen is finishing and has dropped its connect listener.
        idle(700)
        assertTrue(screen.isFinishing)
        assertNull(bluetooth.connectListener)
    }

    @Test
    fun pairingScreenLeftBeforeAnyLinkStopsItsScan() {
        // Every block is off, so the scan finds nothing to link.
        only()
        val main = main()
        main.supportFragmentManager.fragments.filterIsInstance<MainGoFragment>().single().handlePairing(dataHelper.master)
        idle()
        val screen = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        assertNotNull(bluetooth.service.scanDisposable)
        // Destroying the screen before any link clears both the connect listener and the scan
        // disposable.
        screen.pause().stop().destroy()
        assertNull(bluetooth.connectListener)
        assertNull(bluetooth.service.scanDisposable)
    }

    @Test
    fun groupIsStoredFiltersTheScanAndLinksTheFirmwareApp() {
        // The stored group 3 shows in the edit field; saving 2 stores it and closes the screen.
        AppPreference.group = 3
        val main = main()
        var screen = open(main, 3, GroupActivity::class.java)
        assertEquals("3", screen.editText.text.toString())
        screen.editText.setText("2")
        views(screen.window.decorView).filterIsInstance<SSFlatButton>()[0].performClick(); idle()
        assertEquals(2, AppPreference.group)
        assertTrue(screen.isFinishing)

        // A sound block in group 2 is the only one the connect screen links, into slot 2.
        val sound = blocks.add(dataHelper.sound, 2, listOf(dataHelper.getUuid(dataHelper.sound)), 20201120)
        open(main, 2, ConnectedActivity::class.java)
        assertEquals(listOf(2), (0..8).filter { bluetooth.isConnected(it) })
        assertEquals(sound.macAddress, bluetooth.connectedBle[2].macaddress)

        screen = open(main, 3, GroupActivity::class.java)
        // An empty entry is stored as group 0, after which all seven original blocks link.
        screen.editText.setText("")
        views(screen.window.decorView).filterIsInstance<SSFlatButton>()[0].performClick(); idle(200)
        assertEquals(0, AppPreference.group)
        assertTrue((0..6).all { bluetooth.isConnected(it) })

        // The firmware app is registered with a launcher filter so the second button can start it;
        // that button also disconnects every block and closes the screen.
        val firmwareApp = ComponentName("com.obsavik.cubroidfirmware", "com.obsavik.cubroidfirmware.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(firmwareApp)
            addIntentFilterForActivity(firmwareApp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        screen = open(main, 3, GroupActivity::class.java)
        views(screen.window.decorView).filterIsInstance<SSFlatButton>()[1].performClick(); idle()
        assertTrue(blocks.blocks.none { it.isConnected } && (0..8).none { bluetooth.isConnected(it) })
        assertEquals(firmwareApp, shadowOf(app).nextStartedActivity.component)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bleIconsShowConnectedAndConnecting() {
        // Only sound and master are on; all five of MainGoFragment's BLE icons start with their
        // disabled images.
        only(dataHelper.sound, dataHelper.master)
        val links = hold()
        val main = main()
        val icons = main.supportFragmentManager.fragments.filterIsInstance<MainGoFragment>().single().allBles()
        fun connecting() = icons.filter { it.progressBar.visibility == View.VISIBLE }.map { it.name }
        fun connected() = icons.filter { image(it.imageView) == it.resourceId }.map { it.name }
        assertEquals(5, icons.size)
        assertTrue(icons.all { image(it.imageView) == it.disabledResourceId })

        // With links held only the sound icon shows progress; once released, both sound and master
        // show their connected images.
        open(main, 2, ConnectedActivity::class.java)
        assertEquals(listOf(dataHelper.sound), connecting())
        assertEquals(listOf<String>(), connected())
        links.triggerActions(); idle()
        assertEquals(listOf<String>(), connecting())
        assertEquals(setOf(dataHelper.sound, dataHelper.master), connected().toSet())

        // Losing the master reverts only the master's icon.
        blocks.blocks.first { it.bleName == dataHelper.master }.switchOff(); links.triggerActions(); idle()
        assertEquals(listOf(dataHelper.sound), connected())
    }
}
