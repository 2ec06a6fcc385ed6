/*
 * Binds one certificate cell in the shared picture layout. The thumbnail is cropped to fill the
 * view and given 4 dp rounded corners, and the name is set below it.
 */
package com.norrinix.ykt.adapter.home

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.HomeBean
import edu.melvora.swant.baselib.util.UiUtil

/**
 * The home page's certificates, two to a row: the certificate's picture over its name.
 */
class IHMAAdapter(data: List<HomeBean>?) : BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.item_home_picture, data) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        // The crop comes first so the corners are cut on the final image; dp2px turns the 4 dp
        // radius into pixels, and toInt truncates it.
        Glide.with(mContext).load(item.thumb)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(UiUtil.dp2px(mContext, 4).toInt())))
            .into(helper.getView<ImageView>(R.id.iv_picture))
        helper.setText(R.id.tv_title, item.name)
    }
}
