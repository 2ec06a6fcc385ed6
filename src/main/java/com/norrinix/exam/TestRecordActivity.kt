/*
 * Shows the past test attempts for one course. The course id, the front_back mode and the
 * is_continue flag are read from the launching Intent, and a list is bound to TestRecordAdapter.
 * Records are then fetched from one of two API calls, chosen by front_back. Results are added to
 * that same list on the main thread and the adapter is refreshed. Tapping a row opens
 * ExamResultActivity with the course id, the continue flag and that row's record id.
 */
package com.norrinix.exam

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.TestsRecordBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.LogUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TestRecordActivity:BaseBarActivity() {
    /**
     * Both ids are nullable only because of the intent?. call chain; getIntExtra itself falls back
     * to 0 when the extra is absent.
     */
    var course_id: Int? = 0
    var front_back: Int? = 0
    /**
     * Stays 0 unless the caller supplied the extra; it is only forwarded to ExamResultActivity.
     */
    var is_continue = 0
    var adapter: TestRecordAdapter? = null
    /**
     * This exact list instance is handed to the adapter, so responses must change it in place and
     * then call notifyDataSetChanged; assigning a new list would leave the adapter showing the old
     * one.
     */
    var data: java.util.ArrayList<TestsRecordBean> =java.util.ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        course_id = intent?.getIntExtra("course_id",0)
        front_back = intent?.getIntExtra("front_back",0)
        if (intent.hasExtra("is_continue"))
            is_continue = intent.getIntExtra("is_continue",0)
        setContentView(R.layout.activity_test_record)
        setToolbar(findViewById(R.id.toolbar))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter =TestRecordAdapter(data).apply {
            setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
               override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // The click position indexes the same list the adapter renders, so the row
                    // tapped and the record_id sent always match; record_id is converted to Int
                    // for the extra.
                    startActivity(Intent(this@TestRecordActivity,ExamResultActivity::class.java)
                        .putExtra("course_id",course_id)
                        .putExtra("is_continue",is_continue)
                        .putExtra("record_id",this@TestRecordActivity.data?.get(position)?.record_id?.toInt()))
                }
            })
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        LogUtils.e("TAG==========="+course_id)
        LogUtils.e("TAG==========="+front_back)
        LogUtils.e("TAG==========="+is_continue)
        // A front_back of 0 loads preview records ("预览"); any other value loads test records
        // ("测试"). Both branches share the same threading and the same success handling.
        if (front_back == 0) {
            //预览
            Net.getInstance().apiService.getPreviewTestRecords(course_id!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ArrayList<TestsRecordBean>>>(this) {
                    // The response is appended, not substituted; each onCreate issues a single
                    // request into an empty list, so the rows appear once.
                    override fun onSuccess(t: BR<ArrayList<TestsRecordBean>>?) {
                        data?.addAll(t?.data!!)
                        adapter?.notifyDataSetChanged()
                    }
                })
        }else{
            //测试
            Net.getInstance().apiService.getTestRecords(course_id!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ArrayList<TestsRecordBean>>>(this) {
                    override fun onSuccess(t: BR<ArrayList<TestsRecordBean>>?) {
                        data?.addAll(t?.data!!)
                        adapter?.notifyDataSetChanged()
                    }
                })
        }
    }

    /**
     * Runs from onCreate once the toolbar view is found; after the base class binds it, the back
     * icon is enabled and the title "历史记录" (history records) is set.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "历史记录"
    }
}
