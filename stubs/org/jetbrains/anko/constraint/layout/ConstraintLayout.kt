// Stand-in for Anko's ConstraintLayout DSL (org.jetbrains.anko.constraint.layout): only the members this app calls.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.jetbrains.anko.custom.ankoView

const val matchConstraint = 0

open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    fun <T : View> T.lparams(width: Int, height: Int, init: ConstraintLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = ConstraintLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun <T : View> T.lparams(width: Int, height: Int, init: ConstraintLayout.LayoutParams.() -> Unit = {}): T {
    layoutParams = ConstraintLayout.LayoutParams(width, height).apply(init)
    return this
}

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit): _ConstraintLayout =
    ankoView({ _ConstraintLayout(it) }, 0, init)

/** Clones the layout's current constraints, lets init change them, and applies the result to the layout. */
fun ConstraintLayout.applyConstraintSet(init: ConstraintSetBuilder.() -> Unit) {
    ConstraintSetBuilder().apply {
        clone(this@applyConstraintSet)
        init()
        applyTo(this@applyConstraintSet)
    }
}

class ConstraintSetBuilder : ConstraintSet() {
    /**
     * This stub's Side has no BASELINE, unlike Anko's ConstraintSetBuilder.Side, so
     * baseline-to-baseline connections cannot be expressed through it.
     */
    enum class Side(val value: Int) {
        LEFT(ConstraintSet.LEFT), RIGHT(ConstraintSet.RIGHT), TOP(ConstraintSet.TOP),
        BOTTOM(ConstraintSet.BOTTOM), START(ConstraintSet.START), END(ConstraintSet.END)
    }

    class Connection(val from: Side, val to: Side, val targetId: Int, val margin: Int = 0)

    inner class ViewConstraintBuilder(private val viewId: Int) {
        fun connect(vararg connections: Connection) = connections.forEach {
            this@ConstraintSetBuilder.connect(viewId, it.from.value, it.targetId, it.to.value, it.margin)
        }
    }

    operator fun View.invoke(init: ViewConstraintBuilder.() -> Unit) = ViewConstraintBuilder(id).init()

    infix fun Pair<Side, Side>.of(targetId: Int) = Connection(first, second, targetId)
    infix fun Pair<Side, Side>.of(target: View) = Connection(first, second, target.id)
    infix fun Connection.margin(value: Int) = Connection(from, to, targetId, value)
}
