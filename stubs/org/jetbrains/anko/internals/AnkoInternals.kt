// Stand-in for Anko's AnkoInternals (org.jetbrains.anko.internals): only the members this app calls.
package org.jetbrains.anko.internals

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

object AnkoInternals {
    fun getContext(manager: ViewManager): Context =
        if (manager is ViewGroup) manager.context else (manager as AnkoContext<*>).ctx

    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context = if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    fun addView(manager: ViewManager, view: View) {
        if (manager is ViewGroup) manager.addView(view) else manager.addView(view, null)
    }

    /** Builds a view through its (Context) constructor, or else its (Context, AttributeSet?) one. */
    fun <T : View> initiateView(ctx: Context, viewClass: Class<T>): T = try {
        viewClass.getConstructor(Context::class.java).newInstance(ctx)
    } catch (e: NoSuchMethodException) {
        viewClass.getConstructor(Context::class.java, AttributeSet::class.java).newInstance(ctx, null)
    }
}
