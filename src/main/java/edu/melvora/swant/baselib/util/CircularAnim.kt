/*
 * show and hide give a builder of target and direction; triggerView may set the centre, and go
 * derives the centre and farthest-corner radius, then starts the reveal.
 */
package edu.melvora.swant.baselib.util

import android.view.View
import android.view.ViewAnimationUtils

import androidx.core.animation.doOnEnd

import kotlin.math.hypot
import kotlin.math.max

/**
 * Reveals or hides a view with a circle growing from, or shrinking to, the centre of the trigger
 * view: CircularAnim.show(view).triggerView(button).go(). A view not laid out yet just switches.
 */
object CircularAnim {

    fun show(view: View?) = VisibleBuilder(view, true)

    fun hide(view: View?) = VisibleBuilder(view, false)

    class VisibleBuilder(private val view: View?, private val show: Boolean) {
        private var trigger: View? = null

        fun triggerView(trigger: View?): VisibleBuilder {
            this.trigger = trigger
            return this
        }

        fun go() {
            val view = view ?: return
            if (!view.isAttachedToWindow || view.width == 0) {
                view.visibility = if (show) View.VISIBLE else View.INVISIBLE
                return
            }
            var cx = view.width / 2
            var cy = view.height / 2
            trigger?.let {
                val from = IntArray(2)
                val to = IntArray(2)
                it.getLocationInWindow(from)
                view.getLocationInWindow(to)
                // Trigger centre in the target's coordinates: trigger at window x 300, width 100,
                // target at x 200 gives cx 150.
                cx = from[0] - to[0] + it.width / 2
                cy = from[1] - to[1] + it.height / 2
            }
            // Radius reaching the farthest corner: a 400x300 view centred at (100, 50) gives
            // hypot(300, 250), about 390.5.
            val radius = hypot(max(cx, view.width - cx).toFloat(), max(cy, view.height - cy).toFloat())
            val anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, if (show) 0f else radius, if (show) radius else 0f)
            // Showing makes the view visible before the circle grows; hiding waits for the circle
            // to close before setting INVISIBLE.
            if (show) view.visibility = View.VISIBLE else anim.doOnEnd { view.visibility = View.INVISIBLE }
            anim.start()
        }
    }
}
