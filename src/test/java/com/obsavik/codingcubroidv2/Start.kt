/*
 * Runs the app as a test. It takes the blocks from attachBlocks and starts whichever activity the
 * package's launch intent names. After running the queued main-looper work, it prints the visible
 * texts, the drawable resource names inside each RecyclerView and an image count, then writes a
 * PNG of the decor view.
 */
package com.obsavik.codingcubroidv2

import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start (`mvn test -Dtest=Start`): the host's part, launching the launcher activity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val blocks = attachBlocks()
        println("Blocks advertising: " + blocks.advertising().joinToString { it.advertisedName })

        // The activity class comes from the launch intent, so the test follows the manifest's
        // launcher entry; either !! fails the test if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
        // Runs the main-looper tasks already posted, so work queued during setup() reaches the
        // views before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        // A view counts only if it and every ancestor are visible, it is attached, and some part
        // of it lies on screen.
        val shown = views(root).filter { it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) }
        println("Screen: " + activity.javaClass.simpleName)
        shown.filterIsInstance<TextView>().forEach { println("  text: " + it.text) }
        shown.filterIsInstance<RecyclerView>().forEach { list ->
            val tiles = views(list).filterIsInstance<ImageView>().filter { it.isShown }
            println("  grid of ${list.adapter?.itemCount} items, ${tiles.size} shown:")
            // Drawables not loaded from a resource report no positive createdFromResId, so only
            // named images are printed.
            tiles.mapNotNull { tile -> tile.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it > 0 } }
                .forEach { println("    " + app.resources.getResourceEntryName(it)) }
        }
        println("  images shown: ${shown.count { it is ImageView }}")

        val file = File("target/start.png")
        file.outputStream().use { drawn(root).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
