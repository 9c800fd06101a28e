/*
 * A process-wide singleton keeps one slot for each name from dataHelper.bleNames() and runs a
 * one-at-a-time scan-then-connect queue through BluetoothService. It also forwards pairing status
 * and read values to up to four UI listeners. Scan results that pass verifyScanResult are queued
 * in scanedBleDevices. popScanResult then starts one connection, marked busy by connectingIndex
 * and connectingMacAddress. BluetoothService calls back into connected, disconnected, readFirmware
 * and readValue, which update the slot and pop the next queued result. Reads and writes find a
 * slot by name and use the characteristic whose UUID DataHelper gives for that name.
 */
package com.obsavik.codingcubroidv2.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanResult
import com.obsavik.codingcubroidv2.activity.PairingStatus
import com.obsavik.codingcubroidv2.extension.name
import com.obsavik.codingcubroidv2.extension.uuidString
import com.obsavik.codingcubroidv2.interface_.BluetoothListener
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.DataHelper
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.ConnectedBle
import com.obsavik.codingcubroidv2.widget.ActionView

class BluetoothHelper : BluetoothListener {
    companion object {
        @Volatile
        private var instance: BluetoothHelper? = null

        fun getInstance(): BluetoothHelper =
            instance ?: synchronized(this) {
                instance ?: BluetoothHelper().also { instance = it }
            }
    }

    var stageListener: BluetoothUIListener? = null
    var connectListener: BluetoothUIListener? = null
    var configListener: BluetoothUIListener? = null
    var controlListener: BluetoothUIListener? = null

    /**
     * Compared as-is with characteristic.uuidString in readFirmware(index), so the stored form is
     * lowercase.
     */
    private val UUID_FIRMWARE = "00002A26-0000-1000-8000-00805F9B34FB".lowercase()
    /**
     * Queue of accepted scan results; the head is the next connection candidate, and
     * verifyScanResult rejects a MAC already queued.
     */
    var scanedBleDevices: ArrayList<ScanResult> = arrayListOf()
    /**
     * One entry per name, filled in init; an entry's position is the slot index passed to
     * establishConnection and to every listener.
     */
    var connectedBle: ArrayList<ConnectedBle> = arrayListOf()
    var service: BluetoothService = BluetoothService()
    /**
     * Slot of the connection attempt in progress, or -1; popScanResult starts nothing while it is
     * 0 or more.
     */
    var connectingIndex: Int = -1
    var connectingMacAddress: String = ""
    /**
     * True pairs new devices by name prefix; false only reconnects to slots whose remembered MAC
     * matches the scan.
     */
    var connectMode: Boolean = true
    /**
     * Set by disconnectAll and linkFirmwareApp so that disconnected skips its rescan; only prepare
     * clears it.
     */
    var allDisconnect: Boolean = false
    /**
     * Slot name used by popScanResult(index) to pick which slot a manually chosen scan result
     * connects to.
     */
    var targetCubroid: String = ""

    /**
     * Registers as the service listener first, so callbacks arrive here; every slot starts
     * unconnected with firmware 0.
     */
    init {
        service.listener = this
        dataHelper.bleNames().forEach {
            connectedBle.add(
                ConnectedBle(
                    name = it,
                    connection = null,
                    service = null,
                    macaddress = "",
                    firmware = 0
                )
            )
        }
    }

    /**
     * Resets the queue and connecting state but leaves slots and their connections untouched.
     */
    fun prepare() {
        connectingIndex = -1
        connectingMacAddress = ""
        scanedBleDevices.clear()
        allDisconnect = false
    }

    /**
     * Unconnected slots forget their remembered MAC, so reconnect mode no longer matches them;
     * connected slots keep theirs.
     */
    fun prepareReconnect() {
        connectedBle.forEach {
            if (it.macaddress.isNotEmpty() && it.connection == null) {
                it.macaddress = ""
            }
        }
    }

    fun disconnectAll() {
        allDisconnect = true
        service.disconnectAll()
    }

    fun linkFirmwareApp() {
        allDisconnect = true
        disposeScanBleDevices()
        service.disconnectAll()
    }

    fun scanBleDevices() {
        service.scanBleDevices()
    }

