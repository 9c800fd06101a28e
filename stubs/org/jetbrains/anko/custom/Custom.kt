// Stand-in for Anko's custom view builders (org.jetbrains.anko.custom): only the members this app calls.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/** Creates the view in the parent's (optionally themed) context, runs init on it, then adds it to the parent. */
inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/** Any view class with a (Context) constructor. */
inline fun <reified T : View> ViewManager.customView(init: T.() -> Unit): T =
    ankoView({ AnkoInternals.initiateView(it, T::class.java) }, 0, init)
