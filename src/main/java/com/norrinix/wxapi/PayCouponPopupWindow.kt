/*
 * Builds the coupon picker popup for the payment activity. The popup itself holds no list data or
 * paging state. It hands its swipe layouts, tab views and adapters to fields on the activity, and
 * the activity owns the lists and the paging counters. Scroll, refresh and tap events are routed
 * back to the activity's loading methods. Two lists page independently: available coupons use
 * pageNo, totalPage, loading and initPOpData, and unavailable coupons use pageNo2, totalPage2,
 * loading2 and initPOpData2. Tapping an available coupon asks the server for that coupon's amount
 * on the activity's order.
 */
package com.norrinix.wxapi

import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.CouponUnavailableAdapter
import com.norrinix.ykt.adapter.PayCouponAdapter
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.wiget.CommonPopupWindow

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PayCouponPopupWindow constructor(private val activity: PayEntryActivity, left: Int) : CommonPopupWindow(activity, R.layout.popup_pay_coupon, ViewGroup.LayoutParams.MATCH_PARENT, left) {


    /**
     * The activity's adapter, unadapter, swiper and tab view fields are assigned here, so they
     * hold no value from this popup before it runs.
     */
    override fun initView() {
        val view = getContentView()
        // Clicks go to the activity itself, which therefore has to be a View.OnClickListener.
        view.findViewById<ImageView>(R.id.mClosePop).setOnClickListener(activity)
        view.findViewById<TextView>(R.id.mAvailableTv).setOnClickListener(activity)
        view.findViewById<TextView>(R.id.mUnavailableTV).setOnClickListener(activity)
        activity.swiper = view.findViewById(R.id.swiper)
        activity.swiper2 = view.findViewById(R.id.swiper2)
        activity.mAvailableTv = view.findViewById(R.id.mAvailableTv)
        activity.mUnavailableTV = view.findViewById(R.id.mUnavailableTV)
        activity.mAvailableView = view.findViewById(R.id.mAvailableView)
        activity.mUnavailableView = view.findViewById(R.id.mUnavailableView)

        activity.adapter = PayCouponAdapter(activity.availableData)
        activity.adapter.bindToRecyclerView(view.findViewById(R.id.availableRecycler))
        view.findViewById<RecyclerView>(R.id.availableRecycler).layoutManager = XLinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.availableRecycler).adapter = activity.adapter
        activity.adapter.setOnLoadMoreListener {
            // Load-more stops while a request is in flight or once the last page is reached. For
            // example, pageNo 3 with totalPage 3 ends loading, while pageNo 2 becomes 3 and
            // fetches that page.
            if (activity.loading || activity.pageNo >= activity.totalPage) {// loading data or no more data , load end
                activity.adapter.loadMoreEnd();
            } else {
                activity.pageNo++;
                activity.initPOpData()
            }
        }
        // Refresh restarts at page 1 but is ignored while a load is running. Because swiper is
        // nullable, no listener is set if the view is absent.
        activity.swiper?.setOnRefreshListener {
            if (!activity.loading) {
                activity.pageNo = 1
                activity.initPOpData()
            }
        }
        activity.unadapter = CouponUnavailableAdapter(activity.unAvailableData)
        activity.unadapter.bindToRecyclerView(view.findViewById(R.id.unavailableRecycler))
        view.findViewById<RecyclerView>(R.id.unavailableRecycler).layoutManager = XLinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.unavailableRecycler).adapter = activity.unadapter
        activity.unadapter.setOnLoadMoreListener {
            // This follows the same rule as the available list, but with the second set of
            // counters, so each list keeps its own page.
            if (activity.loading2 || activity.pageNo2 >= activity.totalPage2) {// loading data or no more data , load end
                activity.unadapter.loadMoreEnd();
            } else {
                activity.pageNo2++;
                activity.initPOpData2()
            }
        }
        activity.swiper2?.setOnRefreshListener {
            if (!activity.loading2) {
                activity.pageNo2 = 1
                activity.initPOpData2()
            }
        }

        // position indexes availableData directly, so the adapter's items must line up with that
        // list. orderId and order_type must be non-null, or the !! throws. CouponMoneySubscriber
        // receives the position so it can act on the tapped coupon.
        activity.adapter.setOnItemChildClickListener { adapter, view1, position ->


            Net.getInstance().apiService
                    .getCouponMoney(activity.orderId!!, activity.order_type!!, (activity.availableData[position] as CouponBean).owns_coupon_id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CouponMoneySubscriber(activity,position))

        }
        // Both lists are loaded only after every listener is in place, so the first results
        // already have their paging hooks.
        activity.initPOpData()
        activity.initPOpData2()

    }

    override fun initEvent() {

    }

    override fun initWindow() {
        super.initWindow()


        // When the popup closes, the activity window returns to full alpha and FLAG_DIM_BEHIND is
        // cleared, so the screen behind is not left dimmed.
        popupWindow.setOnDismissListener {
            val params = activity.getWindow().attributes
            params.alpha = 1.0f
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity.getWindow().attributes = params
        }
    }


}
