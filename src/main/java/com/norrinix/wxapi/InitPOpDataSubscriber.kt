/*
 * Receives one page of coupons for the activity's first list. It works like the second list but
 * uses pageNo, adapter, loading and swiper. Page 1 replaces earlier entries, and later pages
 * append.
 */
package com.norrinix.wxapi

import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.net.stract.PageBean

class InitPOpDataSubscriber(private val activity: PayEntryActivity) : NESubscriber<BR<PageBean<CouponBean>>>(activity) {
    override fun onSuccess(t: BR<PageBean<CouponBean>>?) {
        if (t?.data != null) {
            activity.totalPage = t?.data?.total_page!!
            if (activity.pageNo == 1){
                activity.availableData.clear()
                activity.adapter.data.clear()
            }
            // A non-empty page calls loadMoreComplete so another page can be requested; an empty
            // page calls loadMoreEnd to stop further loading.
            if (t!!.data?.list!!.isNotEmpty()) {

                activity.adapter.data.addAll(t.data?.list!!)
                activity.adapter.notifyDataSetChanged()
                activity.adapter.loadMoreComplete()
            } else {
                activity.adapter.notifyDataSetChanged()

                activity.adapter.loadMoreEnd()
            }
        }else{
            activity.adapter.loadMoreEnd()
        }
    }

    override fun onCompleted() {
        super.onCompleted()
        // Refreshes the empty view for this list after the request finishes.
        activity.initEmptyView(1)
        activity.loading = false
        if (activity.swiper!!.isRefreshing) {
            activity.swiper!!.isRefreshing = false
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        activity.loading = false
        activity.swiper?.isRefreshing = false
    }
}
