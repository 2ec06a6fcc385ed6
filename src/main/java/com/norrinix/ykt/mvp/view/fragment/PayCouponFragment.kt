/*
 * Shows a paged list of coupons for one order in a swipe-to-refresh list, using the available or
 * unavailable adapter depending on type. newInstance assigns the arguments, which runs the
 * overridden setArguments and fills type, order_id and order_type before any view exists.
 * onCreateView inflates the layout, wires one adapter and its listeners, then loads page 1.
 * initData loads for the first display, pull-to-refresh and load-more alike, clearing data on page
 * 1 and appending each page that returns items. The loading flag is set when a request starts and
 * cleared in onCompleted or onError, so refresh and load-more do nothing while a request is
 * running.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.CouponAvailableAdapter
import com.norrinix.ykt.adapter.CouponUnavailableAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_my_gift_list.view.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PayCouponFragment : BaseFragment() {
    var v: View? = null
    /**
     * Value 1 selects the available-coupon adapter and any other value the unavailable one; it is
     * also sent to the server with each request.
     */
    var type = 0//可用1
    var order_id: String? = ""
    var order_type: String? = "1"
    /**
     * Only the adapter matching type is initialised; reading the other lateinit one throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: CouponAvailableAdapter
    lateinit var unadapter: CouponUnavailableAdapter
    var pageSize = 10
    /**
     * Pages are counted from 1, and page 1 means the list is rebuilt from empty.
     */
    var pageNo = 1
    var loading = false
    var data = ArrayList<CouponBean>()
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // A null Bundle throws here; a missing "type" key reads as 0, which selects the
        // unavailable list.
        type = args?.getInt("type")!!
        order_id = args?.getString("order_id")
        order_type = args?.getString("order_type")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("type", type)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // v must be set before initView, because initView reaches the recycler and swiper through
        // it.
        v = inflater.inflate(R.layout.fragment_my_gift_list, container, false)
        initView()
        initData()
        return v
    }

    private fun initView() {
        if (type == 1) {
            adapter = CouponAvailableAdapter(data)
            adapter!!.bindToRecyclerView(v?.recycler)
            v?.recycler?.layoutManager = LinearLayoutManager(context)
            v?.recycler?.adapter = adapter
            // Load-more advances pageNo and then loads; while a request is running the trigger is
            // ignored, so pageNo moves only once per request.
            adapter!!.setOnLoadMoreListener({
                if (!loading) {
                    pageNo++
                    initData()
                }
            })
            // Refresh goes back to page 1, so initData empties the list before the new first page
            // arrives.
            v?.swiper?.setOnRefreshListener {
                if (!loading) {
                    pageNo = 1
                    initData()
                }
            }
        } else {
            unadapter = CouponUnavailableAdapter(data)
            unadapter!!.bindToRecyclerView(v?.recycler)
            v?.recycler?.layoutManager = LinearLayoutManager(context)
            v?.recycler?.adapter = unadapter
            unadapter!!.setOnLoadMoreListener({
                if (!loading) {
                    pageNo++
                    initData()
                }
            })
            v?.swiper?.setOnRefreshListener {
                if (!loading) {
                    pageNo = 1
                    initData()
                }
            }
        }
    }

    private fun initData() {
        loading = true
        // The list is cleared and redrawn before the request, so the old coupons vanish at once
        // instead of staying up until the reply.
        if (pageNo == 1) {
            data.clear()
            if (type == 1) {
                adapter!!.notifyDataSetChanged()
            }else{
                unadapter!!.notifyDataSetChanged()
            }
        }
        // The token, order_id and order_type must be non-null here; the request carries type,
        // pageSize and pageNo.
        Net.getInstance().apiService.getOrderCouponList(
            App.token!!,
            order_id!!,
            order_type!!,
            type,
            pageSize,
            pageNo
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<PageBean<CouponBean>>>(this) {
                override fun onSuccess(t: BR<PageBean<CouponBean>>?) {
                    // A null page body or an empty list ends paging; otherwise the list, which
                    // must itself be non-null, is appended.
                    if (t?.data != null && t?.data?.list!!.isNotEmpty()) {
                        data.addAll(t?.data?.list!!)
                        if(type==1)
                            adapter.notifyDataSetChanged()
                        else unadapter.notifyDataSetChanged()
                        // loadMoreComplete re-arms the adapter so scrolling to the end can trigger
                        // the next page.
                        if(type==1)
                            adapter.loadMoreComplete()
                        else unadapter.loadMoreComplete()
                    } else {
                        // loadMoreEnd stops further load-more; for example, an empty page 3 leaves
                        // pages 1 and 2 in data and ends paging.
                        if(type==1)
                        adapter!!.loadMoreEnd()
                        else unadapter!!.loadMoreEnd()
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    initEmptyView()
                    // loading is cleared only after the request completes, so a refresh or
                    // load-more started earlier is refused.
                    loading = false
                    if (v?.swiper!!.isRefreshing) {
                        v?.swiper!!.isRefreshing = false
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Clearing loading after a failure lets the next refresh or load-more send a
                    // request again.
                    loading = false
                    v?.swiper?.isRefreshing = false
                }
            })
    }

    fun initEmptyView() {
    }

    companion object {
        /**
         * Assigning fragment.arguments calls the overridden setArguments, so the fields are filled
         * as soon as the fragment is created.
         */
        fun newInstance(
            type: Int,
            order_id: String,
            order_type: String
        ): PayCouponFragment {
            val args = Bundle()
            args.putInt("type", type)
            args.putString("order_id", order_id)
            args.putString("order_type", order_type)
            val fragment = PayCouponFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
