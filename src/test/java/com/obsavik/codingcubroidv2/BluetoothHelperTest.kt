/*
 * Checks the process-wide bluetooth helper against virtual blocks: which scan results it accepts,
 * how it links found devices one at a time, how it reports a lost block and links it again, how
 * writes are split or dropped, and how reads come back. Each test starts from freshBlocks, which
 * resets the helper and attaches new blocks. tearDown clears both scheduler handlers so nothing
 * set here reaches the next test. Links are paced with hold and step: a TestScheduler becomes the
 * main-thread scheduler, so a test decides when each pending link is delivered. Listener callbacks
 * land in heard as tagged strings, which tests compare in order.
 */
package com.obsavik.codingcubroidv2

import blocks.VirtualBlock
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.ConnRig.freshBlocks
import com.obsavik.codingcubroidv2.ConnRig.hold
import com.obsavik.codingcubroidv2.activity.PairingStatus
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.widget.ActionView
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** BluetoothHelper's rules, on the virtual blocks (group 1: one block of each kind, two DC motors). */
@RunWith(RobolectricTestRunner::class)
class BluetoothHelperTest {
    private lateinit var blocks: VirtualBlocks
    /**
     * Each callback appends "tag index status" or "tag name=value", so tests can assert both which
     * listener heard what and in which order.
     */
    private val heard = mutableListOf<String>()
    private fun listener(tag: String) = object : BluetoothUIListener {
        override fun setPairingStatus(index: Int, status: PairingStatus) { heard += "$tag $index $status" }
        override fun readValue(cubroid: String, value: Int) { heard += "$tag $cubroid=$value" }
    }

    @Before fun setUp() { blocks = freshBlocks() }
    /**
     * freshBlocks makes IO work run on the trampoline and hold may install a TestScheduler on the
     * main thread; both are undone here.
     */
    @After fun tearDown() { RxJavaPlugins.setIoSchedulerHandler(null); RxAndroidPlugins.setMainThreadSchedulerHandler(null) }

    /**
     * The n-th virtual block with that BLE name; the list index throws IndexOutOfBoundsException
     * when there are fewer such blocks.
     */
    private fun block(name: String, n: Int = 0) = blocks.blocks.filter { it.bleName == name }[n]
    /**
     * Wraps a device as a connectable all-matches scan result with a fixed signal strength and
     * timestamp.
     */
    private fun found(device: RxBleDevice) = ScanResult(device, -60, 0L, ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null, IsConnectable.CONNECTABLE)
    private fun accepts(b: VirtualBlock) = bluetooth.verifyScanResult(found(b.device))
    /**
     * Adds one more block of the given kind to the given group, advertising that kind's UUID and
     * firmware value 20201120, the value slot 0 reports in readGivesFirmwareAndSensorValues.
     */
    private fun extra(name: String, group: Int = 1) = blocks.add(name, group, listOf(dataHelper.getUuid(name)), 20201120)
    /**
     * Scans and idles so every link can finish, then disposes the scan so the next step starts
     * without one running.
     */
    private fun connectAll() { bluetooth.scanBleDevices(); idle(); bluetooth.disposeScanBleDevices() }
    /** Delivers the links held so far; links started meanwhile are held for the next step. */
    private fun step(s: TestScheduler) = hold().also { s.triggerActions(); idle() }

