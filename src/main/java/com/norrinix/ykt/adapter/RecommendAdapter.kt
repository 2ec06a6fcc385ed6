/*
 * Binds recommended knowledge items to rows with a title, a cover image and a duration. The
 * cover's height is derived from the screen's shorter side, and the image is centre-cropped with
 * rounded corners. The length in seconds is turned into a minutes:seconds label by unitFormat.
 */
package com.norrinix.ykt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.util.SmartUtil
import com.norrinix.R
import com.norrinix.ykt.net.stract.KnowledgeListBean
import edu.melvora.swant.baselib.util.UiUtil

class RecommendAdapter(data: MutableList<KnowledgeListBean>?) :
    BaseQuickAdapter<KnowledgeListBean, BaseViewHolder>(R.layout.item_recommend_knowledge, data) {
    override fun convert(helper: BaseViewHolder, item: KnowledgeListBean) {
        helper.setText(R.id.tv_title, item.title)
        val ivPicture = helper.getView<ImageView>(R.id.iv_picture)
        var shortSide = 0
        val height = mContext.resources.displayMetrics.heightPixels
        val width = mContext.resources.displayMetrics.widthPixels
        shortSide = if (height >= width) {
            width
        } else {
            height
        }
        // The height is 56% of the shorter side. A 1080x1920 px screen at density 3 gives 360 dp,
        // so 201.6 dp, about 605 px. Without layout params the layout's own height stays.
        val w = SmartUtil.px2dp(shortSide) * 0.56
        val params = ivPicture.layoutParams
        if (params != null) {
            params.height = SmartUtil.dp2px(w.toFloat())
        }
        Glide.with(mContext).load(item.cover_url).apply(
            RequestOptions()
                .transforms(
                    CenterCrop(),
                    RoundedCorners(
                        UiUtil.dp2px(
                            mContext,
                            4
                        ).toInt()
                    )
                )
        ).into(ivPicture)
        try {
            val length = item.length.toInt()
            // A length of 125 gives 2 minutes 5 seconds, shown as "02:05". Minutes are not wrapped
            // into hours, so 3725 gives "62:05".
            val minute = length / 60
            val second = length % 60
            val time = unitFormat(minute) + ":" + unitFormat(second)
            helper.setText(R.id.tv_time, time)
        } catch (e: Exception) {
            // a length that is not a number shows no time
            helper.setText(R.id.tv_time, "")
        }
    }


    /**
     * Pads 0 to 9 with a leading zero; negative values and values of 10 or more come back as plain
     * digits.
     */
    private fun unitFormat(i: Int): String {
        var retStr: String? = null
        retStr = if (i >= 0 && i < 10) {
            "0$i"
        } else {
            "" + i
        }
        return retStr
    }
}
