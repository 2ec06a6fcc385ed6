package com.norrinix.ykt.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.HomeBean

/**
 * The home page's documents, in the rows of the document list: format icon, name, pages, views and
 * price class (document_type "1" free, "2" free for members, "3" paid for members).
 */
class HomeDocumentAdapter(data: List<HomeBean>?) : BaseQuickAdapter<HomeBean, BaseViewHolder>(R.layout.item_document_list, data) {
    override fun convert(helper: BaseViewHolder, item: HomeBean) {
        when (item.format_type) {
            1 -> helper.getView<ImageView>(R.id.iv_type).setBackgroundResource(R.mipmap.word)
            2 -> helper.getView<ImageView>(R.id.iv_type).setBackgroundResource(R.mipmap.ppt)
            3 -> helper.getView<ImageView>(R.id.iv_type).setBackgroundResource(R.mipmap.excel)
            4 -> helper.getView<ImageView>(R.id.iv_type).setBackgroundResource(R.mipmap.pdf)
        }
        helper.setText(R.id.tv_title, item.name)
            .setText(R.id.tv_size, "${item.page_count}页  |  ${item.view_num}次浏览  |  ")
            .setText(R.id.tv_category, when (item.document_type) { "1" -> "免费"; "2" -> "会员免费"; else -> "会员收费" })
    }
}
