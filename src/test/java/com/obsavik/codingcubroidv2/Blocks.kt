package com.obsavik.codingcubroidv2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import blocks.VirtualBlocks
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.library.dataHelper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Attaches the virtual blocks to the app's BluetoothService: one of each kind, two DC motors. */
fun attachBlocks(group: Int = 1): VirtualBlocks {
    val vb = VirtualBlocks()
    bluetooth.service.rxBleClient = vb
    dataHelper.apply {
        fun add(name: String, vararg uuids: String) =
            vb.add(name, group, uuids.toList(), getFirmwareDate(name), littleEndian = listOf(lightSensorUuid))
        add(lightSensor, getUuid(lightSensor), getUuid(touchSensor))
        listOf(proximitySensor, sound, dcMotor, dcMotor, matrix, master).forEach { add(it, getUuid(it)) }
    }
    return vb
}

/** Runs the main looper's work due within ms. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The view and all its descendants. */
fun views(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The view as drawn, background included (real pixels need @GraphicsMode(NATIVE)). */
fun drawn(v: View): Bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
