/*
 * Binds each ranking entry to a list row. Ranks 1 to 3 get a medal image in the rank icon, and any
 * other rank is shown as a number in the rank text. Every row also gets a circular portrait, a
 * name and a points value. All images are loaded through Glide with the adapter's context.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.RankItem

class PointsRankAdapter(data: MutableList<RankItem>?) :
    BaseQuickAdapter<RankItem, BaseViewHolder>(R.layout.item_points_rank, data) {

    override fun convert(helper: BaseViewHolder, item: RankItem) {
        var ivRank: ImageView = helper.getView(R.id.iv_rank)
        var tvRank: TextView = helper.getView(R.id.tv_rank)
        // Each branch sets both the icon and the text because rows are recycled: a row that last
        // showed a medal may now show, say, rank 7.
        when (item.credit_rank) {
            1 -> {
                Glide.with(mContext).load(R.mipmap.icon_first).into(ivRank)
                tvRank.text = ""
            }
            2 -> {
                Glide.with(mContext).load(R.mipmap.icon_second).into(ivRank)
                tvRank.text = ""
            }
            3 -> {
                Glide.with(mContext).load(R.mipmap.icon_third).into(ivRank)
                tvRank.text = ""
            }
            else -> {
                Glide.with(mContext).load("").into(ivRank)
                tvRank.text = "${item.credit_rank}"
            }
        }

        Glide.with(mContext).load(item.thumb).apply(RequestOptions()
            .placeholder(R.drawable.default_portrait).circleCrop())
            .into(helper.getView<ImageView>(R.id.iv_portrait))
        helper.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_points, item.credit)
    }
}
