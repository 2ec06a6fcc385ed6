/*
 * Fills one exam-history row with its name and start time, a category taken from the mock and
 * resit flags, and either a grading-in-progress state or the score with its pass result.
 */
package com.norrinix.ykt.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.ykt.net.bean.ExamProgress

class ExamRecordAdapter(data: MutableList<ExamProgress>?) : BaseQuickAdapter<ExamProgress, BaseViewHolder>(R.layout.item_exam_record, data){



    override fun convert(helper: BaseViewHolder, item: ExamProgress) {
        helper.setText(R.id.tv_name, item.cert_name)
                .setText(R.id.tv_start_time, item.add_time)
        // Here tv_fen refers to the tv_score view and tv_jump to the tv_fen view, which holds the
        // unit text "分".
        val tv_fen = helper.getView<TextView>(R.id.tv_score)
        val tv_jump = helper.getView<TextView>(R.id.tv_fen)
        // is_mock is checked first, so a record with both is_mock and is_resit set to 1 shows
        // "模拟考试".
        if (item.is_mock == 1){//"模拟考试"
            helper.setText(R.id.tv_category, "模拟考试")
        }else if (item.is_resit == 1){//证书补考
            helper.setText(R.id.tv_category, "证书补考")
        }
        else{
            helper.setText(R.id.tv_category, "正式考试")
        }
        // Each branch writes the result, score, unit and link texts, so a recycled row keeps
        // nothing from its previous exam.
        if (item.is_mark == 0){
            helper.setText(R.id.tv_result, "评卷中")
            tv_fen.text = ""
            tv_jump.text = ""
            helper.setText(R.id.tv_jump, "")
        }else{
            tv_fen.text = item.user_score.toString()
            tv_jump.text = "分"
            helper.setText(R.id.tv_jump, "去看看")
            // is_pass is read only once the paper is marked.
            if (item.is_pass == 1){
                helper.setText(R.id.tv_result, "已通过")
            }else{
                helper.setText(R.id.tv_result, "未通过")
            }
        }

    }



}
