/*
 * Binds each KnowledgeListBean into a knowledge-point card with a title, a cover image whose
 * height is derived from the screen width, and an mm:ss duration built from the item's length in
 * seconds. unitFormat zero-pads each part.
 */
package com.norrinix.ykt.adapter

import android.view.ViewGroup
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

/**
 * 知识点
 */
class KnowledgePointAdapter(list: List<KnowledgeListBean>) :
    BaseQuickAdapter<KnowledgeListBean, BaseViewHolder>(R.layout.item_knowledge_point, list) {
    override fun convert(helper: BaseViewHolder, item: KnowledgeListBean) {
        helper.setText(R.id.tv_title, item.title)
        val ivPicture: ImageView = helper.getView(R.id.iv_picture)
        // Screen width in px is converted to dp and scaled by 0.56, then converted back to px
        // below; e.g. a 360 dp wide screen gives a 201.6 dp tall image.
        val width: Double = SmartUtil.px2dp(UiUtil.getScreenWidth(mContext)) * 0.56
        val layoutParams: ViewGroup.LayoutParams? = ivPicture.layoutParams
        // Only the height is changed; with no layout params yet, the layout's own height stays.
        if (layoutParams != null) {
            layoutParams.height = SmartUtil.dp2px(width.toFloat())
        }
        Glide.with(mContext).load(item.cover_url).apply(
            RequestOptions().transforms(
                CenterCrop(),
                RoundedCorners(UiUtil.dp2px(mContext, 4).toInt())
            )
        ).into(ivPicture)

        // length is taken as whole seconds; e.g. 125 gives m = 2, s = 5, shown as "02:05". Minutes
        // are not wrapped into hours, so 3725 shows "62:05".
        val duration: Int = item.length.toInt()
        val m: Int = duration / 60
        val s: Int = duration % 60
        helper.setText(R.id.tv_duration, "${unitFormat(m)}:${unitFormat(s)}")
    }

    /**
     * Values 0 to 9 get a leading zero; 10 and above, and negatives, are returned as plain digits.
     */
    private fun unitFormat(i: Int): String? {
        val retStr: String?
        if (i in 0..9) retStr = "0$i" else retStr = "" + i
        return retStr

    }

}
