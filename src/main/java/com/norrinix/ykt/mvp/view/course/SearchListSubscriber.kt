/*
 * Receives the paged result of each initData request and writes it back into SearchActivity. It
 * shows and dismisses the progress dialog, replaces or appends the adapter rows, updates totalPage
 * and clears loading when the request ends.
 */
package com.norrinix.ykt.mvp.view.course

import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.PageBean
import com.norrinix.ykt.net.stract.SearchListBean

import edu.melvora.swant.baselib.common.base.BaseView

class SearchListSubscriber(private val activity: SearchActivity) :
    NESubscriber<BR<PageBean<SearchListBean>>>(activity as BaseView?) {
    override fun onStart() {
        super.onStart()
        activity.showProgressDialog()
    }

    override fun onCompleted() {
        super.onCompleted()
        activity.dismissProgressDialog()
        activity.initEmptyView()
        activity.loading = false
    }

    override fun onSuccess(td: BR<PageBean<SearchListBean>>?) {
        val bean = td?.data
        if (bean != null) {
            activity.totalPage = bean.total_page!!
            // Page 1 replaces the list, and any later page appends to it.
            if (activity.pageNo == 1) {
                activity.data.clear()
                activity.adapter.data.clear()
            }
            val list = bean.list
            // An empty page ends paging. Otherwise the rows are appended and the search text is
            // passed to the adapter before the refresh.
            if (list!!.isNotEmpty()) {
                val data = activity.adapter.data
                data.addAll(list)
                activity.adapter.setSearchText(activity.searchText)
                activity.adapter.notifyDataSetChanged()
                activity.adapter.loadMoreComplete()
            } else {
                activity.adapter.notifyDataSetChanged()
                activity.adapter.loadMoreEnd()
            }
        } else {
            activity.adapter.loadMoreEnd()
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        activity.dismissProgressDialog()
        activity.loading = false
        // If page 3 fails, pageNo drops back to 2, and loadMoreFail lets the user retry, which
        // raises it to 3 again. A failed page 1 keeps pageNo at 1.
        if (activity.pageNo > 1) {
            activity.pageNo--
            activity.adapter.loadMoreFail()
        }
    }
}
