/*
 * Shows the user's points application records as a paged list that loads more on scroll. initData
 * fetches page pageNo and appends the results to datas, which the adapter shares; page 1 clears
 * datas first. A failed later page steps pageNo back in doOnError, before the subscriber sees the
 * error. An empty first page shows an empty view.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.PointsRecordListAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.PointsRecord
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.ViewHelper

class PointsRecordListActivity : BaseBarActivity() {
    var adapter: PointsRecordListAdapter? = null
    var datas: ArrayList<PointsRecord> = arrayListOf()
    var pageNo = 1
    var pageSize = 20
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        setToolbar(findViewById(R.id.toolbar))
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(this)
        adapter = PointsRecordListAdapter(datas).apply {
            setOnLoadMoreListener {
                pageNo++
                initData()
            }
        }
        findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        initData()
    }

    private fun initData() {
        if (pageNo == 1) {
            datas.clear()
        }
        // App.token is force-unwrapped, so this throws if it is null.
        Net.getInstance().apiService.getPointsApplyRecordList(App.token!!, pageNo, pageSize)
            .compose(RxUtil.applySchedulers())
            .doOnError {
                if (pageNo > 1) {
                    pageNo--
                    adapter?.loadMoreFail()
                }
            }
            .subscribe(object :
                NESubscriber<BR<PageBean<PointsRecord>>?>(this@PointsRecordListActivity) {
                override fun onSuccess(t: BR<PageBean<PointsRecord>>?) {
                    if (pageNo == 1) {
                        // The empty view is only set for page 1; an empty later page just ends
                        // load-more below. A null list throws on the !!.
                        if (t?.data?.list?.isEmpty()!!) {
                            adapter?.emptyView = ViewHelper.createEmptyView(
                                mContext,
                                R.mipmap.empty_cache,
                                "暂无数据",
                                null
                            )
                        }
                    }
                    // Each non-empty page is appended, so three full pages of 20 give 60 rows.
                    // loadMoreComplete lets the next scroll call the listener again, while
                    // loadMoreEnd stops further requests.
                    if (t?.data?.list!!.size > 0) {
                        datas.addAll(t.data?.list!!)
                        adapter?.notifyDataSetChanged()
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()

        title = "积分记录"

    }
}
