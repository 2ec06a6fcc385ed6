/*
 * Binds MineFragment.Menu entries using two layouts registered under type keys: 0 for a row with
 * title, summary and a news marker, 1 for an icon-and-title row.
 */
package com.norrinix.ykt.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.mvp.view.fragment.MineFragment

class MineMenuAdapter(list: List<MineFragment.Menu>) :
    BaseMultiItemQuickAdapter<MineFragment.Menu, BaseViewHolder>(list) {
    init {
        addItemType(0, R.layout.item_mine_menu)
        addItemType(1, R.layout.item_learn_course_more)
    }

    override fun convert(helper: BaseViewHolder, item: MineFragment.Menu) {
        // Any type other than 0 takes the icon branch; type-0 items need a non-null hasNews, which
        // is unwrapped with !!.
        if (item.type == 0) {
            helper.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_summary, item.summary)
                .setVisible(R.id.iv_has_news, item.hasNews!!)
        } else {
            helper.setImageResource(R.id.icon, item.resId)
                .setText(R.id.tv_title, item.title)
        }
    }
}
