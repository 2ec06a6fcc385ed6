/*
 * Shows the user's points-mall orders as a paged list with load-more. onCreate builds the adapter
 * over the shared `datas` list. It also wires item clicks to the detail screen and load-more to
 * the next page. onResume resets to page 1 and calls initData, which requests one page and appends
 * the results to the list. initData also marks load-more as complete or ended, and rolls the page
 * counter back on failure.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.PointsOrderListAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.PointsOrder
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.ViewHelper

class PointsOrderListActivity : BaseBarActivity() {
    var adapter: PointsOrderListAdapter? = null
    /**
     * Read from the "success" intent extra, so the toast shows only when the launching screen
     * passes true.
     */
    var success:Boolean?=false
    /**
     * The adapter holds this same list instance, and initData changes it in place before
     * notifying. Reassigning it would detach the adapter.
     */
    var datas: java.util.ArrayList<PointsOrder>? = java.util.ArrayList()
    /**
     * Pages start at 1. Load-more increments this, onResume resets it, and onError decrements it.
     */
    var pageNo = 1
    var pageSize = 20
    override fun onResume() {
        super.onResume()
        // Runs on the first show after onCreate too, so every return to this screen reloads from
        // page 1.
        pageNo=1
        initData()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            success=intent.getBooleanExtra("success",false)
        }
        setContentView(R.layout.activity_points_order_list)
        setToolbar(findViewById(R.id.toolbar))
        var activity=this
        adapter = PointsOrderListAdapter(datas)
        adapter?.setOnItemClickListener { _, _, position ->
            val data = adapter?.getItem(position)
            // Only order_id matters to the detail screen: it switches to order mode because
            // order_id is non-empty, not because of the is_order extra.
            startActivity(
                Intent(
                    activity,
                    PointsProductsDetailActivity::class.java
                ).putExtra("title","订单详情").putExtra("is_order",true).putExtra("order_id",data?.order_id)
            )

        }
        adapter?.setOnLoadMoreListener {
            // Incremented before the request, and onError undoes it if the request fails.
            pageNo++
            initData()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        if(success!!){
            runOnUiThread { T.show(activity,"兑换成功") }
        }
    }
    private fun initData() {
        // Clearing on page 1 keeps a reload from duplicating rows that are already shown.
        if (pageNo == 1) {
            datas?.clear()
            adapter?.notifyDataSetChanged()
        }
        Net.getInstance().apiService.getPointsApplyOrderList(
            App.token!!,
            pageNo,
            pageSize
        ).compose(RxUtil.applySchedulers())
            .subscribe(object :
                NESubscriber<BR<PageBean<PointsOrder>?>?>(this) {
                override fun onSuccess(response: BR<PageBean<PointsOrder>?>?) {
                    var view2: View?
                    if (pageNo == 1) {
                        // The empty placeholder is installed only when the first page comes back
                        // empty.
                        if (response?.data?.list?.isEmpty()!!) {
                            view2 = ViewHelper.createEmptyView(
                                this@PointsOrderListActivity.mContext,
                                R.mipmap.empty_cache,
                                "暂无数据",
                                null
                            )
                            adapter?.setEmptyView(view2)
                        }
                    }
                    // A page with items is appended and load-more is marked complete. An empty
                    // page at any page number ends paging; for example, page 3 returning nothing
                    // stops further load-more.
                    if (!response?.data?.list!!.isEmpty()) {
                        datas?.addAll(response?.data?.list!!)
                        adapter?.notifyDataSetChanged()
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // A failed page 3 drops the counter back to 2, so the next load-more retries
                    // page 3. A page-1 failure leaves the counter unchanged.
                    if (pageNo > 1) {
                        pageNo--
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "我的订单"
    }
}
