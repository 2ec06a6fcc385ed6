/*
 * Shows a list of messages fetched a page at a time from the server path named in the launching
 * intent, and loads older pages when the user pulls toward the top. onCreate reads the intent
 * extras, sets up the toolbar and adapter, and requests page 1 through initData. Each up-fetch
 * trigger raises pageNo and calls initData again. initData runs the request on the io scheduler
 * and handles the result on the main thread, where pageNo, init and the adapter's isUpFetching
 * flag are shared between requests.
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

class MessagesActivity : BaseBarActivity() {

    lateinit var adapter: MessagesAdapter

    var title:String ? = null
    var iconId:Int = 0
    var path:String ? = null

    /**
     * pageNo starts at 1 and is raised before each older-page request; onError lowers it again.
     */
    var pageSize = 10
    var pageNo = 1

    /**
     * Stays true until the first successful response, so only that response scrolls the list.
     */
    var init = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        findViewById<RecyclerView>(R.id.recycler).setBackgroundColor(0xFFebebeb.toInt())

        intent?.let{
            title = it.getStringExtra("title")
            path = it.getStringExtra("path")
            // Falls back to icon_system_message when the intent has no icon_id extra.
            iconId = it.getIntExtra("icon_id",R.drawable.icon_system_message)
        }
        // setToolbar reads title, so the intent extras must be read before this call.
        setToolbar(findViewById<View>(R.id.toolbar))

        adapter = MessagesAdapter()
        adapter.iconId = iconId

        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))

        val foot = layoutInflater.inflate(R.layout.chat_foot,null)
        adapter.addFooterView(foot)
        adapter.setUpFetchEnable(true)
        adapter.setUpFetchListener {
            // The flag tells onError to roll back pageNo, and onSuccess clears it.
            adapter.isUpFetching = true
            // For example, pageNo goes from 1 to 2 and initData then requests page 2.
            pageNo++
            initData()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter


        initData()
    }

    fun initData() {
        // Both non-null assertions throw if the intent had no path extra or App.token is null.
        Net.instance.apiService.getMessageList(path!!, App.token!!, pageNo, pageSize)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<PageBean<Message>>>(this) {
                override fun onSuccess(t: BR<PageBean<Message>>?) {
                    t?.data?.let {
                        // A null or empty list turns up-fetch off, so no further older pages are
                        // requested; null data does the same through the elvis branch.
                        if (it.list?.isNotEmpty() == true) {
                            // Passes index 0, so each older page goes in ahead of the items
                            // already shown.
                            adapter.addData(0, it.list!!)
                        }else{
                            adapter.setUpFetchEnable(false)
                        }
                    } ?: adapter.setUpFetchEnable(false)


                    if(init) {
                        // Posting delays the scroll until the RecyclerView has handled the added
                        // items; the target is the last adapter position.
                        findViewById<RecyclerView>(R.id.recycler).post {
                            findViewById<RecyclerView>(R.id.recycler).smoothScrollToPosition(adapter.itemCount - 1)
                        }
                        init=false
                    }

                    if(adapter.isUpFetching) adapter.isUpFetching=false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // A failed older-page request is retried for the same page on the next trigger.
                    if (adapter.isUpFetching) {
                        // For example, if the request for page 3 fails, pageNo returns to 2 and
                        // the next trigger asks for page 3 again.
                        pageNo--
                        adapter.isUpFetching = false
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // Under RxJava 1 an error ends the stream without onCompleted, so the empty
                    // view is created only after a completed request and only once.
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

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Replaces the exit transition with anim_out_to_left and gives the next screen no enter
        // animation.
        overridePendingTransition(0,R.anim.anim_out_to_left)
    }

    override fun onBackPressed() {
        // Routes Back through finish so the custom exit animation is applied.
        finish()
    }

}
