/*
 * Renders a course-learning playlist that mixes section headers and course rows. A course row
 * expands into a horizontal strip of lecture chips when its course id matches the open course id.
 * The open course, trial mode and the playing lecture all live as static fields of
 * CourseLearningActivity. selectItem updates the open course id and asks for the affected rows to
 * be rebound, and convert rebuilds each row from those fields. Tapping a chip hands playback to
 * the activity's playClass and, on success, recolours the strip in place. The adapter's context
 * has to be a CourseLearningActivity for chip taps to work.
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
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.SectionBean

import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil

import java.text.DecimalFormat

class CourseDetialAdapterV2(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Adapter position of the most recently selected or bound expanded row; -1 until one exists.
     */
    var selectIndex: Int
    /**
     * Previous selectIndex, kept so the row being closed can be rebound.
     */
    var oldIndex: Int

    init {
        // Type -2 uses the title layout, while -1, 0 and 1 share the course-class layout; convert
        // tells them apart by class, not by type.
        addItemType(-2, R.layout.video_play_list_title)
        addItemType(-1, R.layout.item_learn_course_class)
        addItemType(0, R.layout.item_learn_course_class)
        addItemType(1, R.layout.item_learn_course_class)
        oldIndex = -1
        selectIndex = -1
    }

    /**
     * Toggles expansion. Tapping the open course clears opend_course_id to 0 and rebinds oldIndex,
     * which now holds the prior selection, so that row collapses. Tapping another course opens it
     * and rebinds both the old and new positions. indexOf returns -1 when the item is not in
     * mData.
     */
    fun selectItem(item: CourseInfo) {
        if (CourseLearningActivity.opend_course_id == item.course_id) {
            oldIndex = selectIndex
            selectIndex = mData.indexOf(item)
            CourseLearningActivity.opend_course_id = 0
            notifyItemChanged(oldIndex)
        } else {
            CourseLearningActivity.opend_course_id = item.course_id
            oldIndex = selectIndex
            selectIndex = mData.indexOf(item)
            notifyItemChanged(oldIndex)
            notifyItemChanged(selectIndex)
        }
    }

    protected override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item is SectionBean) {
            // Header rows tag tv_title with true; course rows never set this tag.
            helper.setTag(R.id.tv_title, true)
            helper.setText(R.id.tv_title, item.name)
        } else if (item is CourseInfo) {
            // These child click listeners let the owner's item-child click handler receive taps on
            // these views.
            helper.addOnClickListener(R.id.bt_stepExpand)
            helper.addOnClickListener(R.id.bt_evaluate)
            val ll_detial: LinearLayout? = helper.getView(R.id.ll_detial)
            val hsv: HorizontalScrollView? = helper.getView(R.id.hsv)
            val ll_hsv: LinearLayout? = helper.getView(R.id.ll_hsv)
            val tv_duration: TextView? = helper.getView(R.id.tv_duration)
            val tv_review_test: TextView? = helper.getView(R.id.tv_review_test)
            val ckb: CheckBox? = helper.getView(R.id.ckb)
            val iv_star: ImageView? = helper.getView(R.id.iv_star)
            val tv_star: TextView? = helper.getView(R.id.tv_star)
            helper.addOnClickListener(R.id.iv_star)
            helper.addOnClickListener(R.id.tv_star)
            val info: CourseInfo = item
            // A null or zero score hides the star pair. A positive one shows it formatted to one
            // decimal, so 4 becomes "4.0".
            if (info.avg_score != null && info.avg_score!! > 0) {
                if (iv_star != null) {
                    iv_star.visibility = View.VISIBLE //有课后评价时显示
                }
                if (tv_star != null) {
                    tv_star.visibility = View.VISIBLE
                }
                val format: DecimalFormat = DecimalFormat("0.0")
                if (tv_star != null) {
                    tv_star.text = format.format(info.avg_score)
                }
            } else {
                if (iv_star != null) {
                    iv_star.visibility = View.GONE
                }
                if (tv_star != null) {
                    tv_star.visibility = View.GONE
                }
            }
            if (ckb != null) {
                ckb.text = info.title
            }
            // A playing course stays enabled and checked. Otherwise the checkbox is unchecked and
            // becomes disabled once allFinish is true.
            if (info.isPlaying) {
                if (ckb != null) {
                    ckb.isEnabled = true
                }
                if (ckb != null) {
                    ckb.isChecked = true
                }
            } else {
                if (ckb != null) {
                    ckb.isEnabled = !info.allFinish()
                }
                if (ckb != null) {
                    ckb.isChecked = false
                }
            }

            // 试听模式下标记可试听的课程
            if (tv_review_test != null) {
                tv_review_test.visibility =
                    if (CourseLearningActivity.trial && info.is_audition == 1) View.VISIBLE else View.GONE
            }
            // Only the row matching the open course id is expanded; every other course row hides
            // its detail and strip.
            if (CourseLearningActivity.opend_course_id == info.course_id) {
                // bt_evaluate needs a non-trial session, no score yet and learn_rate above 60, so
                // 61 shows it and 60 does not. INVISIBLE rather than GONE keeps its space in the
                // layout.
                if (!CourseLearningActivity.trial && (info.avg_score == null || 0f == info.avg_score)) {
                    val bt_training: Button? = helper.getView(R.id.bt_evaluate)
                    if (info.learn_rate > 60) {
                        if (bt_training != null) {
                            bt_training.visibility = View.VISIBLE
                        }
                    } else {
                        if (bt_training != null) {
                            bt_training.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    val bt_training: Button? = helper.getView(R.id.bt_evaluate)
                    if (bt_training != null) {
                        bt_training.visibility = View.INVISIBLE
                    }
                }
                val evaluate: Button? = helper.getView(R.id.bt_stepExpand)
                if (ll_detial != null) {
                    ll_detial.visibility = View.VISIBLE
                }
                if (hsv != null) {
                    hsv.visibility = View.VISIBLE
                }
                if (!CourseLearningActivity.trial) {
                    if (evaluate != null) {
                        // In non-trial mode, bt_stepExpand appears only when the item type is not
                        // -1 and allFinish is true. Its label and background switch once
                        // review_test_count is positive.
                        if (info.getItemType() != -1 && info.allFinish()) {
                            evaluate.visibility = View.VISIBLE
                        } else {
                            evaluate.visibility = View.GONE
                        }
                        if (info.progress?.review_test_count != null && info.progress?.review_test_count!! > 0) {
                            evaluate.text = "查看结果"
                            evaluate.setBackgroundResource(R.drawable.bt_bg_evaluate)
                            evaluate.setTextColor(Color.parseColor("#FFFFFF"))
                        } else {
                            evaluate.text = "课后测试"
                            evaluate.setBackgroundResource(R.drawable.shape_sm_bt_positive_bg)
                            evaluate.setTextColor(Color.parseColor("#FFFFFF"))
                        }
                    }
                } else {
                    if (evaluate != null) {
                        evaluate.visibility = View.GONE
                    }
                }
                if (info.progress?.learn_rate != null && tv_duration != null) {
                    tv_duration.text = SUtil.secToTime(info.video_duration, true)
                }
                // Binding the open row records its layout position, so selectItem later treats it
                // as the row to refresh.
                selectIndex = helper.layoutPosition
                if (ll_hsv != null) {
                    // Each bind inflates a fresh chip per detail entry, so the old children are
                    // cleared first; without this a rebound row would append duplicates.
                    ll_hsv.removeAllViews()
                }
                for (i in 0..info.detail!!.size - 1) {
                    val CourseDetial: Detial = info.detail!![i]
                    // Each lecture is stamped with the id of the course it is shown under.
                    CourseDetial.parent_couser_id = info.course_id
                    val hsvLayout: View = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_detial_learn_class, null)
                    // The percentage is truncated to an Int before the float comparison, so the
                    // threshold is met from 93 upward. For example, 30 of "60" seconds gives 50,
                    // shown as secondary progress with primary progress 0.
                    val current_progress: Int =
                        (CourseDetial.max_learn_second.toFloat() * 100f / CourseDetial.video_duration!!.toInt()).toInt()
                    if (current_progress >= 92.85714f) {
                        hsvLayout.findViewById<ProgressBar>(R.id.progress).progress = current_progress
                        hsvLayout.findViewById<ProgressBar>(R.id.progress).secondaryProgress = 0
                    } else {
                        hsvLayout.findViewById<ProgressBar>(R.id.progress).progress = 0
                        hsvLayout.findViewById<ProgressBar>(R.id.progress).secondaryProgress = current_progress
                    }
                    val tv_info: TextView = hsvLayout.findViewById(R.id.tv_info)
                    tv_info.text = "第" + (i + 1) + "节" + " \n" + CourseDetial.title
                    // Colour priority: the playing lecture gets colorAccent, then finished
                    // lectures get colorUnable, and the rest get colorEnable.
                    if (CourseDetial.id != null && CourseLearningActivity.lecture_id == CourseDetial.id!!.toInt()) {
                        hsvLayout.findViewById<TextView>(R.id.tv_info)
                            .setTextColor(mContext.resources.getColor(R.color.colorAccent))
                    } else if (CourseDetial.finish()) {
                        hsvLayout.findViewById<TextView>(R.id.tv_info)
                            .setTextColor(mContext.resources.getColor(R.color.colorUnable))
                    } else {
                        hsvLayout.findViewById<TextView>(R.id.tv_info)
                            .setTextColor(mContext.resources.getColor(R.color.colorEnable))
                    }
                    hsvLayout.setOnClickListener {
                        // The posted click first rebinds the previously selected row when it
                        // differs from this one, then asks the activity to play lecture i of this
                        // course.
                        hsvLayout.post(Runnable {
                            if (helper.getLayoutPosition() != oldIndex) {
                                notifyItemChanged(oldIndex)
                            }
                            val result: Boolean =
                                (mContext as CourseLearningActivity).playClass(info.course_id, i, false, false,
                                    false)
                            // A false result from playClass leaves the chips and checkbox
                            // untouched.
                            if (!result) {
                                return@Runnable
                            }
                            // On success, all chips are recoloured in place without rebinding the
                            // row. The tapped chip, matched by identity, gets colorAccent. The
                            // others follow their lecture's finish state by index j, which matches
                            // detail order because the chips were added in that order.
                            val count: Int = ll_hsv!!.childCount
                            for (j in 0 until count) {
                                val tv: TextView =
                                    ll_hsv.getChildAt(j).findViewById(R.id.tv_info)
                                var color: Int
                                if (hsvLayout === ll_hsv.getChildAt(j)) { //优先展示当前选中播放的
                                    color = mContext.resources.getColor(R.color.colorAccent)
                                } else {
                                    color = if (info.detail?.get(j)
                                            ?.finish()!!
                                    ) mContext.resources.getColor(R.color.colorUnable) else mContext.resources.getColor(
                                        R.color.colorEnable)
                                }
                                tv.setTextColor(color)
                            }
                            // The row's checkbox is then marked enabled and checked, matching the
                            // isPlaying branch of convert.
                            helper.getView<View>(R.id.ckb).isEnabled = true
                            (helper.getView<View>(R.id.ckb) as CheckBox).isChecked = true
                        })
                    }
                    if (ll_hsv != null) {
                        ll_hsv.addView(hsvLayout)
                    }
                }
                // A non-negative index from contain scrolls the strip by index times 133dp, so
                // index 2 moves it 266dp. The scroll is posted to run after the current binding
                // pass.
                val index: Int? = info.contain(CourseLearningActivity.lecture_id)
                if (index!! >= 0 && hsv != null) {
                    hsv.post(Runnable { hsv.scrollTo(index * UiUtil.dp2px(mContext, 133).toInt(), 0) })
                }
            } else {
                if (ll_detial != null) {
                    ll_detial.visibility = View.GONE
                }
                if (hsv != null) {
                    hsv.visibility = View.GONE
                }
            }
        }
    }
}
