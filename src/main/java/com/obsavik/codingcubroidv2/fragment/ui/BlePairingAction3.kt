/*
 * Provides a coroutine click handler for stage items, built with the layout that contains the
 * item. Calling it only forwards the bound item's name to the owning fragment's handlePairing.
 */
package com.obsavik.codingcubroidv2.fragment.ui

import android.view.View
import com.obsavik.codingcubroidv2.fragment.MainGoFragment
import com.obsavik.codingcubroidv2.widget.BleView
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.constraint.layout._ConstraintLayout

internal class BlePairingAction3(val bleView: BleView,
                        val constraintLayout: _ConstraintLayout,
                        val context: AnkoContext<MainGoFragment>,
                        val ui: MainGoFragmentUI) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?)    {
        context.owner.handlePairing(bleView.name)
    }
}