    fun disposeScanBleDevices() {
        service.disposeScanBleDevices()
    }

    fun isConnected(name: String): Boolean {
        return isConnected(bleNameToIndex(name))
    }

    /**
     * index must be a valid slot; the name overload passes -1 for an unknown name.
     */
    fun isConnected(index: Int): Boolean {
        return connectedBle[index].connection != null
    }

    fun isConnecting(name: String): Boolean {
        return bleNameToIndex(name) == connectingIndex
    }

    fun bleNameToIndex(name: String): Int {
        return connectedBle.map { it.name }.indexOf(name)
    }

    fun getFirmwareDate(index: Int): Int {
        return connectedBle[index].firmware
    }

    /**
     * True only when slots 3 and 4 both hold a connection, so it depends on the order of bleNames.
     */
    fun hasAllDcMotor(): Boolean {
        return isConnected(3) && isConnected(4)
    }

    /**
     * Checks run in order: a name is required, then the MAC must not be connecting or already
     * queued. Reconnect mode then accepts only remembered MACs. Connect mode applies the prefix,
     * group and free-slot checks below.
     */
    fun verifyScanResult(scanResult: ScanResult): Boolean {
        if (scanResult.name.isNullOrEmpty()) return false
        if (connectingMacAddress == scanResult.bleDevice.macAddress) return false
        if (scanedBleDevices.map { it.bleDevice.macAddress }.contains(scanResult.bleDevice.macAddress)) {
            return false
        }
        if (!connectMode) {
            return connectedBle.map { it.macaddress }.contains(scanResult.bleDevice.macAddress)
        }

        val splited = scanResult.name!!.split("-")
        var cubroid = splited.firstOrNull()
        if (cubroid == null) {
            cubroid = ""
        } else if (!dataHelper.bleNames().contains(cubroid)) {
            return false
        }

        // Group filter: with AppPreference.group 1234, "X-1234" passes and "X-0567" is rejected.
        // "X-12" is too short to be checked, and a non-numeric "X-ABCD" also passes.
        val groupStr = splited.getOrNull(1)
        if (groupStr != null && groupStr.length > 3) {
            val groupId = groupStr.substring(0, 4).toIntOrNull()
            if (groupId != null) {
                if (AppPreference.group > 0) {
                    if (AppPreference.group != groupId) {
                        return false
                    }
                }
            }
        }

        // A DC motor prefix is rejected when exactly one DC slot is still waiting; any other name
        // is rejected once its slot is connected.
        if (isDCMotor(cubroid)) {
            if (waitDCMotors().size == 1) {
                return false
            }
        } else {
            if (connectedBle.filter { it.connection != null }.map { it.name }.contains(cubroid)) {
                return false
            }
        }
        return true
    }

    fun isDCMotor(name: String): Boolean {
        return dataHelper.dcMotor == name
    }

    /**
     * Slots whose names start with dcMotor and have no connection, in slot order.
     */
    fun waitDCMotors(): List<String> {
        return connectedBle
            .filter { it.name.startsWith(dataHelper.dcMotor) }
            .filter { it.connection == null }
            .map { it.name }
    }

    /**
     * With an empty queue in reconnect mode, scanning stops once no remembered-but-unconnected
     * slot remains. Otherwise the head is always removed. If it fits no slot, the method recurses
     * on the next one, so one call can drain several entries.
     */
    fun popScanResult() {
        if (scanedBleDevices.size == 0) {
            if (!connectMode) {
                if (connectedBle.filter { it.macaddress.isNotEmpty() && it.connection == null }.size == 0) {
                    disposeScanBleDevices()
                }
            }

            return
        }
        if (connectingIndex >= 0) return
        var waitIndex = -1
        scanedBleDevices.getOrNull(0)?.let { device ->
            waitIndex = if (connectMode) {
                val cubid = device.name!!.split("-").firstOrNull()
                if (cubid != null) getWaitIndex(cubid) else -1
            } else {
                // In reconnect mode the last slot whose remembered MAC equals the device's MAC
                // wins.
                var waitIndex = -1
                connectedBle.forEachIndexed { index, ble ->
                    if (ble.macaddress == device.bleDevice.macAddress)
                        waitIndex = index
                }
                waitIndex
            }
        }

        // Busy state is set before connecting, so later results only queue until connected or
        // disconnected clears it.
        if (waitIndex >= 0) {
            val device = scanedBleDevices[0]
            connectingIndex = waitIndex
            connectingMacAddress = device.bleDevice.macAddress
            service.establishConnection(device.bleDevice.macAddress, waitIndex)
            connectListener?.setPairingStatus(waitIndex, PairingStatus.START)
            stageListener?.setPairingStatus(waitIndex, PairingStatus.START)
            configListener?.setPairingStatus(waitIndex, PairingStatus.START)
            controlListener?.setPairingStatus(waitIndex, PairingStatus.START)
        }

        if (scanedBleDevices.indices.contains(0)) {
            scanedBleDevices.removeAt(0)
        }

        if (waitIndex < 0) {
            popScanResult()
        }
    }

