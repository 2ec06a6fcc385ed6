/*
 * Binds one RecyclerView holding three kinds of rows: section titles, lesson rows and
 * enrolled-course cards. The layout for each row comes from the item-type codes registered in
 * init, and convert fills that layout according to the item's Kotlin class. A lesson row shows its
 * continue button only when its course_id equals last_learn_course_id, which is set through
 * setLastLearnCourseId. Course cards combine a thumbnail, expiry text, the last-learned resource
 * and a progress bar taken from total_rate. Child clicks on bt_continue and mLastTimeTv go to the
 * base adapter's child-click callback.
 */
package com.norrinix.ykt.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.R
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.MyCourseBean
import com.norrinix.ykt.net.stract.SectionBean
import com.norrinix.ykt.wiget.OvalImageView

import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.util.LogUtils

class CourseRecyclerAdapterV2(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    var index: Int = 0
    /**
     * Compared with every CourseInfo.course_id when a row is bound; with the default 0, only a
     * lesson whose id is 0 shows the continue button.
     */
    var last_learn_course_id = 0
    var recyclers: HashMap<Int, RecyclerView> = HashMap()
    var cert_name = ""

    /**
     * Type -2 maps to the title layout, -1 and 0 share the lesson-row layout, and -3 maps to the
     * enrolled-course card.
     */
    init {
        LogUtils.e("adapter=======cishu")
        addItemType(-2,R.layout.video_play_list_title)
        addItemType(-1, R.layout.item_course_class)
        addItemType(0, R.layout.item_course_class)
        addItemType(-1, R.layout.item_course_class)
        addItemType(-3, R.layout.item_mycourse_class)
    }

    /**
     * The branch depends on the item's class, not its itemType, so each bean's itemType must point
     * at a layout that contains the view ids its branch uses.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is SectionBean -> {
                LogUtils.e("SectionBeanadapter=======" + item.name)
                helper.setText(R.id.tv_title, item.name)
            }
            is CourseInfo -> {
                LogUtils.e("CourseInfoadapter=======" + item.title)
                helper.addOnClickListener(R.id.bt_continue)
                // For example, with last_learn_course_id 12, only the row whose course_id is 12
                // shows the button and every other row hides it.
                helper.getView<Button>(R.id.bt_continue).visibility =
                    if (last_learn_course_id == item.course_id) View.VISIBLE else View.GONE
                // Duration followed by progress, e.g. learn_rate 40 appends "  已学40%" and 0
                // appends nothing, as does a course without progress.
                helper.setText(
                    R.id.tv_expiry_time,
                    "${SUtil.secToTime(item.video_duration, false)}${if ((item.progress?.learn_rate ?: 0) > 0) "  已学${item.progress?.learn_rate}%" else ""}"
                )
                // Chapter and section are joined with a dash, for example zhang 3 and jie 2 give
                // "3-2".
                helper.setText(R.id.tv_name, item.title)
                    .setText(R.id.tv_describe, "${item.zhang}-${item.jie}")
            }
            is MyCourseBean -> {
                    Glide.with(mContext)
                        .load((item.thumb))
                        .into(helper.getView<OvalImageView>(R.id.iv_picture))
                val tvTime = helper.getView<TextView>(R.id.tv_expiry_time)

                helper.setText(R.id.tv_title, item.title).setText(R.id.tv_percent,"${item.total_rate}%")

                // Reset on every bind because holders are recycled and the case for expire_day 0
                // turns the text red.
                tvTime.setTextColor(mContext.resources.getColor(R.color.color_666))

                //-2 还未开始学习，-1 隐藏，0 今天到期，其余显示剩余天数
                when(item.expire_day){
                    -2-> {
                        tvTime.visibility=View.VISIBLE
                        tvTime.text="还未开始学习"}
                    -1->{
                        tvTime.text=""
                        tvTime.visibility=View.GONE
                    }
                    0->{
                        tvTime.visibility=View.VISIBLE
                        tvTime.text = "今天到期"
                        tvTime.setTextColor(mContext.resources.getColor(R.color.color_ff5050)) }
                    else->{
                        tvTime.visibility=View.VISIBLE
                        tvTime.text = "还有${item.expire_day}天到期"}
                }
            // Only an empty string hides the row; setGone takes a visible flag, so false hides the
            // view and true shows it.
            if("" == item.last_learn_resource_name){
                helper.setGone(R.id.mLastTimeTv,false)
            }else{
                helper.setGone(R.id.mLastTimeTv,true)
                helper.setText(R.id.mLastTimeTv,"上次学到：${item.last_learn_resource_name}")
            }

                // total_rate must be non-null and start with an integer part; "37.5" splits into
                // "37" and "5", and the progress becomes 37, while "100" gives 100.
                var rateParts = item.total_rate?.split(".")!!
                val s: Array<String> = rateParts.toTypedArray()
                val i = s[0].toInt()
                LogUtils.e("")
                helper.setProgress(R.id.progress_bar_h, i)
                helper.addOnClickListener(R.id.mLastTimeTv)
            }
        }
    }

    /**
     * Rows read this value only when they are bound again, so the list needs a refresh before the
     * button moves.
     */
    fun setLastLearnCourseId(last_learn_course_id: Int) {
        this.last_learn_course_id = last_learn_course_id
    }



}
