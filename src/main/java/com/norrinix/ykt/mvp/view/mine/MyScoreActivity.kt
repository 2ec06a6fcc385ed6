/*
 * Shows the user's credit total and a paged credit-history list, and links to the credit-record
 * screen and a credit-rules web page. Each page is fetched off the main thread through initData,
 * and the result is applied on the main thread. Three shared fields drive paging: pageNo,
 * totalPage and the adapter's list. A swipe refresh resets to page 1, and the load-more callback
 * advances the page. A response is applied only if pageNo still equals the page it asked for.
 */
package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.ScoreCreditHistroyAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CreditHistroyBean
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.ViewHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyScoreActivity : BaseActivity(), View.OnClickListener {

    // 适配器
    lateinit var adapter: ScoreCreditHistroyAdapter

    // 列表
    var data = arrayListOf<CreditHistroyBean>()

    // 当前页
    var pageNo = 1

    //    分页信息
    var pageSize = 10

    //    总页数
    var totalPage = 1

    override fun onResume() {
        super.onResume()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_score)

        adapter = ScoreCreditHistroyAdapter(data)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = XLinearLayoutManager(mContext)

        findViewById<ImageView>(R.id.iv_guide).setOnClickListener(this)

        // The page is advanced before the request is made, and onError undoes that. For example,
        // if page 2 fails, pageNo goes back to 1, so the next load-more asks for page 2 again.
        adapter.setOnLoadMoreListener {
            if (pageNo < totalPage) {
                pageNo++
                initData()
            }else{
                adapter.loadMoreEnd()
            }
        }

        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))

        adapter.setEmptyView(
                ViewHelper.createEmptyView(
                        this, R.mipmap.my_certificate_null,
                        "暂无学分", "快去积攒学分吧~"
                )
        )
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        findViewById<TextView>(R.id.tv_score_record).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        // The first load runs with pageNo at 1, so the list is filled from the first page.
        initData()

        findViewById<SwipeRefreshLayout>(R.id.swiper).setOnRefreshListener {
            // Resetting to 1 makes the next successful response clear the list before adding rows.
            // It also makes any load-more response still in flight for a later page count as
            // stale.
            pageNo = 1
            initData()
        }

    }


    private fun initData() {

        // The page this request asks for; a response whose page is no longer current is dropped.
        val requestPage = pageNo
        // App.token is force-unwrapped, so this throws if no token is set when a page is
        // requested.
        Net.instance.apiService.scoreList(App.token!!,pageNo,pageSize)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<PageBean<CreditHistroyBean>>>(this) {
                override fun onSuccess(t: BR<PageBean<CreditHistroyBean>>?) {
                    // This drops stale responses. For example, if page 3 is loading and the user
                    // pulls to refresh, pageNo becomes 1. When page 3 then arrives, 3 != 1, so it
                    // is ignored.
                    if(requestPage != pageNo){
                        return
                    }
                    if(t?.data != null){
                        // The server's total_page sets the limit the load-more callback checks
                        // against pageNo.
                        totalPage = t.data?.total_page!!
                        findViewById<TextView>(R.id.tv_sum).text = t.data?.sumOfCredits.toString()
                        // 重置全部数据
                        if(pageNo == 1){
                            data.clear()
                            adapter.data.clear()
                        }
                        // An empty page marks the list as fully loaded, so the load-more footer
                        // stops asking for more.
                        if(t.data?.list!!.isNotEmpty()){
                            adapter.data.addAll(t.data?.list!!)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        }else{
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreEnd()
                        }

                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // A failed first page leaves pageNo at 1. Only later pages roll back and show
                    // the load-more retry state.
                    if (requestPage == pageNo && pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // This stops the pull-to-refresh spinner when the stream completes.
                    if(findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing){
                        findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
                    }
                }
            })

    }

    override fun initStatusBar() {
        UiUtil.setStatusBar(this, true, true)
    }

    override fun onClick(v: View?) {
        // This handles clicks from the three views registered in onCreate: the record link, the
        // guide icon and the back icon.
        when (v?.id) {
            R.id.tv_score_record -> { // 积分记录
                startActivity(Intent(mContext, ScoreRecordListActivity::class.java))
            }
            R.id.iv_guide -> { // 什么是学分
                startActivity(
                    Intent(mContext, BaseWebViewActivity::class.java)
                        .putExtra("title", "学分规则")
                        .putExtra("url", Const.URL.WHAT_IS_SCORE_URL)
                )
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

}
