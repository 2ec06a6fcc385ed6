/*
 * Shows the notes returned for App.token as a paged list, and opens a note's detail screen when
 * one is tapped. onCreate binds MyNotesAdapter to data and wires item clicks, an empty view and
 * load-more, then calls initData for page 1. initData fetches page pageNo on an IO thread and
 * handles the result on the main thread. On success it appends the page or tells the adapter the
 * list has ended; on error it reports a failed load-more.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.MyNotesAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.Note
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.ViewHelper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotesListActivity : BaseBarActivity() {
    lateinit var adapter: MyNotesAdapter
    /**
     * pageNo starts at 1 and goes up with each load-more, back down when that page fails; each
     * request asks for pageSize (10) notes of that page.
     */
    var pageNo = 1;var pageSize = 10
    /**
     * Handed to the adapter and only ever appended to; the click listener indexes it with the
     * adapter position, so the adapter must show its items in this order.
     */
    var data = arrayListOf<Note>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        setToolbar(findViewById(R.id.toolbar))
        adapter = MyNotesAdapter(data)
        adapter.bindToRecyclerView(findViewById(R.id.recycler))

        val activity = this
        // Forwards the tapped note's id, course_id and lecture_id as extras under those same keys.
        adapter.setOnItemClickListener { a, v, p ->
            startActivity(Intent(mContext, NoteDetialActivity::class.java)
                    .putExtra("id",data[p].id)
                    .putExtra("course_id",data[p].course_id)
                    .putExtra("lecture_id",data[p].lecture_id)
            )
        }
        adapter.setEmptyView(ViewHelper.createEmptyView(mContext, R.drawable.empty_drawable, "暂无数据", null))
        // pageNo is incremented before fetching, so initData asks for the next page; after page 1
        // has loaded, reaching the end of the list requests page 2.
        adapter.setOnLoadMoreListener {
            pageNo++
            activity.initData()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        initData()
    }

    private fun initData() {
        // App.token is asserted non-null, so this needs a token to be set before the screen opens.
        Net.getInstance().apiService.getNotesList(App.token!!, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<PageBean<Note>>>(this@NotesListActivity) {
                    override fun onSuccess(t: BR<PageBean<Note>>?) {
                        // A non-empty page is appended and load-more re-armed; an empty page calls
                        // loadMoreEnd, so the adapter stops asking for more.
                        if (t?.data?.list?.size!! > 0) {
                            data.addAll(t?.data?.list!!)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        } else {
                            adapter.loadMoreEnd()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // A failed first page changes neither pageNo nor the load-more state; only
                        // a later page steps back, so the next load-more retries that same page.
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
        setTitle("笔记")
    }

}
