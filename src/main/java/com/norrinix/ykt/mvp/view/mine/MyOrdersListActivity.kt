/*
 * Shows the user's orders as a paged list loaded from the order API, with pull-to-refresh and
 * load-more. initData requests page pageNo of pageSize rows and appends the kept orders to the
 * adapter, or replaces them when pageNo is 1. The loading flag and pageNo are shared by every
 * entry point: row clicks, refresh, load-more and returning results. Tapping an order opens
 * OrderPayEntryActivity with request code 1, and an OK result reloads from page 1.
 */
package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.OrderListAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.MyOrderBean
import com.norrinix.ykt.net.stract.OrderListBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.ViewHelper

/**
 *
 * 我的订单列表
 */
class MyOrdersListActivity : BaseBarActivity() {
    /**
     * Set from the start of a request until onCompleted or onError. Clicks and pull-to-refresh are
     * ignored while it is true.
     */
    var loading = false
    /**
     * pageSize is the number of rows per request, and pageNo is the 1-based page last requested.
     */
    var pageSize = 10
    var pageNo = 1
    /**
     * Holds the row count from before the newest page was appended; it is the start offset for the
     * insert notification.
     */
    var dataLenght = 1
    /**
     * Taken from the last response's total_page and used to stop load-more.
     */
    var totalPage = 1
    var data: ArrayList<MyOrderBean> = ArrayList()
    lateinit var adapter: OrderListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        val tool = findViewById<View>(R.id.toolbar)
        setToolbar(tool)
        adapter = OrderListAdapter(data)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = XLinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Handles taps on a row's child views the same way as row taps below. The order number is
        // passed along, with the product_type of its first order detail, or "1" when it has no
        // details.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            if (!loading) {
                if (data.get(i).orderDetails.size>0){
                startActivityForResult(Intent(mContext, OrderPayEntryActivity::class.java)
                        .putExtra("num", data.get(i).order_num)
                    .putExtra("product_type", data.get(i).orderDetails.get(0).product_type), 1)
                }else{
                    startActivityForResult(Intent(mContext, OrderPayEntryActivity::class.java)
                            .putExtra("num", data.get(i).order_num)
                            .putExtra("product_type", "1"), 1)
                }
            }
        }

        // Handles a whole-row tap with the same intent and request code 1 as the child-view
        // handler.
        adapter.setOnItemClickListener { adapter, view, i ->

            if (!loading) {
                if (data.get(i).orderDetails.size>0) {
                    startActivityForResult(Intent(mContext, OrderPayEntryActivity::class.java)
                            .putExtra("num", data.get(i).order_num)
                            .putExtra("product_type", data.get(i).orderDetails.get(0).product_type), 1)
                }else{
                    startActivityForResult(Intent(mContext, OrderPayEntryActivity::class.java)
                            .putExtra("num", data.get(i).order_num)
                            .putExtra("product_type", "1"), 1)
                }
            }

        }
        // Advances only when idle and more pages remain. For example, pageNo 2 with totalPage 3
        // loads page 3, and the next call ends load-more. A call made while a request is running
        // also ends load-more.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (!loading && pageNo < totalPage) {
                pageNo++
                initData()
            } else {
                adapter.loadMoreEnd()
            }
        })

        // Refresh restarts from page 1, which makes initData clear the list; it is ignored while a
        // request is running.
        findViewById<SwipeRefreshLayout>(R.id.swiper).setOnRefreshListener { if (!loading) {
            pageNo = 1

            initData()
        }
        }
        initData()
    }


    /**
     * The empty view is set up once, after the first request completes, and is never replaced.
     */
    fun initEmptyView() {
        if (adapter.emptyView == null)
            adapter?.emptyView = ViewHelper.createEmptyView(
                mContext, R.mipmap.empty_cache,
                "暂无数据", null)
    }

    private fun initData() {
        loading = true
        // App.token must be non-null here, or the !! throws before any request is sent.
        Net.getInstance().getApiService().getOrderList(App.token!!, pageSize, pageNo).compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<OrderListBean>>(this) {
                override fun onStart() {
                    super.onStart()
                }

                override fun onSuccess(t: BR<OrderListBean>?) {
                    totalPage = t?.data?.total_page!!
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNo == 1) {
                        data.clear()
                        adapter.data.clear()
                    }
                    // Example: dataLenght 10, one header and adapter.data grown to 18 give an
                    // insert of 8 rows starting at position 11.
                    dataLenght = data.size
                    if (!t.data?.list!!.isEmpty()) {
                        for (item in t.data?.list!!) {
                            // Orders with no orderDetails are skipped, so a page can add fewer
                            // rows than the server returned.
                            if (item.orderDetails.size>0) {
                                adapter.data.add(item)
                            }
                        }
                        // Appended rows are notified as inserted after the existing ones; a list
                        // that started empty is redrawn whole.
                        if (dataLenght == 0) adapter.notifyDataSetChanged()
                        else adapter.notifyItemRangeInserted(dataLenght + adapter.headerViewsCount, adapter.data.size - dataLenght)
                        adapter.loadMoreComplete()
                    } else {
                        // An empty page redraws the list and marks load-more as finished.
                        adapter.notifyDataSetChanged()
                        adapter.loadMoreEnd()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading = false
                    if (findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swiper).setRefreshing(false)
                    }
                    // A failed later page steps pageNo back, so the next load-more asks for the
                    // same page again. A failure on page 1 leaves pageNo at 1.
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    initEmptyView()
                    // loading is cleared here and in onError, so either ending frees the click,
                    // refresh and load-more guards.
                    loading = false
                    if (findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swiper).setRefreshing(false)
                    }
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "我的订单"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result for request code 1 or 2 reloads the list from page 1; any other result
        // leaves it unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1->{
                    pageNo = 1
                    initData()
                }
                2->{
                    pageNo = 1
                    initData()
                }
            }
        }
    }
}
