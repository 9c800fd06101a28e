/*
 * Provides a coroutine click handler for one of the fixed motor items: calling it sends the bound
 * item's name to the owning fragment's handlePairing, and nothing else runs.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.widget.BleView
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.AnkoContext

internal class BlePairingAction2(val bleView: BleView,
                        val context: AnkoContext<MainGoFragment>,
                        val ui: MainGoFragmentUI) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?)    {
    context.owner.handlePairing(bleView.name)
}}
