/*
 * Shows a paged, keyword-filtered list of documents loaded from the API, and opens
 * BaiduDocViewActivity for a tapped row. The keyword comes from the launching intent or from the
 * result of DocumentSearchActivity. The initial load, load-more, pull-to-refresh and a returned
 * search all run through initData. initData sets loading, and the response callbacks clear it, so
 * while a request is in flight clicks, load-more and refresh are ignored. pageNo and totalPage are
 * shared between the listeners and the callbacks, and a failed later page rolls pageNo back.
 */
package com.norrinix.ykt.mvp.view.document

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.DocumentListAdapter
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.DocumentBean
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper

class DocumentActivity : BaseBarActivity() {

    /**
     * Assigned in initView before any listener or initData can touch it.
     */
    lateinit var adapter: DocumentListAdapter
    /**
     * True from the start of initData until onCompleted or onError runs.
     */
    var loading = false
    var pageSize = 10
    var pageNo = 1
    /**
     * Replaced by each response's total_page, so a load-more before the first response ends at
     * once (1 < 1 is false).
     */
    var totalPage = 1
    var keyword = ""
    var data = arrayListOf<DocumentBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)
        setToolbar(findViewById(R.id.toolbar))

      if (intent!=null) {
          if (intent.hasExtra("keyword")) {
              keyword = intent.getStringExtra("keyword").toString()
          }
      }
        LogUtils.e("method===========onCreate")
        initView()
    }

    fun initEmptyView(){
        // The empty view is installed only once, and later calls do nothing.
        if (adapter.emptyView == null)
            adapter.setEmptyView(ViewHelper.createEmptyView(mContext,R.mipmap.empty_cache,"暂无数据",null))
    }

    private fun initView() {
        adapter= DocumentListAdapter(data)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = XLinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            if (!loading){
                val intent  = Intent(this,BaiduDocViewActivity::class.java).putExtra("id",data[position].document_id).putExtra("name",data[position].name)
                startActivity(intent)
            }
        }
        adapter.setOnLoadMoreListener {
            // A load-more during a request is ended rather than queued.
            if (loading){
                adapter.loadMoreEnd()
            }else{
                // With totalPage 3, pages 2 and 3 are requested, and at pageNo 3 the list reports
                // no more data.
                if(pageNo<totalPage){
                    pageNo++
                    initData()
                }else{
                    adapter.loadMoreEnd()
                }

            }
        }

        findViewById<SwipeRefreshLayout>(R.id.swiper).setOnRefreshListener {
            // A refresh during a request does nothing here, and the spinner is stopped when that
            // request finishes in onCompleted.
            if (loading){

            }else{
                pageNo = 1
                initData()
            }
        }
        findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            // Request code 1 is the one handled in onActivityResult.
            startActivityForResult(Intent(this, DocumentSearchActivity::class.java).putExtra("openType",1),1)
        }
        initData()
    }
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("method===========onDestroy")
    }
    private fun initData() {
        loading = true
        // App.token!! throws if no token is set, so this needs a logged-in state.
        val url = Net.getInstance().apiService.getDocumentList(App.token!!,keyword,pageSize,pageNo)
        url.compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<DocumentBean>>>(this) {
                override fun onStart() {
                    super.onStart()
                    showProgressDialog("", true)
                }
                override fun onSuccess(t: BR<PageBean<DocumentBean>>?) {
                    if (t?.data!==null){
                        totalPage = t?.data?.total_page!!
                        // Page 1 replaces the rows, which covers refresh and a new keyword, while
                        // later pages append.
                        if(pageNo==1){
                            data.clear()
                            adapter.data.clear()
                        }
                        if (t?.data?.list!!.isNotEmpty()){
                            adapter.data.addAll(t?.data?.list!!)
                            // The current keyword is handed to the adapter with each non-empty
                            // page.
                            adapter.setSearchText(keyword)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        }else{
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreEnd()
                        }
                    }else{
                        adapter.loadMoreEnd()
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    dismissProgressDialog()
                    // Installing the empty view after the first request completes keeps it from
                    // showing before any data arrives.
                    initEmptyView()
                    loading = false
                    if (findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing){
                        findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
                    }
                }
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    dismissProgressDialog()
                    loading = false
                    findViewById<SwipeRefreshLayout>(R.id.swiper).isRefreshing = false
                    // If page 3 fails, pageNo drops back to 2, so the next load-more asks for page
                    // 3 again; a failed page 1 leaves pageNo at 1.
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
        title = "文档"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from request 1 resets to page 1 and reloads with the returned keyword,
        // so a cancelled search keeps the current list.
        if (resultCode== Activity.RESULT_OK){
            when(requestCode){
                1->{
                    pageNo = 1
                    keyword = data?.getStringExtra("keyword").toString()
                    initData()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
