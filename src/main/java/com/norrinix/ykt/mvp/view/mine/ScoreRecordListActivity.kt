/*
 * Shows the user's score application records in a paged list. Each request fetches pageSize items
 * for pageNo, and each page is appended to data. The adapter's load-more callback advances pageNo
 * and calls loadData, and each result decides whether more pages may load.
 */
package com.norrinix.ykt.mvp.view.mine

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.ScoreApplyRecordAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.CreditHistroyBean
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.ViewHelper
import kotlinx.android.synthetic.main.base_bar_recycler_layout.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

class ScoreRecordListActivity : BaseBarActivity() {
    /**
     * Page index starting at 1. It is raised before each load-more request and lowered again if
     * that request fails.
     */
    var pageNo = 1
    var pageSize = 10
    lateinit var adapter: ScoreApplyRecordAdapter
    var data: ArrayList<CreditHistroyBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        setToolbar(findViewById(R.id.toolbar))
        adapter = ScoreApplyRecordAdapter(data)
        adapter.bindToRecyclerView(recycler)
        adapter!!.setEmptyView(ViewHelper.createEmptyView(mContext, R.mipmap.empty_cache, "暂无记录", null))

        // pageNo is advanced first, so loadData asks for the next page.
        adapter.setOnLoadMoreListener {
            pageNo++
            loadData()
        }

        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        loadData()
    }

    private fun loadData() {
        Net.getInstance().apiService.applyScoreRecord(App.token!!, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<PageBean<CreditHistroyBean>>>(this) {
                    override fun onSuccess(t: BR<PageBean<CreditHistroyBean>>?) {
                        // Throws if the response, its data or its list is null.
                        val list = t!!.data!!.list!!
                        // With 10 per page and 23 records, page 3 returns 3 items and loading
                        // stays possible. Page 4 comes back empty, which ends paging.
                        if (list.size > 0) {
                            data.addAll(list)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        } else {
                            adapter.loadMoreEnd()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // Rolling pageNo back makes the next load-more retry the same page. A
                        // failed first page leaves pageNo at 1.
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
        title = "申报记录"
    }
}
