/*
 * Shows each image URL in a gallery cell, loading it with Glide and giving the ImageView the URL
 * as its transition name. When itemWidth is above zero, each cell's frame is resized to a square
 * of that many pixels.
 */
package com.norrinix.ykt.adapter

import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R

open class MediaGalleryAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_media_gallery, data) {
    /**
     * -1 keeps the layout's own size; set a value before items are bound. Must not be null, since
     * convert unwraps it with !!.
     */
    var itemWidth: Int? = -1
    override fun convert(helper: BaseViewHolder, item: String) {
        val iv: ImageView = helper.getView<ImageView>(R.id.iv)!!
        // Because the URL is the transition name, repeated URLs in the list share one name.
        ViewCompat.setTransitionName(iv, item)
        if (itemWidth!! > 0) {
            val fl: FrameLayout? = helper.getView(R.id.fl)
            if (fl != null) {
                val lp = RecyclerView.LayoutParams(
                    itemWidth!!,
                    itemWidth!!
                )
                fl.layoutParams = lp
            }
        }
        Glide.with(mContext).load(item).into(iv)
    }
}
