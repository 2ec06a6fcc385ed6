/*
 * Shows the same paged message list as the top-loading screen, but adds each new page at the
 * bottom through the adapter's load-more callback. onCreate reads title, path and icon from the
 * intent, builds the toolbar and adapter, and requests page 1. Reaching the end of the list raises
 * pageNo and calls initData. The request runs on the io scheduler, and its result is handled on
 * the main thread. There, doOnError rolls pageNo back and onSuccess tells the adapter whether more
 * pages remain.
 */
package com.norrinix.ykt.mvp.view.mine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.MessagesAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.Message
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.ViewHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MessagesDescActivity : BaseBarActivity() {

    lateinit var adapter : MessagesAdapter

    var title:String ? = null
    var iconId:Int = 0
    var path:String ? = null

     var pageSize = 10
     var pageNo = 1

    var init = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        findViewById<RecyclerView>(R.id.recycler).setBackgroundColor(0xFFebebeb.toInt())

        intent?.let{
            title = it.getStringExtra("title")
            path = it.getStringExtra("path")
            // The icon defaults to icon_system_message when the extra is missing.
            iconId = it.getIntExtra("icon_id",R.drawable.icon_system_message)
        }
        // title must already be read, because setToolbar passes it to setTitle.
        setToolbar(findViewById<View>(R.id.toolbar))

        adapter = MessagesAdapter()
        adapter.iconId = iconId

        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))

        adapter.setUpFetchEnable(true)
        // For example, after page 1 has loaded, reaching the end sets pageNo to 2 and requests
        // that page.
        adapter.setOnLoadMoreListener {
            pageNo++
            initData()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        initData()
    }

    fun initData() {
        // Throws if path or App.token is null, the same as the top-loading screen.
        Net.instance.apiService.getMessageList(path!!, App.token!!, pageNo, pageSize)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // The guard keeps pageNo at least 1: a failed page 2 returns it to 1, so the next
                // load-more asks for page 2 again, while a failed page 1 leaves it unchanged.
                if (pageNo > 1) pageNo--
                adapter.loadMoreFail()
            }
            .subscribe(object : NESubscriber<BR<PageBean<Message>>>(this) {
                override fun onSuccess(t: BR<PageBean<Message>>?) {
                    t?.data?.let {
                        // A null list counts as size 0 and goes to loadMoreEnd, which stops
                        // further loading.
                        if ((it.list?.size ?: 0) > 0) {
                            // Without an index, the page is appended after the items already
                            // shown.
                            adapter.addData(it.list!!)
                            adapter.loadMoreComplete()
                        }else{
                            adapter.loadMoreEnd()
                        }
                    } ?: adapter.loadMoreEnd()

                    if(init) init = false
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // The empty view is set only after a request completes, because an error skips
                    // onCompleted, and it is created only once.
                    if (adapter.emptyView == null) adapter.emptyView =
                            ViewHelper.createEmptyView(mContext, R.mipmap.empty_cache, "暂无通知", null)
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle(title)
    }

}
