/*
 * Binds each section as a row with its title and a nested list of that section's courses, shown by
 * a TestInfoLV2Adapter that is built fresh on every bind. Tapping a nested course is routed by the
 * click listener. When testable is false it only shows a toast. A course with isQuestion == 0 gets
 * a dialog whose button opens CourseLearningNewActivity. Any other course opens ExamResultActivity
 * if it already has review tests, otherwise ExamActivity. cert_id is only forwarded to the
 * learning screen, while testable is read at click time.
 */
package com.norrinix.ykt.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norrinix.R
import com.norrinix.exam.ExamActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.net.stract.SectionBean
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils

/**
 * Each SectionBean in data becomes one row, and its courseList feeds the nested adapter.
 */
class TestInfoLV1Adapter(
    data: MutableList<SectionBean>,
    var cert_id: Int
) : BaseQuickAdapter<SectionBean, BaseViewHolder>(R.layout.item_test_lv1, data) {

    /**
     * This is read inside the click listener when a tap happens, not when the row is bound, so
     * changing it takes effect on rows already on screen. Until it is set to true, every course
     * tap only shows the toast.
     */
    var testable: Boolean = false

    var sp: SharedPreferences? = null
        get() {
            // The preferences are created on first read and reused after that, so the getter needs
            // mContext to be set already.
            if (field == null) {
                field = mContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE)
            }
            return field
        }

    override fun convert(helper: BaseViewHolder, item: SectionBean) {
        // The lecture number is the row's layoutPosition, so a row at position 3 shows 3, and the
        // number shifts if rows sit above it.
        helper.setText(
            R.id.tv_name,
            "第${helper.layoutPosition}讲：${item.name}"
        )
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_test_data_lv2)

        val mData = item.courseList
        // A section whose courseList is null throws here during bind.
        val itemRvTestDataAdapter = TestInfoLV2Adapter(mData!!)
        // The nested adapter gets the same position, so each course row in this section shows the
        // section's number.
        itemRvTestDataAdapter.setPosition(helper.layoutPosition)

        // position indexes the nested adapter's data, which is item.courseList itself, so
        // item.courseList!![position] is the tapped course.
        itemRvTestDataAdapter.setOnItemClickListener { _, _, position ->
            if (testable) {
                // Only an isQuestion value of 0 takes the dialog branch, and every other value
                // goes to the test flow.
                if (item.courseList!![position]!!.isQuestion == 0) {
                    // The dialog has only a positive button, so closing it any other way opens
                    // nothing.
                    val alertDialog = AlertDialog.Builder(mContext)
                        .setTitle("学习课程")
                        .setMessage("该课程没有课后测试!")
                        .setPositiveButton("前往观看") { dialog, which ->
                            mContext.startActivity(
                                Intent(mContext, CourseLearningNewActivity::class.java)
                                    .putExtra("cert_id", cert_id)
                                    .putExtra("course_id", item.courseList!![position]!!.course_id)
                                    .putExtra("lecture_id", 0)
                                    .putExtra("course_type", 2)
                            )
                            // This logs the section's cert_lecture_id, not the cert_id that was
                            // put into the intent.
                            LogUtils.e("cert_idTAG==========" + item.cert_lecture_id)
                            LogUtils.e("course_idTAG==========" + item.courseList!![position]!!.course_id)
                        }
                        .create()
                    alertDialog.show()
                } else {
                    // The !! throws if the course, its progress or review_test_count is null. A
                    // count above 0 shows the results screen, and 0 or less starts the exam.
                    if (item.courseList?.get(position)?.progress?.review_test_count!! > 0) {
                        mContext.startActivity(
                            Intent(mContext, ExamResultActivity::class.java)
                                .putExtra("course_id", item.courseList!![position]?.course_id)
                        )
                    } else {
                        // The exam starts with the fixed extras type_identify = 2 and front_back =
                        // 1, plus the course id.
                        mContext.startActivity(
                            Intent(mContext, ExamActivity::class.java)
                                .putExtra(
                                    "course_id", item.courseList!![position]?.course_id
                                ).putExtra("type_identify", 2)
                                .putExtra("front_back", 1)
                        )
                    }
                }
            } else {
                T.showToast(
                    mContext,
                    "课程学习已过期",
                    R.drawable.toast_faild
                )
            }
        }
        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous section's courses or listener.
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = itemRvTestDataAdapter
    }
}
