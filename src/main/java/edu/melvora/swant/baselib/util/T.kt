/*
 * Wraps Android's Toast. The short form takes the context from BaseApplication.instance, and debug
 * goes through that same short form. showToast builds its own centred view from
 * R.layout.toast_view instead of the platform's text toast.
 */
package edu.melvora.swant.baselib.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import edu.melvora.swant.baselib.R
import edu.melvora.swant.baselib.common.ENV
import edu.melvora.swant.baselib.common.RELEASE
import edu.melvora.swant.baselib.common.base.BaseApplication

/**
 * Toasts. A null context shows nothing.
 */
object T {

    /**
     * No caller context is needed here, because the application-wide instance is passed on to the
     * null-checked overload below.
     */
    fun show(msg: String?) = show(BaseApplication.instance, msg)

    fun show(context: Context?, msg: String?) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A centred toast with the icon resId above the text.
     */
    fun showToast(context: Context?, msg: String?, resId: Int) {
        if (context == null) return
        // The layout is inflated with no parent, so the layout_* attributes on its root are
        // ignored and the toast sizes the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.toast_view, null)
        view.findViewById<ImageView>(R.id.toast_image).setBackgroundResource(resId)
        view.findViewById<TextView>(R.id.toast_text).text = msg
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        // Setting a custom toast view is deprecated API, so the warning is suppressed for this one
        // assignment.
        @Suppress("DEPRECATION")
        toast.view = view
        toast.show()
    }

    /**
     * Shown only in builds whose ENV is not RELEASE.
     */
    fun debug(msg: String?) {
        if (ENV != RELEASE) show(msg)
    }
}
