/*
 * Supplies images for HTML rendered into a TextView. getDrawable hands back an empty URLDrawable
 * at once, and Glide later fills it with the loaded bitmap, sizes it and makes the TextView lay
 * out again. urlDrawable keeps only the most recent placeholder.
 */
package com.norrinix.exam

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import edu.melvora.swant.baselib.util.UiUtil

class HtmlImageGetter(private val context: Context, private val textView: TextView) : Html.ImageGetter {

    private var urlDrawable: URLDrawable? = null

    /**
     * Returns before any image has loaded, so the text first lays out with a placeholder that has
     * no bitmap and no bounds.
     */
    override fun getDrawable(source: String): Drawable {
        val drawable = URLDrawable()
        urlDrawable = drawable
        Glide.with(context).load(source).apply(RequestOptions().centerCrop())
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // The cast expects Glide to deliver a BitmapDrawable; any other Drawable
                        // type throws ClassCastException here.
                        drawable.map = (resource as BitmapDrawable).bitmap
                        UiUtil.getScreenWidth(context as Activity)
                        UiUtil.dp2px(context, 70)
                        resource.intrinsicWidth
                        // Bounds follow the loaded image's intrinsic size; for example, a 300x200
                        // image takes 300x200 px in the text.
                        drawable.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                        textView.invalidate()
                        // Assigning the text again makes the TextView lay it out anew, so the line
                        // height fits the new bounds.
                        textView.text = textView.text
                    }
                })
        return urlDrawable!!
    }
}