    /**
     * Does not check connectingIndex and does not remove the entry from the queue. An unknown
     * targetCubroid yields slot -1, and only connectListener is told.
     */
    fun popScanResult(index: Int) {
        val device = scanedBleDevices[index]
        connectingIndex = bleNameToIndex(targetCubroid)
        connectingMacAddress = device.bleDevice.macAddress
        service.establishConnection(device.bleDevice.macAddress, connectingIndex)
        connectListener?.setPairingStatus(connectingIndex, PairingStatus.START)
    }

    /**
     * For DC motors, one waiting slot gives -1 and two or more give the first. For example,
     * waiting [dcMotor, dcMotor2] returns dcMotor's slot. Other names return their slot only while
     * it is unconnected.
     */
    fun getWaitIndex(name: String): Int {
        if (isDCMotor(name)) {
            val names = waitDCMotors()
            if (names.size == 1) return -1
            return names.firstOrNull()?.let { first -> connectedBle.map { it.name }.indexOf(first) } ?: -1
        }

        val names = connectedBle
            .filter { it.connection == null }
            .map { it.name }
        return if (names.filter { it == name }.size == 0) {
            -1
        } else connectedBle.map { it.name }.indexOf(name)
    }

    override fun scanBleDevices(scanResult: ScanResult) {
        if (!verifyScanResult(scanResult)) return

        scanedBleDevices.add(scanResult)
        popScanResult()
    }

    /**
     * Issues a read for each firmware-UUID characteristic, tagged with the slot name; the value
     * returns through readFirmware(cubroid, value).
     */
    fun readFirmware(index: Int) {
        val ble = connectedBle[index]
        ble.connection?.let { connection ->
            ble.service?.let { service ->
                service.bluetoothGattServices.forEach {
                    it.characteristics.forEach { characteristic ->
                        if (characteristic.uuidString == UUID_FIRMWARE) {
                            this.service.readValueFrom(connection, characteristic, ble.name)
                        }
                    }
                }
            }
        }
    }

    /**
     * Firmware is reset to 0 until the read answers. Connecting state is cleared before
     * popScanResult so the next queued device can start.
     */
    override fun connected(
        index: Int,
        connection: RxBleConnection,
        service: RxBleDeviceServices,
        macAddress: String
    ) {
        connectedBle[index].let {
            it.connection = connection
            it.service = service
            it.macaddress = macAddress
            it.firmware = 0
        }
        connectListener?.setPairingStatus(index, PairingStatus.SUCCESS)
        stageListener?.setPairingStatus(index, PairingStatus.SUCCESS)
        configListener?.setPairingStatus(index, PairingStatus.SUCCESS)
        controlListener?.setPairingStatus(index, PairingStatus.SUCCESS)

        connectingIndex = -1
        connectingMacAddress = ""
        readFirmware(index)
        popScanResult()
    }

