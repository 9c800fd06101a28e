// Stands in for the BLE blocks (devices) behind RxAndroidBle's RxBleClient: virtual blocks that
// advertise, connect, expose their characteristics, keep what is written to them and answer reads.
// RxBleDevice, RxBleConnection and ScanRecord are proxies answering only the calls the app makes.
package blocks

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.RxBleScanResult
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanRecord
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

val FIRMWARE_UUID: UUID = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB")

// The app never looks at the service's own UUID.
private val SERVICE_UUID: UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB")

private inline fun <reified T> answering(crossinline answer: (Any, Method, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        val a = args ?: emptyArray()
        when (method.name) {
            "equals" -> proxy === a[0]
            "hashCode" -> System.identityHashCode(proxy)
            else -> answer(proxy, method, a)
        }
    } as T

private fun unanswered(method: Method): Nothing =
    throw UnsupportedOperationException("the virtual blocks do not answer ${method.name}")

/**
 * One block. [characteristics] are its own characteristic UUIDs (from cubroid.json); reads of
 * those in [littleEndian] answer the set value with its bytes reversed.
 */
class VirtualBlock(
    val bleName: String,
    val group: Int,
    val suffix: String,
    val macAddress: String,
    characteristics: List<String>,
    var firmware: Int,
    littleEndian: List<String>
) {
    val characteristics: List<UUID> = characteristics.map { UUID.fromString(it) }
    private val littleEndian: Set<UUID> = littleEndian.map { UUID.fromString(it) }.toSet()
    private val values = ConcurrentHashMap<UUID, ByteArray>()

    /** Every write, in order: the characteristic and the bytes. */
    val writes: MutableList<Pair<UUID, ByteArray>> = CopyOnWriteArrayList()

    /** The written values as lowercase hex ("0100"), in order. */
    val written: List<String>
        get() = writes.map { (_, bytes) -> bytes.joinToString("") { "%02x".format(it) } }

    @Volatile var isOn: Boolean = true
        private set

    @Volatile private var session: Session? = null
    val isConnected: Boolean get() = session != null

    val advertisedName: String get() = "$bleName-" + "%04d".format(group) + suffix

    /** A sensor's value, as two bytes (big-endian, or little-endian for [littleEndian]). */
    fun set(characteristic: String, value: Int) {
        val uuid = UUID.fromString(characteristic)
        val bytes = byteArrayOf((value shr 8).toByte(), value.toByte())
        values[uuid] = if (uuid in this.littleEndian) bytes.reversedArray() else bytes
    }

    fun switchOn() {
        isOn = true
    }

    /** Ends its connection, if any, with an error, as a block out of reach does. */
    fun switchOff() {
        isOn = false
        session?.let {
            session = null
            it.emitter.tryOnError(BleDisconnectedException(macAddress))
        }
    }

    private inner class Session(val emitter: ObservableEmitter<RxBleConnection>) {
        val connection: RxBleConnection = answering { _, method, a ->
            when (method.name) {
                "discoverServices" -> Single.fromCallable { RxBleDeviceServices(listOf(gattService())) }
                "readCharacteristic" -> live { read(uuidOf(a[0])) }
                "writeCharacteristic" -> live {
                    val bytes = a[1] as ByteArray
                    val uuid = uuidOf(a[0])
                    values[uuid] = bytes
                    writes.add(uuid to bytes)
                    bytes
                }
                "toString" -> "VirtualConnection($advertisedName)"
                else -> unanswered(method)
            }
        }

        private fun live(operation: () -> ByteArray): Single<ByteArray> = Single.defer {
            if (session === this) Single.just(operation())
            else Single.error(BleDisconnectedException(macAddress))
        }
    }

    private fun uuidOf(target: Any?): UUID =
        (target as? BluetoothGattCharacteristic)?.uuid ?: target as UUID

    private fun read(uuid: UUID): ByteArray =
        if (uuid == FIRMWARE_UUID) "%08d".format(firmware).toByteArray(Charsets.US_ASCII)
        else values[uuid] ?: ByteArray(0)

    private fun gattService(): BluetoothGattService {
        val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        (characteristics + FIRMWARE_UUID).forEach {
            service.addCharacteristic(
                BluetoothGattCharacteristic(
                    it,
                    BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
                )
            )
        }
        return service
    }

    val device: RxBleDevice = answering { _, method, a ->
        when (method.name) {
            "getName" -> advertisedName
            "getMacAddress" -> macAddress
            "establishConnection" -> if (a.size == 1) connect() else unanswered(method)
            "toString" -> "VirtualBlock($advertisedName, $macAddress)"
            else -> unanswered(method)
        }
    }

    /** Lasts until disposed or the block is switched off. */
    private fun connect(): Observable<RxBleConnection> = Observable.create { emitter ->
        when {
            !isOn -> emitter.tryOnError(BleDisconnectedException(macAddress))
            session != null -> emitter.tryOnError(BleAlreadyConnectedException(macAddress))
            else -> {
                val opened = Session(emitter)
                session = opened
                emitter.setCancellable { if (session === opened) session = null }
                emitter.onNext(opened.connection)
            }
        }
    }

    val scanRecord: ScanRecord = answering { _, method, _ ->
        when (method.name) {
            "getDeviceName" -> advertisedName
            // One advertising structure: the complete local name (type 0x09).
            "getBytes" -> advertisedName.toByteArray().let { byteArrayOf((it.size + 1).toByte(), 0x09) + it }
            "toString" -> "VirtualScanRecord($advertisedName)"
            else -> unanswered(method)
        }
    }
}

/**
 * The client the app's BluetoothService holds (its rxBleClient). A scan emits, on the main thread
 * every [scanPeriodMs], every block switched on and not connected, until disposed.
 */
class VirtualBlocks(private val scanPeriodMs: Long = 200) : RxBleClient() {
    val blocks: MutableList<VirtualBlock> = CopyOnWriteArrayList()

    fun add(
        bleName: String,
        group: Int,
        characteristics: List<String>,
        firmware: Int,
        suffix: String = "",
        littleEndian: List<String> = emptyList(),
        macAddress: String = "CB:00:00:00:00:%02X".format(blocks.size + 1)
    ): VirtualBlock =
        VirtualBlock(bleName, group, suffix, macAddress, characteristics, firmware, littleEndian).also { blocks.add(it) }

    fun advertising(): List<VirtualBlock> = blocks.filter { it.isOn && !it.isConnected }

    /**
     * A MAC address that no added block has throws NoSuchElementException here, whereas
     * RxBleClient returns a device for any valid address.
     */
    override fun getBleDevice(macAddress: String): RxBleDevice = blocks.first { it.macAddress == macAddress }.device

    // Posted on the main looper (not Rx's interval, whose timing follows the wall clock), so a
    // paused looper advances the scan with its own clock.
    override fun scanBleDevices(scanSettings: ScanSettings, vararg scanFilters: ScanFilter): Observable<ScanResult> =
        Observable.create { emitter ->
            val handler = Handler(Looper.getMainLooper())
            val tick = object : Runnable {
                override fun run() {
                    advertising().forEach {
                        // scanSettings and scanFilters are ignored, so every advertising block is
                        // emitted whatever filter is passed, and each result carries a fixed RSSI
                        // of -60 rather than a measured one.
                        emitter.onNext(ScanResult(it.device, -60, System.nanoTime(),
                            ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, it.scanRecord, IsConnectable.CONNECTABLE))
                    }
                    if (!emitter.isDisposed) handler.postDelayed(this, scanPeriodMs)
                }
            }
            handler.post(tick)
            emitter.setCancellable { handler.removeCallbacks(tick) }
        }

    /**
     * These members throw here, while RxBleClient answers them (bonded devices, client state,
     * permission checks and the rest).
     */
    override fun getBondedDevices(): Set<RxBleDevice> = throw UnsupportedOperationException()
    override fun getConnectedPeripherals(): Set<RxBleDevice> = throw UnsupportedOperationException()
    override fun scanBleDevices(vararg filterServiceUUIDs: UUID): Observable<RxBleScanResult> =
        throw UnsupportedOperationException()
    override fun getBackgroundScanner(): BackgroundScanner = throw UnsupportedOperationException()
    override fun observeStateChanges(): Observable<RxBleClient.State> = throw UnsupportedOperationException()
    override fun getState(): RxBleClient.State = throw UnsupportedOperationException()
    override fun isScanRuntimePermissionGranted(): Boolean = throw UnsupportedOperationException()
    override fun isConnectRuntimePermissionGranted(): Boolean = throw UnsupportedOperationException()
    override fun getRecommendedScanRuntimePermissions(): Array<String> = throw UnsupportedOperationException()
    override fun getRecommendedConnectRuntimePermissions(): Array<String> = throw UnsupportedOperationException()
}
