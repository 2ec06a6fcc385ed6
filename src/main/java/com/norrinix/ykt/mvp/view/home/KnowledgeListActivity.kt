/*
 * Shows a paged list of knowledge points loaded from the API. Scrolling to the end appends the
 * next page, and pull-to-refresh reloads from page 1. initView wires the click, load-more and
 * refresh listeners and then starts the first request. initData fetches page pageNo, and its
 * subscriber either replaces or appends rows. pageNo, totalPage and loading are shared between the
 * listeners and the subscriber callbacks. Tapping a row opens KnowledgeLearningActivity with that
 * row's id.
 */
package com.norrinix.ykt.mvp.view.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinix.R
import com.norrinix.ykt.adapter.KnowledgePointAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.KnowledgeListBean
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper

class KnowledgeListActivity : BaseBarActivity() {

    lateinit var adapter: KnowledgePointAdapter
    var loading: Boolean = false
    var pageSize: Int = 10
    var pageNo: Int = 1
    /**
     * Starts at 1, so until the first response sets it from total_page, a load-more call sees
     * pageNo >= totalPage and only ends the footer.
     */
    var totalPage: Int = 1
    var data: ArrayList<KnowledgeListBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_knowledge_list)
        setToolbar(findViewById(R.id.toolbar))
        initView()
    }


    /**
     * Runs after every completed request; the null check means the empty view is built once and
     * then reused.
     */
    fun initEmptyView() {
        if (adapter.emptyView == null) adapter.emptyView =
            ViewHelper.createEmptyView(getMContext(), R.mipmap.empty_cache, "暂无数据", null)
    }

    private fun initView() {
        adapter = KnowledgePointAdapter(data)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getMContext())
        adapter.setOnItemClickListener { _, _, position ->
            kotlin.run {
                // Clicks are ignored during a request because a page-1 reload clears the list, and
                // position could then point past its end.
                if (!loading) {
                    startActivity(
                        Intent(
                            this@KnowledgeListActivity,
                            KnowledgeLearningActivity::class.java
                        ).putExtra("id", data[position].id)
                    )
                }
            }
        }
        adapter.setOnLoadMoreListener {
            // Example: with total_page 3, load-more fetches pages 2 and 3; once pageNo is 3, later
            // calls only end the footer.
            if (loading || pageNo >= totalPage) {
                adapter.loadMoreEnd();
            } else {
                LogUtils.e("asTAG====$pageNo======++$totalPage")
                // The page number is advanced before the request; onError steps it back so a retry
                // asks for the same page.
                pageNo++
                initData()
            }

        }

        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        findViewById<SwipeRefreshLayout>(R.id.swiper).setOnRefreshListener {
            if (!loading) {
                // Resetting to page 1 makes onSuccess clear the old rows; a refresh that arrives
                // while loading is dropped, and the running request stops the spinner.
                pageNo = 1
                initData()
            }
        }

        initData()
    }

    private fun initData() {
        LogUtils.e("asTAG====${pageNo}======++$totalPage")
        // This blocks refresh, load-more and item clicks until onCompleted or onError clears it.
        loading = true
        Net.getInstance().apiService.getKnowledgeList(pageNo, pageSize)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<KnowledgeListBean>>>(this@KnowledgeListActivity) {
                override fun onSuccess(t: BR<PageBean<KnowledgeListBean>>?) {
                    val data = t?.data
                    if (data != null) {
                        // Read again from every response, so a later page can change how far
                        // load-more goes.
                        totalPage = data.total_page!!
                        // On page 1 both the activity's list and the adapter's list are cleared,
                        // so the new page replaces the rows instead of being appended.
                        if (pageNo == 1) {
                            this@KnowledgeListActivity.data.clear();
                            adapter.data.clear()
                        }
                        val list = data.list!!
                        // A non-empty page re-enables load-more; an empty page ends it.
                        if (!list.isNullOrEmpty()) {
                            adapter.data.addAll(list)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        } else {
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.loadMoreEnd()
                    }

                }

                // On a successful request, this is where loading is cleared and the refresh
                // spinner is stopped.
                override fun onCompleted() {
                    super.onCompleted()
                    initEmptyView()
                    loading = false
                    if (findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading = false
                    findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
                    // A failure on page 1 leaves pageNo at 1; a failure on a later page rolls
                    // pageNo back and marks load-more as failed.
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("知识点")
    }
}
