/*
 * Binds a mixed list of work-history rows, credential image pickers, editable key/value rows and
 * dividers, with the layout chosen by each item's itemType. convert fills in each row and attaches
 * a click handler. Some handlers edit the item in place, through a selection dialog or a date
 * picker, and then refresh the row with notifyItemChanged. Others open the gallery, a city picker
 * or a settings screen, passing the adapter position as the request code, so the hosting Activity
 * must map that code back to an item in data and refresh it. mContext is cast to Activity, so the
 * adapter must be created with an Activity context.
 */
package edu.melvora.swant.entrysetadapter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.norrinix.R
import com.norrinix.ykt.Const
import com.norrinix.ykt.DialogHelper
import com.norrinix.ykt.mvp.view.mine.UserInfoEntrySettingActivity
import com.norrinix.ykt.net.bean.Work
import com.norrinix.ykt.wiget.address.CityPickerActivity2

import edu.melvora.swant.entrysetadapter.bean.CredentialImageEntry
import edu.melvora.swant.entrysetadapter.bean.EditableEntry
import edu.melvora.swant.entrysetadapter.bean.MobileEntry

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Each item's itemType must be one of the five codes registered in init so that it gets a layout.
 * Binding is chosen mainly by the item's runtime class rather than by that code.
 */
class EntrySetAdapter(data: ArrayList<MultiItemEntity>): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    //选择时间
    var pvTime: TimePickerView? = null
    /**
     * Holds the list given to the superclass, so the host can find the item that matches a
     * returned request code (the adapter position) and write the result into it.
     */
    internal var data:ArrayList<MultiItemEntity> = data
    init {
        // Type 0 rows use the divider layout and get no binding in convert, because the else
        // branch skips itemType 0.
        addItemType(4, R.layout.item_work)
        addItemType(3, R.layout.item_official_photo)
        addItemType(2, R.layout.item_credential)
        addItemType(1,R.layout.item_edit_entry)
        addItemType(0,R.layout.deliver_high)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Looked up for every row but read only in the EditableEntry branch.
        val tv_value= helper.getView<TextView>(R.id.tv_value)
        when(item){
            is Work->{
                val work=item
                // The two dates are joined with a dash, so start_date "2019.01" and end_date
                // "2020.06" show as "2019.01-2020.06".
                helper.setText(R.id.tv_time,work.start_date+"-"+work.end_date)
                    .setText(R.id.tv_company,work.company_name)
                    .setText(R.id.tv_position,work.position)
            }
            is CredentialImageEntry->{
                val fl= helper.getView<FrameLayout>(R.id.fl_image)
                val ivImg=helper.getView<ImageView>(R.id.iv_select)
                val entry=item
                helper.setText(R.id.tv_hint,entry.key)
                // The key shows as a prompt only while no image value has been stored.
                helper.setVisible(R.id.tv_hint,TextUtils.isEmpty(entry.value))
                // A local file_path takes precedence, and value is loaded only when file_path is
                // empty. Both are force-unwrapped, so a null in either throws.
                if(entry.file_path!!.isNotEmpty()){
                    Glide.with(mContext).load(entry.file_path).into(ivImg)
                }else{
                    if(entry.value!!.isNotEmpty()){
                        Glide.with(mContext).load(entry.value).into(ivImg)
                    }
                }
                fl.setOnClickListener {
                    // The picker opens only while value is empty. Once an image is stored, tapping
                    // the frame does nothing.
                    if(TextUtils.isEmpty(item.value)){
                        // Single PNG selection with a 4:3 crop and compression. The result goes to
                        // the Activity's onActivityResult with this row's position as the request
                        // code.
                        PictureSelector.create(mContext as Activity)
                            .openGallery(PictureMimeType.ofImage())
                            .theme(R.style.picture_default_style)
                            .maxSelectNum(1)
                            .imageSpanCount(4)//每行显示个数
                            .isPreviewImage(true)
                            .isCamera(true)
                            .imageFormat(PictureMimeType.ofPNG())
                            .isZoomAnim(true)
                            .isEnableCrop(true)
                            .isCompress(true)
                            .cutOutQuality(20)//输出图片压缩 压缩率
                            .queryMaxFileSize(15f)
                            .withAspectRatio(4, 3)
                            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                            .isGif(false)//是否显示gif图片
                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                            .circleDimmedLayer(false)// 是否圆形裁剪
                            .showCropFrame(true)
                            .synOrAsy(true)
                            .rotateEnabled(true)// 裁剪是否可旋转图片
                            .scaleEnabled(true)// 裁剪是否可放大缩小图片
                            .forResult(helper.position)
                    }

                    }

            }
            else->{
                // The value text follows this order: h_value if set, otherwise the hint when value
                // is empty, otherwise the option label, otherwise the raw value.
                if(item.itemType!=0&&item is EditableEntry) {
                    val entry=item
                    helper.setText(R.id.tv_key,entry.key)
                    if(!entry.h_value.isNullOrEmpty()){
                        tv_value.text=entry.h_value
                    }else if(entry.value!!.isEmpty()){
                        tv_value.hint=entry.hint
                    }else if(entry.options!=null){
                        //显示选项对应的文字
                        if(entry.op_value!!.contains(entry.value)){
                            tv_value.text=entry.options?.get(entry.op_value!!.indexOf(entry.value))
                        }else{
                            tv_value.text=entry.value
                        }
                    }else{
                        tv_value.text=entry.value
                    }
                    helper.getView<View>(R.id.cl_air).setOnClickListener {
                        if(entry.options!=null){
                            val options = entry.options!!
                            // Tapping option i stores op_value[i] as value and options[i] as
                            // h_value. The refresh then shows the label through the h_value
                            // branch.
                            DialogHelper.showSelectionDialog(mContext, "选择类型", options, "取消",
                                { di, i ->
                                    entry.value=entry.op_value!![i]
                                    entry.h_value=entry.options!![i]
                                    notifyItemChanged(helper.position)
                                }, null)
                        }else{
                            // A date entry is edited in place, so no Activity result is involved.
                            if (entry.type === Const.ORDER.TIME) {
                                //time选择器
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                                val selectedDate = Calendar.getInstance()
                                val startDate2 = Calendar.getInstance()
                                // This calls Calendar.set(year, month, date) with a zero-based
                                // month, so the earliest date is 1 January 1950. The range ends
                                // today, and the picker starts on today.
                                startDate2[1950, 0] = 1
                                val endDate = Calendar.getInstance()
                                pvTime =
                                    TimePickerBuilder(mContext){ date, v ->
                                    val s = dateFormat.format(date)
                                    // Stores the date as yyyy-MM-dd text, for example
                                    // "2021-03-05". Rebinding the row shows it through the
                                    // raw-value branch.
                                    item.value=s //修改data数据
                                    notifyItemChanged(helper.position)// 每次更改都要刷新界面
                                }.setType(booleanArrayOf(true, true, true, false, false, false))
                                        .setCancelText("取消")
                                        .setSubmitText("确认")
                                        .setTitleSize(20)
                                        .setTitleText(entry.key)
                                        .setOutSideCancelable(false)
                                        .isCyclic(false)
                                        .setTitleColor(Color.BLACK)
                                        .setSubmitColor(Color.BLACK)
                                        .setCancelColor(Color.BLACK)
                                        .setTitleBgColor(Color.WHITE)
                                        .setBgColor(Color.WHITE).setDate(selectedDate)
                                        .setRangDate(startDate2, endDate)
                                        .setLabel("年", "月", "日", "时", "分", "秒")
                                        .isCenterLabel(true).isDialog(false).build()
                                // A new picker is built on every tap and stored in pvTime,
                                // replacing any earlier one.
                                pvTime?.show()
                            }else if(entry.type===Const.ORDER.CITY){
                                //城市选择
                                (mContext  as Activity).startActivityForResult(Intent(mContext,CityPickerActivity2::class.java),helper.position)
                            } else if(item is MobileEntry){
                                    val m_intent= Intent(mContext, UserInfoEntrySettingActivity::class.java)
                                    .putExtra("for_result",true)
                                    .putExtra("title",entry.title)//标题
                                    .putExtra("hint",entry.ed_hint)//提示
                                    .putExtra("type",entry.type)
                                    // The existing value is sent as the initial content. When
                                    // value is empty, the item's toString() is sent instead, but
                                    // only if values holds at least one element.
                                    if(!TextUtils.isEmpty(entry.value)){
                                        m_intent.putExtra("content",entry.value)
                                    }else{
                                        if(item.values!=null&&item.values!!.size>0){
                                            m_intent.putExtra("content",item.toString())
                                        }
                                    }
                                // The strict and multi extras are added only when true, so the
                                // receiving screen sees them as absent otherwise.
                                if(item.strict){
                                    m_intent.putExtra("strict",true)
                                }
                                if(item.multi){
                                    m_intent.putExtra("multi",true)
                                }
                                (mContext as Activity).startActivityForResult(m_intent,helper.position)
                            }else{
                                // Generic text editing, with the result returned through
                                // onActivityResult keyed by position.
                                val intent = Intent(mContext, UserInfoEntrySettingActivity::class.java)
                                    .putExtra("for_result",true)
                                    .putExtra("title",entry.title)//标题
                                    .putExtra("hint",entry.ed_hint)//提示
                                    .putExtra("type",entry.type)
                                // An input_type of -1 means no input type is passed. max_length is
                                // passed only when it is positive, and content only when value is
                                // non-empty.
                                if(entry.input_type!=-1){
                                    intent.putExtra("input_type",entry.input_type)
                                }
                                if(entry.max_length>0){
                                    intent.putExtra("max_length",entry.max_length)
                                }
                                if(entry.value!!.isNotEmpty()){
                                    intent.putExtra("content",entry.value)
                                }
                                (mContext as Activity).startActivityForResult(intent,helper.position)
                            }

                        }


                    }


                }
            }

        }


    }
}
