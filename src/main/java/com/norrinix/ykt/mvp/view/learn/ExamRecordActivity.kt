/*
 * Shows the exam records for one certificate id taken from the launching intent, fetched once when
 * the screen is created. The response is appended to `data`, the same list the adapter was built
 * on, and `notifyDataSetChanged` then redraws it. Tapping a record opens the result screen only
 * when that record's `is_mark` is 1; any other value shows a toast instead.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.ExamRecordAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.ExamProgress

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.ViewHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ExamRecordActivity : BaseBarActivity() {
    var cert_id = 0
    /**
     * The adapter holds this same list, so every change to it must be followed by a notify call
     * for the rows to update.
     */
    var data = ArrayList<ExamProgress>()
    lateinit var adapter: ExamRecordAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        setToolbar(findViewById(R.id.toolbar))
        // Falls back to 0 when the extra is missing, and that 0 is still sent to `examRecords`
        // as-is.
        if (intent != null) cert_id = intent.getIntExtra("cert_id", 0)
        adapter = ExamRecordAdapter(data)
        adapter!!.bindToRecyclerView(findViewById(R.id.recycler))
        // The empty view shows while `data` is empty, which covers both the time before the
        // response arrives and an empty result.
        adapter!!.emptyView =
            ViewHelper.createEmptyView(mContext, R.mipmap.empty_cache, "暂无考试记录", null)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).setBackgroundColor(resources.getColor(R.color.exam_record_bg))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter!!.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
                if (data[i].is_mark == 1) {
                    // The certificate id, mock flag and record id are read from the tapped record,
                    // not from this screen's `cert_id`.
                    startActivity(
                        Intent(mContext, ExamResultActivity::class.java)
                            .putExtra("more_option", false)
                            .putExtra("cert_id", data[i].cert_id)
                            .putExtra("is_mock", data[i].is_mock)
                            .putExtra("id", data[i].id)
                    )
                } else {
                    showToast("正在评卷中,请耐心等待")
                }
            }
        //考试记录
        Net.getInstance().apiService
            .examRecords(App.token!!, cert_id)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<ArrayList<ExamProgress>>>(this) {
                override fun onSuccess(t: BR<ArrayList<ExamProgress>>?) {
                    if (t?.data != null) {
                        // A list of size 0 is ignored, so the list stays empty and the empty view
                        // remains.
                        if (t.data?.size!! > 0) {
                            // This appends rather than replaces, which is only correct because the
                            // fetch runs once and `data` starts empty.
                            data.addAll(t.data!!)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            })
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "考试记录"
    }
}
