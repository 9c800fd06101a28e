/*
 * Provides a coroutine click handler for a BLE item: calling it passes that item's name to the
 * owning fragment's pairing routine, and ignores its scope and view arguments.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.widget.BleView
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.AnkoContext

internal class BlePairingAction1(private val bleView: BleView,
                        private val context: AnkoContext<MainGoFragment>,
                        private val ui: MainGoFragmentUI) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        context.owner.handlePairing(bleView.name)
    }
}
