/*
 * Binds each collected mistake to an item_mistake row. The row shows a bold question-number label
 * and the question title as HTML in tv_question, and the correct answer in tv_answer.
 */
package com.norrinix.exam

import android.text.Html

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.MistakesCollectionBean

class MistakeAdapter(data: MutableList<MistakesCollectionBean>?) :
    BaseQuickAdapter<MistakesCollectionBean, BaseViewHolder>(R.layout.item_mistake, data) {

    override fun convert(helper: BaseViewHolder, item: MistakesCollectionBean) {
        // fromHtml renders any markup inside title, and the number label is wrapped in bold tags.
        helper.setText(R.id.tv_question, Html.fromHtml("<b>第${item.num}题:</b> " + item.title))
                .setText(R.id.tv_answer, "正确答案: " + item.answer)
    }
}
