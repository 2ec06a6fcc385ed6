/*
 * Provides a clickable text span that is drawn in a given colour without underline and, when
 * tapped, opens BaseWebViewActivity with the URL passed as the "url" extra.
 */
package edu.melvora.swant.util

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import edu.melvora.swant.baselib.common.base.BaseWebViewActivity

class WebClickSpan(var color: String, var url: String) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        // parseColor throws IllegalArgumentException for an unrecognised colour string.
        ds.color = Color.parseColor(color)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        val context: Context = widget.context
        context.startActivity(
            Intent(context, BaseWebViewActivity::class.java).putExtra(
                "url", url
            )
        )
    }
}
