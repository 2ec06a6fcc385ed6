/*
 * Lets the user switch push notifications on or off and pick a daily start and end time for them.
 * The on/off flag and both times are kept in the preferences file named by CACHE, and each change
 * is sent to the server. startTime and endTime load from preferences on first read and save on
 * every assignment, so the picker callback only assigns them. One time picker is shown twice in a
 * row, with step tracking which time is being picked. The server is updated only after both times
 * are chosen.
 */
package com.norrinix.ykt.mvp.view.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import kotlinx.android.synthetic.main.activity_push_setting.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Objects

@SuppressLint("SetTextI18n")
class PushSettingActivity : BaseBarActivity() {

    /**
     * Assigned in onCreate before any listener runs; the startTime and endTime accessors rely on
     * it.
     */
    lateinit var sp: SharedPreferences
    var pvTime: TimePickerView? = null
    /**
     * Picker progress: 0 while picking the start time, 1 while picking the end time, 2 once both
     * are picked.
     */
    var step = 0
    /**
     * Read from preferences on first access, with "00:00" when nothing was saved; every assignment
     * is committed synchronously.
     */
    var startTime: String? = null
        get() {
            if (field == null) {
                field = sp.getString(Const.SP.PUSH_BEGIN, "00:00")
            }
            return field
        }
        set(value) {
            field = value
            sp.edit().putString(Const.SP.PUSH_BEGIN, startTime).commit()
        }

    /**
     * Same pattern as startTime, with "24:00" as the default end.
     */
    var endTime: String? = null
        get() {
            if (field == null) {
                field = sp.getString(Const.SP.PUSH_END, "24:00")
            }
            return field
        }
        set(value) {
            field = value
            sp.edit().putString(Const.SP.PUSH_END, endTime).commit()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_setting)
        setToolbar(findViewById(R.id.toolbar))
        sp = getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        // Push counts as allowed when the preference was never written.
        sw_push.isChecked = sp.getBoolean(Const.SP.ALLOW_PUSH, true)

        // Saves the flag and enables the time text only while push is on. Turning push on sends
        // the stored window with status 1, unless either time is empty. Turning it off sends no
        // times and status 0.
        sw_push.setOnCheckedChangeListener { _, b ->
            sp.edit().putBoolean(Const.SP.ALLOW_PUSH, b).commit()
            tv_time.isEnabled = b
            if (b) {
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
                    updateSetting(startTime, endTime, 1)
            } else {
                updateSetting(null, null, 0)
            }

        }
        initTimeText()

        fl_set_time.setOnClickListener {
            if (sw_push.isChecked) {
                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                val select = Calendar.getInstance()
                // Reset so each tap starts again with the start time.
                step = 0
                // The picker is shown twice: first for the start time, then for the end time
                pvTime = TimePickerBuilder(this) { date, v ->
                    if (step == 0) {
                        startTime = SimpleDateFormat("HH:mm").format(date)
                    } else {
                        endTime = SimpleDateFormat("HH:mm").format(date)
                        step = 2
                    }
                    // Example: picking 08:00 and then 22:00 sets startTime on the first pass and
                    // moves step to 1. The second pass sets endTime and moves step to 2. The code
                    // then sends 08:00 and 22:00 with status 1 and shows "08:00~22:00".
                    if (step == 2) {
                        updateSetting(startTime, endTime, 1)
                        initTimeText()
                    } else
                        step = 1
                }
                        .setType(booleanArrayOf(false, false, false, true, true, false))
                        .setCancelText("取消")//取消按钮文字
                        .setSubmitText("确定")//确认按钮文字
                        .setTitleSize(20)//标题文字大小
                        .setTitleText("设置开始时间")//标题文字
                        .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                        .isCyclic(false)//是否循环滚动
                        .setTitleColor(Color.BLACK)//标题文字颜色
                        .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                        .setCancelColor(Color.BLACK)//取消按钮文字颜色
                        .setTitleBgColor(Color.WHITE)//标题背景颜色
                        .setBgColor(Color.WHITE)//滚轮背景颜色
                        .setDate(select)// 如果不设置的话，默认是系统时间
                        .setRangDate(start, end)//起始终止年月日设定
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                        .isDialog(false)//是否显示为对话框样式
                        .build()
                // Reopens the same picker for the end time after the first pick closes it; when
                // step is 0 or 2, closing is final.
                pvTime?.setOnDismissListener {
                    if (step == 1) {
                        pvTime?.setTitleText("设置结束时间")
                        pvTime?.show()
                    }
                }

                pvTime?.show()
            }

        }
    }

    /**
     * Sends the request on an IO thread and shows the toast on the main thread on success.
     * App.token must be non-null, or the !! throws before any request is made.
     */
    private fun updateSetting(startTime: String?, endTime: String?, status: Int) {

        Net.getInstance().apiService.setPush(App.token!!, startTime, endTime, status)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<Objects>>(this@PushSettingActivity) {
                    override fun onSuccess(t: BR<Objects>?) {
                        showToast("设置成功")
                    }

                })
    }


    private fun initTimeText() {
        // With default preferences this reads "00:00~24:00".
        tv_time.text = "$startTime~$endTime"
        tv_time.isEnabled = sw_push.isChecked
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "推送设置"
    }
}
