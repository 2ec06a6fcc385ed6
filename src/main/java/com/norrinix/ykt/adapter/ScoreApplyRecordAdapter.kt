/*
 * Binds each credit application record to a row with a title built from its type, the course name,
 * the date, the awarded credit and a review status.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.CreditHistroyBean
import edu.melvora.swant.baselib.util.SUtil

class ScoreApplyRecordAdapter(data: MutableList<CreditHistroyBean>?) :
    BaseQuickAdapter<CreditHistroyBean, BaseViewHolder>(R.layout.item_score_apply_record, data) {
    override fun convert(helper: BaseViewHolder, item: CreditHistroyBean) {
        helper.setText(
            R.id.tv_title,
            "${SUtil.getIndicater(item.type - 1)}类学分申报"
        ).setText(R.id.tv_course_name, item.name)
            .setText(R.id.tv_time, item.add_time)
            .setText(R.id.tv_score, "+${item.credit}")
        var tvNoPass = helper.getView<TextView>(R.id.tv_status)
        var ivStatus = helper.getView<ImageView>(R.id.iv_points)
        // Status 0 and 1 show their text and hide the icon. Status 2 shows the didnotpass image
        // with empty text. Any other status value changes neither the text nor the icon.
        if (item.status == 0) {
            helper.setText(R.id.tv_status, "审核中")
            ivStatus.visibility = View.GONE
        } else if (item.status == 1) {
            helper.setText(R.id.tv_status, "已通过")
            ivStatus.visibility = View.GONE
        } else if (item.status == 2) {
            helper.setText(R.id.tv_status, "")
            ivStatus.visibility = View.VISIBLE
            ivStatus.setImageResource(R.drawable.didnotpass);
        }
    }
}
