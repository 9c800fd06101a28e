// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines): only the members this app calls.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Each handler runs as a coroutine on the main thread (Dispatchers.Main). */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) =
    setOnClickListener { v -> CoroutineScope(Dispatchers.Main).launch { handler(v) } }

/** The long click counts as handled, so no click follows it. */
fun View.onLongClick(handler: suspend CoroutineScope.(v: View?) -> Unit) =
    setOnLongClickListener { v -> CoroutineScope(Dispatchers.Main).launch { handler(v) }; true }

fun CompoundButton.onCheckedChange(handler: suspend CoroutineScope.(buttonView: CompoundButton?, isChecked: Boolean) -> Unit) =
    setOnCheckedChangeListener { button, isChecked -> CoroutineScope(Dispatchers.Main).launch { handler(button, isChecked) } }
