/*
 * Shows document search results: page and view counts, a format icon, a price label, and a title
 * whose first case-insensitive match of the search text is coloured blue. setSearchText stores the
 * query for later binds, so rows already on screen keep their old highlight until they are bound
 * again.
 */
package com.norrinix.ykt.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.DocumentBean

class DocumentListAdapter(data: List<DocumentBean>?) : BaseQuickAdapter<DocumentBean, BaseViewHolder>(R.layout.item_document_list, data){
    var text = ""

    fun setSearchText(searchText: String) {
        text = searchText
    }

    override fun convert(helper: BaseViewHolder, item: DocumentBean) {
        helper.setText(R.id.tv_size, "${item.page_count}页  |  ${item.view_num}次浏览  |  ")
        val view = helper.getView<ImageView>(R.id.iv_type)
        when(item.format_type){
            1->view.setBackgroundResource(R.mipmap.word)
            2->view.setBackgroundResource(R.mipmap.ppt)
            3->view.setBackgroundResource(R.mipmap.excel)
            4->view.setBackgroundResource(R.mipmap.pdf)
        }
        // Only the string codes "1", "2" and "3" set a label; any other value leaves tv_category
        // unchanged.
        when(item.type){
            "1"-> helper.setText(R.id.tv_category, "免费")
            "2"-> helper.setText(R.id.tv_category, "会员免费")
            "3"-> helper.setText(R.id.tv_category, "会员收费")
        }
        val style = SpannableString(item.name)
        val black = item.name.toUpperCase()
        val key = text.toUpperCase()
        // Both sides are upper-cased before the search, so the name "Excel入门" and the query
        // "excel" match at index 0 and the span covers 0 to 5.
        val indexof = black.indexOf(key)

        if (indexof >= 0) {
            style.setSpan(ForegroundColorSpan( mContext.resources.getColor(R.color.color_0a93ff)),indexof,indexof + text.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //后面数字四个参数是起始位置、结束位置、标志位
        }
        helper.setText(R.id.tv_title, style)
    }



}
