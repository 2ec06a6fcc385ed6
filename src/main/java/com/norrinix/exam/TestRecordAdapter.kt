/*
 * Binds each TestsRecordBean to an item_test_record row: a numbered attempt label, the submission
 * time, and the score in a DIN asset font, coloured by whether it passed.
 */
package com.norrinix.exam

import android.graphics.Color
import android.graphics.Typeface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.TestsRecordBean

class TestRecordAdapter(data: MutableList<TestsRecordBean>) : BaseQuickAdapter<TestsRecordBean,BaseViewHolder>(R.layout.item_test_record,data){
    override fun convert(helper: BaseViewHolder, item: TestsRecordBean) {
        // Numbers count down from the list size. With 5 records, row 0 shows "第5次测试" and row 4
        // shows "第1次测试".
        helper.setText(R.id.test_time,"第${data.size - helper.position}次测试")
            .setText(R.id.handin_time,"交卷时间: "+item.add_time)
            .setText(R.id.record_score_txt,item.score)
        // The font is loaded from assets on every bind, but only on KitKat or newer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            helper.setTypeface(
                Typeface.createFromAsset(
                    mContext.resources.assets,
                    "DIN_Regular.otf"
                ),
                R.id.record_score_txt
            )
        }
        // is_pass is compared as the string "1"; any other value, including null, takes the second
        // colour.
        helper.setTextColor(R.id.record_score_txt,if (item.is_pass =="1") Color.parseColor("#1ABC9A") else Color.parseColor("#F95B50") )
    }

}
