/*
 * Shows the after-class test summary for one cert_id: onCreate builds a RecyclerView whose adapter
 * is given the data list and a header view, and every onResume requests the test info again from
 * the API. The response sets whether tests can be tapped, fills the header statistics through
 * initHead, and replaces the contents of data in place before the adapter is told to redraw.
 * Because data is cleared and refilled rather than reassigned, the list handed to the adapter in
 * onCreate is the one that changes.
 */
package com.norrinix.ykt.mvp.view.learn

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.TestInfoLV1Adapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.SectionBean
import com.norrinix.ykt.net.stract.TestsInfoBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TestActivity : BaseBarActivity() {
    var data = ArrayList<SectionBean>()
    lateinit var head: View
    lateinit var adapter: TestInfoLV1Adapter
    /**
     * Defaults to 0 when the launching intent has no "cert_id" extra, and the same value goes to
     * both the adapter and the API request.
     */
    var cert_id: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            cert_id = intent.getIntExtra("cert_id", 0)
        }
        setContentView(R.layout.activity_test)
        setToolbar(findViewById(R.id.toolbar))
        // Inflated with no parent, so no layout params come from the layout file; they are set
        // here to full width and a 120dp height.
        head = layoutInflater.inflate(R.layout.head_tests, null)
        head.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtil.dp2px(mContext, 120).toInt()
            )
        )
        (findViewById<RecyclerView>(R.id.recycler).setLayoutManager((LinearLayoutManager(mContext))))
        adapter = TestInfoLV1Adapter(data, cert_id)
        adapter.addHeaderView(head)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

    }

    override fun onResume() {
        // Runs on every resume, so the list and header are requested again each time the screen
        // returns to the front. A null App.token throws here before any request is made.
        Net.instance.apiService.getTestInfo(App.token!!, cert_id)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                NESubscriber<BR<TestsInfoBean>>(this) {
                override fun onSuccess(t: BR<TestsInfoBean>?) {
                    if (t?.data != null) {
                        adapter.testable = t.data?.is_course_expire == 0 //课程已过期，则全部测试屏蔽点击
                        initHead(t.data?.testStatistics)
                        // Clearing before adding replaces the rows from the previous resume
                        // instead of appending to them.
                        data.clear()
                        data.addAll(t.data?.courseList!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
        super.onResume()
    }

    /**
     * Does nothing for null statistics. For example, 3 completed of 10 tests shows "3/10". A
     * completed count of 0 or less shows "-" for both the average and the time.
     */
    fun initHead(testStatistics: TestsInfoBean.TestStatisticsBean?) {
        testStatistics?.apply {
            head.findViewById<TextView>(R.id.tv_complete_count)
                .setText(testStatistics.test_complete_count.toString() + "/" + testStatistics.test_count)
            if (testStatistics.test_complete_count > 0) {
                head.findViewById<TextView>(R.id.tv_average).setText(testStatistics.average_score)
                LogUtils.e("average_timeTAG===============" + testStatistics.average_time)
                head.findViewById<TextView>(R.id.tv_time)
                    .setText(SUtil.secToTime(testStatistics.average_time?.toInt()!!, false))
            } else {
                head.findViewById<TextView>(R.id.tv_average).setText("-")
                head.findViewById<TextView>(R.id.tv_time).setText("-")
            }
        }
    }

    /**
     * Follows the base toolbar setup with a back icon and this screen's title.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "课后测试"
    }
}
