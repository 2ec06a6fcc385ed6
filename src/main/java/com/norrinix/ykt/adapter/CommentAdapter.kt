/*
 * Binds one answer per row. The avatar is loaded by Glide, cropped to a circle, with the default
 * portrait as placeholder. The name is hidden when is_public is 0, and the answer's pictures fill
 * a nested three-column grid.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.Comment

/**
 * The answers to a question: author (匿名用户 when not public), text, pictures three to a row, time.
 */
class CommentAdapter(data: MutableList<Comment>?) : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment, data) {
    override fun convert(helper: BaseViewHolder, item: Comment) {
        Glide.with(mContext).load(item.thumb).apply(RequestOptions().placeholder(R.drawable.default_portrait).circleCrop())
            .into(helper.getView<ImageView>(R.id.iv_portrait))
        helper.setText(R.id.tv_name, if (item.is_public == 0) "匿名用户" else item.name)
            .setText(R.id.tv_content, item.content)
            .setText(R.id.tv_time, item.add_time)
        val recycler = helper.getView<RecyclerView>(R.id.recycler)
        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous answer's pictures; a null picture list gives an empty grid.
        recycler.layoutManager = GridLayoutManager(mContext, 3)
        recycler.adapter = MediaGalleryAdapter(item.picture ?: emptyList())
    }
}
