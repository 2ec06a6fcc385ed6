/*
 * Receives one page of coupons for the activity's second list (unadapter) and ends its load or
 * refresh. Page 1 clears the old entries before appending, and later pages append. An empty page,
 * or a response without data, calls loadMoreEnd. Both onCompleted and onError clear loading2 and
 * stop the swiper2 spinner, so either ending releases the list for the next request.
 */
package com.norrinix.wxapi

import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.net.stract.PageBean

class InitPOpData2Subscriber(private val activity: PayEntryActivity) : NESubscriber<BR<PageBean<CouponBean>>>(activity) {
    override fun onSuccess(t: BR<PageBean<CouponBean>>?) {
        if (t?.data != null) {
            // A response with data but no total_page throws here.
            activity.totalPage2 = t?.data?.total_page!!
            if (activity.pageNo2 == 1){
                activity.unAvailableData.clear()
                activity.unadapter.data.clear()
            }
            if (t!!.data?.list!!.isNotEmpty()) {

                activity.unadapter.data.addAll(t.data?.list!!)
                activity.unadapter.notifyDataSetChanged()
                activity.unadapter.loadMoreComplete()
            } else {
                activity.unadapter.notifyDataSetChanged()

                activity.unadapter.loadMoreEnd()
            }
        }else{
            activity.unadapter.loadMoreEnd()
        }
    }

    override fun onCompleted() {
        super.onCompleted()
        activity.initEmptyView(0)
        activity.loading2 = false
        if (activity.swiper2!!.isRefreshing) {
            activity.swiper2!!.isRefreshing = false
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        activity.loading2 = false
        activity.swiper2?.isRefreshing = false
    }
}