    override fun disconnected(
        index: Int,
        macAddress: String,
        throwable: Throwable?
    ) {
        // FAILED means the slot never held a connection (a failed attempt); DISCONNECT means an
        // existing link dropped.
        var newState = PairingStatus.FAILED

        connectedBle[index].let {
            if (it.connection != null) newState = PairingStatus.DISCONNECT

            it.connection = null
            it.service = null
            it.firmware = 0
            // Reconnect mode keeps the MAC so that verifyScanResult and popScanResult can match
            // this device again.
            if (connectMode) {
                it.macaddress = ""
            }
        }
        // Only the pending link's own end clears the connecting state.
        if (connectingIndex == index) {
            connectingIndex = -1
            connectingMacAddress = ""
        }

        // controlListener hears every disconnect; the other listeners and the rescan follow only
        // for error-caused drops outside disconnectAll.
        controlListener?.setPairingStatus(index, newState)

        if (allDisconnect) return
        if (throwable == null) return

        connectListener?.setPairingStatus(index, newState)
        configListener?.setPairingStatus(index, newState)
        stageListener?.setPairingStatus(index, newState)


        // Restarts scanning if no scan subscription exists; otherwise moves on to the next queued
        // result.
        if (service.scanDisposable == null) {
            scanBleDevices()
        } else {
            popScanResult()
        }
    }

    override fun readFirmware(cubroid: String, value: Int) {
        // dataHelper.getIndex's result is used directly as a connectedBle slot.
        val idx = dataHelper.getIndex(cubroid)
        connectedBle[idx].firmware = value
        // Reported with index -1 instead of a slot.
        connectListener?.setPairingStatus(-1, PairingStatus.SUCCESS)
    }

    override fun readValue(cubroid: String, value: Int) {
        stageListener?.readValue(cubroid, value)
        configListener?.readValue(cubroid, value)
    }

    fun stopDCMotor() {
        write(dataHelper.dcMotor, "0000")
        write(dataHelper.dcMotor2, "0000")
    }

    /**
     * dcMotor3 actions go to dcMotor2. dcMotor2 actions carry two comma-separated commands, one
     * per motor. With "0100,0200" and reverse, dcMotor gets "0200" and dcMotor2 gets "0100"; fewer
     * than two parts throws.
     */
    fun write(action: ActionView, reverse: Boolean) {
        if (action.cubroid == dataHelper.dcMotor3) {
            write(dataHelper.dcMotor2, action.command)
        } else if (action.cubroid == dataHelper.dcMotor2) {
            val split = action.command.split(",").map { it.trim() }
            val command1 = if (reverse) split[1] else split[0]
            val command2 = if (reverse) split[0] else split[1]
            write(dataHelper.dcMotor, command1.trim())
            write(dataHelper.dcMotor2, command2.trim())
        } else {
            write(action.cubroid, action.command)
        }
    }

    fun writeSong(command: String) {
        write(dataHelper.sound, command)
    }

    /**
     * Does nothing silently for "rest", an unknown name, an unconnected slot, or no matching
     * characteristic.
     */
    fun write(cubroid: String, command: String) {
        if (command == "rest") return
        val idx = connectedBle.map { it.name }.indexOf(cubroid)
        if (connectedBle.indices.contains(idx)) {
            val connection = connectedBle[idx].connection ?: return
            val characteristic = getCharacteristic(cubroid) ?: return
            service.writeValueTo(connection, characteristic, command)
        }
    }

    fun read(cubroid: String) {
        var idx = connectedBle.map { it.name }.indexOf(cubroid)
        // The cubroid at index 7 is reached through the device at index 0
        if (idx == 7) idx = 0

        if (connectedBle.indices.contains(idx)) {
            val connection = connectedBle[idx].connection ?: return
            val characteristic = getCharacteristic(cubroid) ?: return
            service.readValueFrom(connection, characteristic, cubroid)
        }
    }

    /**
     * Matches UUIDs case-insensitively and returns the first match across all services. cubroid
     * must name a slot, since a -1 index would be used unchecked.
     */
    fun getCharacteristic(cubroid: String): BluetoothGattCharacteristic? {
        val uuid = DataHelper.getInstance().getUuid(cubroid)
        var idx = connectedBle.map { it.name }.indexOf(cubroid)
        if (idx == 7) idx = 0
        val bleService = connectedBle[idx].service ?: return null
        bleService.bluetoothGattServices.forEach {
            it.characteristics.forEach { characteristic ->
                if (characteristic.uuidString.lowercase() == uuid.lowercase()) {
                    return characteristic
                }
            }
        }
        return null
    }
}

// The process-wide BluetoothHelper
val bluetooth: BluetoothHelper
    get() = BluetoothHelper.getInstance()
