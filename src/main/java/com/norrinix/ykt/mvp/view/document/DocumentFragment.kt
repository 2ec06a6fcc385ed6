/*
 * Shows a paged list of document topics with load-more and pull-to-refresh, following the same
 * loading-flag and page-counter scheme as the document list activity but without a keyword or item
 * clicks. onCreateView inflates the root into v, builds the adapter and listeners in initView,
 * then starts the first load. initView must run before initData, because the response callbacks
 * use the adapter. The search bar opens DocumentSearchActivity with openType 2 and does not wait
 * for a result.
 */
package com.norrinix.ykt.mvp.view.document

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.DocumentAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.DocumentTopBean
import com.norrinix.ykt.net.stract.DocumentTopicBean

import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.util.ViewHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DocumentFragment : BaseFragment() {

  lateinit var   adapter : DocumentAdapter
  var loading = false
    /**
     * All view lookups go through this root with safe calls, so they do nothing if it is null.
     */
    var v: View? = null
    var pageSize = 10
    /**
     * Shared by the load-more and refresh listeners and the response callbacks.
     */
    var pageNo = 1
    var totalPage = 1
    var data = arrayListOf<DocumentTopBean>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_document, container, false)
        initView()
        initData()
        return v
    }

    fun initEmptyView(){
        if (adapter.emptyView == null)
        adapter.setEmptyView(ViewHelper.createEmptyView(context,R.mipmap.empty_cache,"暂无数据",null))
    }

    private fun initView(){
        adapter= DocumentAdapter(data)
        adapter.bindToRecyclerView(v?.findViewById<RecyclerView>(R.id.recycler))
        v?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = XLinearLayoutManager(context)
        v?.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.setOnLoadMoreListener {
            if (loading){
                adapter.loadMoreEnd()
            }else{
                // Same paging as the activity, so with totalPage 2 only page 2 is added after the
                // first load.
                if(pageNo<totalPage){
                    pageNo++
                    initData()
                }else{
                    adapter.loadMoreEnd()
                }

            }
        }
        v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.setOnRefreshListener {
            // A refresh during a request is ignored, and onCompleted later stops the spinner.
            if (loading){

            }else{
                pageNo = 1
                initData()
            }
        }

       v?.findViewById<LinearLayout>(R.id.ll_search)?.setOnClickListener {
           startActivity(Intent(activity,DocumentSearchActivity::class.java).putExtra("openType",2))
       }
    }

    private fun initData(){
        loading = true
        // The request runs on the io scheduler and results arrive on the main thread, which the
        // callbacks need because they change the adapter and views.
        Net.getInstance().apiService.getDocumentTopic(App.token!!,pageSize,pageNo)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :NESubscriber<BR<DocumentTopicBean>>(this){
                override fun onSuccess(t: BR<DocumentTopicBean>?) {
                    // The !! throws if the response or its data is missing.
                    totalPage = t?.data?.total_page!!
                    if (t?.data?.list!=null&&t?.data?.list!!.size>0){
                        // Page 1 replaces the rows, and later pages append.
                        if(pageNo==1){
                            data.clear()
                            adapter.data.clear()
                        }
                        adapter.data.addAll(t?.data?.list!!)
                        adapter.notifyDataSetChanged()
                        adapter.loadMoreComplete()
                    }else{
                        // An empty first page clears stale rows so the empty view can show, while
                        // an empty later page keeps what is loaded.
                        if (pageNo==1){
                            data.clear()
                            adapter.data.clear()
                            adapter.notifyDataSetChanged()
                        }
                        adapter.loadMoreEnd()
                    }
                }
                override fun onCompleted() {
                    super.onCompleted()
                    // Adding the empty view only after a completed load keeps it hidden during the
                    // first request.
                    initEmptyView()
                    loading = false
                    if (v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing!!){
                        v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
                    }
                }
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    loading = false
                    v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
                    // Rolling back means a failed page 3 is requested again on the next load-more.
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }
            })
    }
}
