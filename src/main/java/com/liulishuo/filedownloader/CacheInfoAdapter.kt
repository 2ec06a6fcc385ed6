/*
 * Binds each SectionBean as a lecture row that shows its name, its cached video count from
 * cachedCount(false) and its cached audio count from cachedCount(true).
 */
package com.liulishuo.filedownloader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.stract.SectionBean

class CacheInfoAdapter(data: List<SectionBean>?) :
    BaseQuickAdapter<SectionBean, BaseViewHolder>(R.layout.item_cache_lecture, data) {
    override fun convert(helper: BaseViewHolder, item: SectionBean) {
        helper.setText(R.id.tv_lecture, item.name)
            .setText(
                R.id.tv_lecture_count,
                "${item.cachedCount(false)}个视屏/${item.cachedCount(true)}个音频"
            )
    }

}
