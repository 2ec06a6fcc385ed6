/*
 * Builds a full-screen guide overlay: mapping collects Mapping entries, show inflates each entry's
 * guide layout into one FrameLayout added to the activity's decor view, and dismiss removes that
 * layout again. Each Mapping is filled through chainable setters with a target, a layout, a
 * gravity, a bottom margin and click bindings. show reads the guides once, but the dimming reads
 * the list on every redraw. root holds the overlay that is attached between show and dismiss.
 */
package com.norrinix.ykt.mvp.view.apply.anylayer

import android.app.Activity
import android.graphics.Canvas
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Guide overlay over the whole activity: dims everything but the target views and shows each
 * mapping's guide layout, placed by its alignment in the overlay. Touches don't reach the screen
 * below; views named in onClick call their listener.
 */
class GuideLayer(val activity: Activity) {
    /**
     * Read once when show inflates the guides and again on every redraw, where each entry's target
     * becomes a hole in the dim layer.
     */
    private val mappings = ArrayList<Mapping>()
    /**
     * The attached overlay, or null before show and after dismiss.
     */
    private var root: FrameLayout? = null

    /**
     * Returns this so calls chain, e.g. GuideLayer(a).mapping(m1).mapping(m2).show().
     */
    fun mapping(mapping: Mapping): GuideLayer {
        mappings.add(mapping)
        return this
    }

    fun show() {
        val layer = object : FrameLayout(activity) {
            // Cuts out each target's rectangle, dims the rest, then lets the guide children draw
            // on top. Window coordinates are made relative to the overlay by subtracting its own
            // location, e.g. a target at (100, 400) in an overlay at (0, 80) is cut out from (100,
            // 320).
            override fun dispatchDraw(canvas: Canvas) {
                val at = IntArray(2)
                val own = IntArray(2)
                getLocationInWindow(own)
                // save and restore bracket the clip, so the children drawn by super.dispatchDraw
                // are not clipped by the holes.
                canvas.save()
                mappings.forEach { m ->
                    m.target?.let {
                        it.getLocationInWindow(at)
                        canvas.clipOutRect(at[0] - own[0], at[1] - own[1], at[0] - own[0] + it.width, at[1] - own[1] + it.height)
                    }
                }
                canvas.drawColor(0x99000000.toInt())
                canvas.restore()
                super.dispatchDraw(canvas)
            }
        }
        // Makes the overlay consume taps, so they do not reach the views under it.
        layer.isClickable = true
        mappings.forEach { m ->
            val guide = LayoutInflater.from(activity).inflate(m.guideRes, layer, false)
            // The guide is inflated against the overlay only to resolve its own size params. Those
            // params are copied into FrameLayout params so that gravity and the bottom margin can
            // be set.
            val lp = FrameLayout.LayoutParams(guide.layoutParams)
            lp.gravity = m.gravity
            lp.bottomMargin = m.marginBottom
            // Each id is looked up inside this guide, and ids it lacks are skipped. The listener
            // receives this GuideLayer, so it can call dismiss.
            m.clicks.forEach { (id, listener) -> guide.findViewById<View>(id)?.setOnClickListener { listener(this, it) } }
            layer.addView(guide, lp)
        }
        (activity.window.decorView as ViewGroup).addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root = layer
    }

    /**
     * Removes the overlay from its parent; does nothing if show was never called.
     */
    fun dismiss() {
        (root?.parent as ViewGroup?)?.removeView(root)
        root = null
    }

    /**
     * Each value carries a Gravity flag, and Mapping ORs the two together, e.g. CENTER_PARENT with
     * ALIGN_PARENT_BOTTOM gives CENTER_HORIZONTAL or BOTTOM.
     */
    object Align {
        enum class Horizontal(val gravity: Int) { CENTER_PARENT(Gravity.CENTER_HORIZONTAL) }
        enum class Vertical(val gravity: Int) { ALIGN_PARENT_BOTTOM(Gravity.BOTTOM) }
    }

    /**
     * One guide step: an optional view left undimmed, the layout shown, its placement, and
     * id-to-listener bindings.
     */
    class Mapping {
        var target: View? = null
        var guideRes = 0
        var gravity = 0
        var marginBottom = 0
        val clicks = ArrayList<Pair<Int, (GuideLayer, View) -> Unit>>()

        fun targetView(view: View) = apply { target = view }
        fun guideView(layoutRes: Int) = apply { guideRes = layoutRes }
        fun horizontalAlign(align: Align.Horizontal) = apply { gravity = gravity or align.gravity }
        fun verticalAlign(align: Align.Vertical) = apply { gravity = gravity or align.gravity }
        fun marginBottom(margin: Int) = apply { marginBottom = margin }
        /**
         * Adds one pair per id, so one listener can serve several views.
         */
        fun onClick(listener: (GuideLayer, View) -> Unit, vararg ids: Int) = apply { ids.forEach { clicks.add(it to listener) } }
    }
}
