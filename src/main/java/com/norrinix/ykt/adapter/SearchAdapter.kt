/*
 * Binds search results to rows with a cover, a current price, a struck-through original price, a
 * count line and a title in which the search text is highlighted. The caller stores the query with
 * setSearchText before rows are bound. convert reads it for every row, and setting it does not by
 * itself redraw rows already shown.
 */
package com.norrinix.ykt.adapter

import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.SearchListBean
import edu.melvora.swant.baselib.util.UiUtil

class SearchAdapter(data: MutableList<SearchListBean>?) :
    BaseQuickAdapter<SearchListBean, BaseViewHolder>(R.layout.item_search, data) {


    var text = ""
    fun setSearchText(searchText: String) {
        text = searchText
    }

    override fun convert(helper: BaseViewHolder, item: SearchListBean) {
        val image = helper.getView<ImageView>(R.id.iv_picture)
        val tvOriginalPrice = helper.getView<TextView>(R.id.tv_original_price)
        helper.setText(R.id.tv_now_price, "\uffe5${item.real_price}")
            .setText(R.id.tv_original_price, "\uffe5${item.price}")

        // Type 1 reports its section count, any other type its course count, each followed by the
        // study count.
        if (1 == item.type) {
            helper.setText(R.id.tv_num, "${item.section_num}讲" + "|" + "${item.study_num}人已学习")

        } else {
            helper.setText(R.id.tv_num, "${item.course_num}门" + "|" + "${item.study_num}人已学习")
        }
        // Adding the flag strikes through the original price and keeps the other paint flags on
        // that text.
        tvOriginalPrice.paint.flags =
            tvOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        Glide.with(mContext).load(item.thumb)
            .apply(
                RequestOptions()
                    .transforms(
                        CenterCrop(),
                        RoundedCorners(UiUtil.dp2px(mContext, 4).toInt())
                    )
            )
            .into(image)

        // highlight the search text in the title, ignoring case
        val spannableString = SpannableString(item.title)
        // Both strings are upper-cased so the match ignores case, while the span length comes from
        // the query itself. For example, the title "Kotlin Basics" with the query "bas" matches at
        // 7, and characters 7 to 9 are coloured.
        val oldTag: String = item.title.toUpperCase()
        val newToke: String = text.toUpperCase()
        val startMax: Int = oldTag.indexOf(newToke)
        // When there is no match, indexOf returns -1 and the title is set without colour.
        if (startMax >= 0) {
            spannableString.setSpan(
                ForegroundColorSpan(mContext.resources.getColor(R.color.color_0a93ff)),
                startMax,
                startMax + text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        helper.setText(R.id.tv_title, spannableString)

    }
}
