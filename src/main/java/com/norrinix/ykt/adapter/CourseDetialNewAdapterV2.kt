/*
 * Binds a mixed course list: section headers (SectionBean, layout type -2) and course rows
 * (CourseInfo, types -1, 0 and 1). Only the course whose course_id equals the static
 * CourseLearningNewActivity.opend_course_id is drawn expanded, with a horizontal strip of its
 * lessons built from course.detail. selectItem toggles that shared id and refreshes the old and
 * new rows, and convert then rebuilds them from it. oldIndex and selectIndex hold those row
 * positions and are written by both selectItem and convert. Tapping a lesson asks the host
 * activity, which must be the adapter's context, to play it, and recolours the strip only if it
 * agrees.
 */
package com.norrinix.ykt.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.R
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.SectionBean

import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils

import java.text.DecimalFormat

class CourseDetialNewAdapterV2(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Adapter position of the previously selected course row, refreshed so it can collapse.
     */
    var oldIndex = 0
    /**
     * Adapter position of the selected course row; convert also overwrites it when it binds the
     * open course.
     */
    var selectIndex = 0

    init {
        addItemType(-2, R.layout.video_play_list_title)
        addItemType(-1, R.layout.item_learn_course_class)
        addItemType(0, R.layout.item_learn_course_class)
        addItemType(1, R.layout.item_learn_course_class)
        // Both positions start at -1, meaning no row has been selected yet.
        oldIndex = -1
        selectIndex = oldIndex
    }

    /**
     * Toggles a row. Tapping the open course clears the shared id to 0 and refreshes only the old
     * row. Tapping another course records its id and refreshes both rows. For example, with row 3
     * open, tapping row 5 gives oldIndex 3 and selectIndex 5, and row 3 collapses because its id
     * no longer matches.
     */
    fun selectItem(item: CourseInfo) {
        if (CourseLearningNewActivity.opend_course_id == item.course_id) {
            oldIndex = selectIndex
            selectIndex = mData.indexOf(item)
            CourseLearningNewActivity.opend_course_id = 0
            notifyItemChanged(
                oldIndex
            )
        } else {
            // A null course_id throws here; the id must be set before the rebind so convert
            // expands the new row.
            CourseLearningNewActivity.opend_course_id = item.course_id!!
            oldIndex = selectIndex
            selectIndex = mData.indexOf(item)
            notifyItemChanged(
                oldIndex
            )
            notifyItemChanged(
                selectIndex
            )
        }
    }

    override fun convert(
        helper: BaseViewHolder,
        item: MultiItemEntity
    ) {
        // Header rows only carry a tag and the section name on cb_item.
        if (item is SectionBean) {
            helper.setTag(
                R.id.cb_item,
                true
            )
            helper.setText(
                R.id.cb_item,
                item.name
            )
        } else if (item is CourseInfo) {
            // These child views are reported through the adapter's item-child click listener.
            helper.addOnClickListener(R.id.bt_finsh_information)
            helper.addOnClickListener(R.id.bt_evaluate)
            val ll_detial =
                helper.getView<LinearLayout>(R.id.ll_detial)
            val hsv =
                helper.getView<HorizontalScrollView>(R.id.hsv)
            val ll_hsv = helper.getView<LinearLayout>(R.id.ll_hsv)
            val cb_time =
                helper.getView<TextView>(R.id.cb_time)
            val cb_num =
                helper.getView<TextView>(R.id.cb_num)
            val cb_item =
                helper.getView<CheckBox>(R.id.cb_title)
            val iv_starh =
                helper.getView<ImageView>(R.id.iv_star)
            val tv_star =
                helper.getView<TextView>(R.id.tv_star)
            helper.addOnClickListener(R.id.iv_star)
            helper.addOnClickListener(R.id.tv_star)

            val course: CourseInfo = item
            run {
                // The rating shows only for a positive avg_score, with one decimal: 3.66 shows as
                // "3.7" and 4 as "4.0".
                if (course.avg_score != null && course.avg_score!! > 0) {
                    if (iv_starh != null) {
                        iv_starh.setVisibility(View.VISIBLE)
                    }
                    if (tv_star != null) {
                        tv_star.setVisibility(View.VISIBLE)
                    }
                    val decimalFormat =
                        DecimalFormat("0.0")
                    if (tv_star != null) {
                        tv_star.setText(decimalFormat.format(course.avg_score))
                    }
                } else {
                    if (iv_starh != null) {
                        iv_starh.setVisibility(View.GONE)
                    }
                    if (tv_star != null) {
                        tv_star.setVisibility(View.GONE)
                    }
                }
            }
            if (cb_item != null) {
                cb_item.setText(
                    course.title
                )
            }

            // A playing course is always enabled and checked; otherwise the title unchecks and is
            // disabled once allFinish() is true.
            if (course.isPlaying) {
                if (cb_item != null) {
                    cb_item.setEnabled(true)
                }
                if (cb_item != null) {
                    cb_item.setChecked(true)
                }
            } else {
                if (cb_item != null) {
                    cb_item.setEnabled(!course.allFinish())
                }
                if (cb_item != null) {
                    cb_item.setChecked(false)
                }
            }

            // Only the open course shows its details and lesson strip; every other row collapses
            // in the else branch.
            if (CourseLearningNewActivity.opend_course_id == course.course_id) {
                // The evaluate button is hidden once there is a score. It shows above 60,
                // so exactly 60 stays INVISIBLE, which keeps its space.
                if (course.avg_score == null || 0f == course.avg_score) {
                    val bt_evaluate =
                        helper.getView<Button>(R.id.bt_evaluate)
                    if (course.learn_rate > 60) {
                        bt_evaluate?.visibility = View.VISIBLE
                    } else {
                        bt_evaluate?.visibility = View.INVISIBLE
                    }
                } else {
                    helper.getView<Button>(R.id.bt_evaluate)?.visibility = View.INVISIBLE
                }
                val bt_finsh_information =
                    helper.getView<Button>(R.id.bt_finsh_information)
                if (ll_detial != null) {
                    ll_detial.setVisibility(View.VISIBLE)
                }
                if (hsv != null) {
                    hsv.setVisibility(View.VISIBLE)
                }
                if (bt_finsh_information != null) {
                    // Rows of item type -1 never show this button, even when every lesson is
                    // finished.
                    if (course.itemType != -1 && course.allFinish()) {
                        bt_finsh_information.setVisibility(View.VISIBLE)
                    } else {
                        bt_finsh_information.setVisibility(View.GONE)
                    }

                    // The label and background switch once review_test_count is positive; the text
                    // stays white in both cases.
                    if (course.progress?.review_test_count != null && course.progress!!.review_test_count > 0) {
                        bt_finsh_information.setText("查看结果")
                        bt_finsh_information.setBackgroundResource(R.drawable.bt_bg_evaluate)
                        bt_finsh_information.setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        bt_finsh_information.setText("课后测试")
                        bt_finsh_information.setBackgroundResource(R.drawable.shape_sm_bt_positive_bg)
                        bt_finsh_information.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                }

                // The guard checks progress.learn_rate, but the text shown is the course
                // video_duration.
                if (course.progress?.learn_rate != null) {
                    if (cb_time != null) {
                        cb_time.setText(
                            SUtil.secToTime(
                                course.video_duration,
                                true
                            )
                        )
                    }
                }
                // Keeps selectIndex on this row's current position, so the next selectItem
                // refreshes the right row.
                selectIndex = helper.position
                if (ll_hsv != null) {
                    // Recycled rows still hold lessons from an earlier bind, so the strip is
                    // cleared before refilling. A null detail list throws in the loop below.
                    ll_hsv.removeAllViews()
                }
                for (i in course.detail?.indices!!) {
                    course.detail!![i].parent_couser_id = course.course_id
                    val view: View =
                        LayoutInflater.from(mContext)
                            .inflate(R.layout.item_detial_learn_class, null)
                    // Percentage watched, truncated. 450 of 600 seconds gives 75 and falls in the
                    // secondary branch. A zero duration gives Infinity, which becomes
                    // Int.MAX_VALUE; 0/0 gives NaN, which becomes 0.
                    val unit =
                        (course.detail!![i].max_learn_second * 100f / course.detail!![i].video_duration!!.toInt()).toInt()
                    // Nearly finished lessons show as primary progress, others as secondary progress
                    if (unit >= 92.85714f) {
                        view.findViewById<ProgressBar>(R.id.progress).setProgress(unit)
                        view.findViewById<ProgressBar>(R.id.progress).setSecondaryProgress(0)
                    } else {
                        view.findViewById<ProgressBar>(R.id.progress).setProgress(0)
                        view.findViewById<ProgressBar>(R.id.progress).setSecondaryProgress(unit)
                    }
                    // Lessons are numbered from 1 in the label.
                    view.findViewById<TextView>(R.id.tv_info)
                        .setText("第" + (i + 1) + "节 \n" + course.detail!![i].title)
                    // The lesson matching the static lecture_id is highlighted, finished lessons
                    // use colorUnable, and the rest use colorEnable.
                    if (course.detail!![i].id != null && CourseLearningNewActivity.lecture_id == course.detail!![i].id!!.toInt()) {
                        view.findViewById<TextView>(R.id.tv_info).setTextColor(
                            mContext.resources
                                .getColor(R.color.colorAccent)
                        )
                    } else if (course.detail!![i].finish()) {
                        view.findViewById<TextView>(R.id.tv_info)
                            .setTextColor(
                                mContext.resources
                                    .getColor(R.color.colorUnable)
                            )
                    } else {
                        view.findViewById<TextView>(R.id.tv_info).setTextColor(
                            mContext.resources
                                .getColor(R.color.colorEnable)
                        )
                    }
                    val index = i
                    // The work is posted to the lesson view. Unless this row is already oldIndex,
                    // that row is refreshed first. The cast throws if the adapter's context is not
                    // CourseLearningNewActivity.
                    view.setOnClickListener {
                        view.post(Runnable {
                            if (helper.position != oldIndex) {
                                notifyItemChanged(
                                    oldIndex
                                )
                            }
                            LogUtils.e("idYY========" + course.course_id)
                            LogUtils.e("iYY========$index")
                            if ((mContext as CourseLearningNewActivity).playClass(
                                    index,
                                    false,
                                    false,
                                    false
                                )
                            ) {
                                // Runs only when playClass accepts the lesson. It recolours every
                                // lesson in the strip by the same rules as the bind, with the
                                // tapped one as current, then marks the course title enabled and
                                // checked.
                                for (x in 0 until ll_hsv?.getChildCount()!!) {
                                    ll_hsv!!.getChildAt(x).findViewById<TextView>(R.id.tv_info)
                                        .setTextColor(
                                            if (view === ll_hsv.getChildAt(x)) mContext.resources
                                                .getColor(R.color.colorAccent) else {
                                                if (course.detail?.get(x)?.finish()!!) mContext.resources.getColor(
                                                    R.color.colorUnable
                                                ) else mContext.resources.getColor(R.color.colorEnable)
                                            }
                                        )
                                }
                                helper.getView<TextView>(R.id.cb_title)
                                    .setEnabled(true)
                                helper.getView<CheckBox>(R.id.cb_title)
                                    .setChecked(true)
                            }
                        })
                    }
                    ll_hsv?.addView(view)
                }
                // contain gives the lesson's position in this course; a negative value skips
                // scrolling.
                val containPostion =
                    course.contain(CourseLearningNewActivity.lecture_id)!!
                if (containPostion >= 0 && hsv != null) {
                    // Posted so it runs after the new lesson views are laid out. Each lesson is
                    // taken as 133dp wide, so position 2 scrolls to 266dp.
                    hsv.post(Runnable {
                        hsv.scrollTo(
                            UiUtil.dp2px(
                                mContext,
                                133
                            ).toInt() * containPostion, 0
                        )
                    })
                }
            } else {
                if (ll_detial != null) {
                    ll_detial.setVisibility(View.GONE)
                }
                if (hsv != null) {
                    hsv.setVisibility(View.GONE)
                }
            }
        }
    }
}
