// Stand-in for Anko's view builders and view helpers (org.jetbrains.anko): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

const val matchParent = -1
const val wrapContent = -2

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView({ View(it) }, 0, init)
inline fun ViewManager.space(init: Space.() -> Unit): Space = ankoView({ Space(it) }, 0, init)
inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView({ ImageView(it) }, 0, init)
inline fun ViewManager.seekBar(init: SeekBar.() -> Unit): SeekBar = ankoView({ SeekBar(it) }, 0, init)
inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit): TextView =
    ankoView({ TextView(it).apply { setText(text) } }, 0, init)
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView = ankoView({ _ScrollView(it) }, 0, init)
inline fun <reified T : View> ViewManager.customView(init: T.() -> Unit): T =
    ankoView({ AnkoInternals.initiateView(it, T::class.java) }, 0, init)

/** A ScrollView whose children's lparams are FrameLayout's. */
open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    fun <T : View> T.lparams(width: Int, height: Int): T {
        layoutParams = FrameLayout.LayoutParams(width, height)
        return this
    }
}

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("backgroundColor can only be set")
    set(value) = setBackgroundColor(value)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource can only be set")
    set(value) = setImageResource(value)

var View.padding: Int
    get() = throw UnsupportedOperationException("padding can only be set")
    set(value) = setPadding(value, value, value, value)

fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

/**
 * Unlike Anko's alert, this one takes no title and its init block is required.
 */
fun Context.alert(message: CharSequence, init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this, message).apply(init)

class AlertBuilder(ctx: Context, message: CharSequence) {
    private val builder = AlertDialog.Builder(ctx).setMessage(message)

    fun positiveButton(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(text: CharSequence, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): DialogInterface = builder.show()
}