    /**
     * Each check changes one condition and expects the verdict to change with it.
     */
    @Test
    fun verifyScanResult() {
        // The proxy answers getMacAddress and returns null for every other method, so the device
        // has no name and its result is refused.
        val nameless = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RxBleDevice::class.java)) { _, m, _ ->
            if (m.name == "getMacAddress") "CB:00:00:00:00:FF" else null } as RxBleDevice
        assertFalse(bluetooth.verifyScanResult(found(nameless)))

        val light = block(dataHelper.lightSensor)
        assertTrue(accepts(light))
        // Once listed in scanedBleDevices the same device is refused; the later check at group 0
        // accepting it again shows prepare clearing that list.
        bluetooth.scanedBleDevices.add(found(light.device))
        assertFalse(accepts(light))
        bluetooth.prepare()
        // A device whose address matches connectingMacAddress is refused as well.
        bluetooth.connectingMacAddress = light.macAddress
        assertFalse(accepts(light))
        bluetooth.prepare()

        // With group 2 the group-1 light sensor is refused but one added to group 2 is accepted;
        // group 0 accepts the group-1 block again.
        AppPreference.group = 2
        assertFalse(accepts(light))
        assertTrue(accepts(extra(dataHelper.lightSensor, group = 2)))
        AppPreference.group = 0
        assertTrue(accepts(light))

        // The second DC motor is off during the first connectAll, so its slot stays open; switched
        // on, it is accepted and lands in slot 4. After that, one more DC motor and one more sound
        // block are refused.
        val second = block(dataHelper.dcMotor, 1)
        second.switchOff()
        connectAll()
        second.switchOn()
        assertTrue(accepts(second))
        connectAll()
        assertEquals(second.macAddress, bluetooth.connectedBle[4].macaddress)
        assertFalse(accepts(extra(dataHelper.dcMotor)))
        assertFalse(accepts(extra(dataHelper.sound)))

        // With connectMode false the already linked light sensor is still accepted, while one more
        // master block is refused.
        bluetooth.connectMode = false
        assertTrue(accepts(light))
        assertFalse(accepts(extra(dataHelper.master)))
    }

    @Test
    fun popScanResultLinksOneAtATimeAndMovesOn() {
        // The scan starts only the light sensor's link at index 0, held in first, and leaves six
        // results in scanedBleDevices.
        bluetooth.connectListener = listener("connect")
        val first = hold()
        var links = first
        bluetooth.scanBleDevices(); idle()
        assertEquals(0, bluetooth.connectingIndex)
        assertEquals(6, bluetooth.scanedBleDevices.size)
        assertEquals(listOf(block(dataHelper.lightSensor)), blocks.blocks.filter { it.isConnected })

        // The proximity sensor is off before its turn, so the link started when step moves
        // connectingIndex to 1 cannot succeed.
        block(dataHelper.proximitySensor).switchOff()
        links = step(links)
        assertTrue(bluetooth.isConnected(0))
        assertEquals(1, bluetooth.connectingIndex)
        // A linked block lost meanwhile leaves the pending link the only one.
        block(dataHelper.lightSensor).switchOff(); first.triggerActions(); idle()
        assertEquals(1, bluetooth.connectingIndex)
        assertTrue(blocks.blocks.none { it.isConnected })
        // This step delivers that failure as "connect 1 FAILED" and moves to index 2; one pop for
        // index 1 and one for index 2 bring the six results down to four.
        links = step(links)
        assertTrue("connect 1 FAILED" in heard)
        assertEquals(2, bluetooth.connectingIndex)
        assertEquals(4, bluetooth.scanedBleDevices.size)

        // Releasing the rest links slots 2 to 6; slot 0 was lost and slot 1 failed, and
        // connectingIndex -1 with an empty list means no link is pending.
        links.triggerActions(); idle()
        assertEquals(listOf(2, 3, 4, 5, 6), (0..8).filter { bluetooth.isConnected(it) })
        assertEquals(-1, bluetooth.connectingIndex)
        assertTrue(bluetooth.scanedBleDevices.isEmpty())
    }

    @Test
    fun disconnectedTellsWhoAndRescans() {
        bluetooth.connectListener = listener("connect"); bluetooth.stageListener = listener("stage")
        bluetooth.configListener = listener("config"); bluetooth.controlListener = listener("control")
        connectAll()
        heard.clear()

        // A lost light sensor reaches all four listeners with index 0, in the order control,
        // connect, config, stage; its slot's address is cleared and a new scan starts.
        block(dataHelper.lightSensor).switchOff(); idle()
        assertEquals(listOf("control 0 DISCONNECT", "connect 0 DISCONNECT", "config 0 DISCONNECT", "stage 0 DISCONNECT"), heard)
        assertEquals("", bluetooth.connectedBle[0].macaddress)
        assertNotNull(bluetooth.service.scanDisposable)

        // With the scan stopped and connectMode false, a lost sound block keeps its address in
        // slot 2 and, once back on, links again with no scan running.
        bluetooth.disposeScanBleDevices()
        bluetooth.connectMode = false
        val sound = block(dataHelper.sound)
        sound.switchOff(); idle()
        assertEquals(sound.macAddress, bluetooth.connectedBle[2].macaddress)
        sound.switchOn(); idle(200)
        assertTrue(bluetooth.isConnected(2))
        assertNull(bluetooth.service.scanDisposable)

        heard.clear()
        // disconnectAll reports to the control listener only, once for each of slots 1 to 6 (slot
        // 0 is already lost); the sort drops callback order from the check.
        bluetooth.disconnectAll(); idle()
        assertEquals((1..6).map { "control $it DISCONNECT" }, heard.sorted())
        assertNull(bluetooth.service.scanDisposable)
    }

    /**
     * With the matrix off, slot 5 stays empty while the other blocks link.
     */
    @Test
    fun writeSplitsTwoMotorCommandsAndDropsWhatCannotBeSent() {
        block(dataHelper.matrix).switchOff()
        connectAll()
        // Left and right are the blocks whose addresses sit in slots 3 and 4.
        val (left, right) = listOf(3, 4).map { i -> blocks.blocks.first { it.macAddress == bluetooth.connectedBle[i].macaddress } }
        val action = ActionView(RuntimeEnvironment.getApplication())
        action.reload("forward")
        // forward writes ff00 left and 00ff right; with true as second argument the two swap; go2
        // writes ff00 to the right motor only.
        bluetooth.write(action, false)
        bluetooth.write(action, true)
        action.reload("go2")
        bluetooth.write(action, false)
        assertEquals(listOf("ff00", "00ff"), left.written)
        assertEquals(listOf("00ff", "ff00", "ff00"), right.written)

        // "rest" sends nothing to the sound block while "0106" is sent; the write to the unlinked
        // matrix is dropped.
        bluetooth.write(dataHelper.sound, "rest")
        bluetooth.write(dataHelper.sound, "0106")
        assertEquals(listOf("0106"), block(dataHelper.sound).written)
        bluetooth.write(dataHelper.matrix, "ff")
        assertTrue(block(dataHelper.matrix).writes.isEmpty())
    }

    @Test
    fun readGivesFirmwareAndSensorValues() {
        // The matrix's older firmware value comes back from slot 5, while slot 0 reports 20201120.
        block(dataHelper.matrix).firmware = 20190101
        connectAll()
        assertEquals(20190101, bluetooth.getFirmwareDate(5))
        assertEquals(20201120, bluetooth.getFirmwareDate(0))

        val light = block(dataHelper.lightSensor)
        // Values set for the light and touch UUIDs both come from the light block; the touch read
        // reaches the stage listener under the light sensor's name with a ".touch" suffix.
        light.set(dataHelper.lightSensorUuid, 300)
        light.set(dataHelper.getUuid(dataHelper.touchSensor), 1)
        bluetooth.stageListener = listener("stage")
        bluetooth.read(dataHelper.lightSensor)
        bluetooth.read(dataHelper.touchSensor)
        idle()
        assertEquals(listOf("stage BnL Sensor=300", "stage BnL Sensor.touch=1"), heard)
    }
}
