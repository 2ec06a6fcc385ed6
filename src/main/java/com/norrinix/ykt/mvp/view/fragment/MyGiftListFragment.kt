/*
 * Shows one paged list of the user's coupons, either usable (type 1) or unusable (any other type),
 * with swipe-to-refresh and load-more. onCreateView inflates the layout, initView builds the
 * adapter for the current type over the shared data list and wires the listeners, and initData
 * requests page pageNo. Replies replace the list on page 1 and append on later pages. The flag
 * loading, pageNo and totalPage are shared between the listeners and the reply callbacks, so
 * refresh and load-more do nothing new while a request is in flight.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.CouponAvailableAdapter
import com.norrinix.ykt.adapter.CouponUnavailableAdapter
import com.norrinix.ykt.mvp.view.course.AllCoursesActivity
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.course.ImmediateUseActivity
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.util.ViewHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 我的优惠券
 */
class MyGiftListFragment : BaseFragment() {
    /**
     * Root view set in onCreateView before initView runs, since every view lookup goes through it.
     */
    var v: View? = null
    /**
     * * 1 可用  其他 不可用
     */
    var type = 0
    /**
     * List given to the adapter's constructor; item clicks index into it by position.
     */
    var data = ArrayList<CouponBean>()
    /**
     * Only one of these two is initialized, chosen by type; reading the other throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: CouponAvailableAdapter
    lateinit var unadapter: CouponUnavailableAdapter

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "type" key that newInstance puts in the arguments.
        outState.putInt("type", type)
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Throws if the bundle is null; a bundle without the key gives 0, which selects the
        // unusable list.
        type = args?.getInt("type")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation must come before initView, which finds the recycler and swiper inside v;
        // initData then starts loading page 1 at once.
        v = inflater.inflate(R.layout.fragment_my_gift_list, container, false)
        initView()
        initData()
        return v
    }

    var pageSize = 10  //分页加载 一页多少数据

    var loading = false
    /**
     * Reset to 1 on refresh, raised by load-more and lowered again when a later page fails.
     */
    var pageNo = 1 //初始化页数为1从第1页开始
    /**
     * Taken from total_page in each reply; with totalPage 3, load-more stops once pageNo reaches
     * 3.
     */
    var totalPage = 1//总页数

    /**
     * Called from onCompleted after every request; the null check installs the placeholder only
     * once on the active adapter.
     */
    fun initEmptyView() {
        if (type == 1) {
            if (adapter!!.emptyView == null) {
                adapter!!.setEmptyView(ViewHelper.createEmptyView(context, R.mipmap.empty_problem_detial, "暂无优惠礼券", null))
            }
        } else {
            if (unadapter!!.emptyView == null) {
                unadapter!!.setEmptyView(ViewHelper.createEmptyView(context, R.mipmap.empty_problem_detial, "暂无优惠礼券", null))
            }
        }
    }

    private fun initView() {
        if (type == 1) {//可用
            adapter = CouponAvailableAdapter(data)
            adapter.bindToRecyclerView(v?.findViewById(R.id.recycler))
            v?.findViewById<RecyclerView?>(R.id.recycler)?.layoutManager = XLinearLayoutManager(context)
            v?.findViewById<RecyclerView?>(R.id.recycler)?.adapter = adapter
            // Fetches the next page only when no request is running and pages remain; otherwise
            // marks the end, for example pageNo 2 with totalPage 2.
            adapter.setOnLoadMoreListener {
                if (!loading && pageNo < totalPage) {
                    pageNo++
                    initData()
                } else {
                    adapter.loadMoreEnd()
                }
            }
            // Restarts from page 1. If a request is already running, nothing starts here and that
            // request's onCompleted or onError stops the spinner.
            v?.findViewById<SwipeRefreshLayout?>(R.id.swiper)?.setOnRefreshListener {
                if (!loading) {
                    pageNo = 1
                    initData()
                }
            }
            // Routes by the coupon's type string: "1" opens all courses with course_type 2, "2"
            // and "4" open all courses without it, "5" opens certificates, "-1" is immediate use,
            // and any other value does nothing.
            adapter.setOnItemChildClickListener { _, view, position ->
                when (data[position].type) {
                    "1" -> {
                        startActivity(Intent(context, AllCoursesActivity::class.java).putExtra("course_type", 2).putExtra("class_name", "全部分类"))
                    }
                    "2" -> {
                        startActivity(Intent(context, AllCoursesActivity::class.java).putExtra("class_name", "全部分类"))
                    }
                    "4" -> {
                        startActivity(Intent(context, AllCoursesActivity::class.java).putExtra("class_name", "全部分类"))
                    }
                    "5" -> {
                        startActivity(Intent(activity, CertificateActivity::class.java))
                    }
                    "-1" -> {//立即使用
                        // Exactly one target in total opens its detail directly, with type 1 for a
                        // course or 3 for a product. For example, zero course ids and one product
                        // id opens product_id[0] with type 3. Zero targets, or two or more, open
                        // ImmediateUseActivity with both lists and the coupon id.
                        if (data[position].course_id.size + data[position].product_id.size == 1) {
                            if (1 == data[position].course_id.size) {
                                startActivity(Intent(context, CourseDetaliActivity::class.java).putExtra("course_id", data[position].course_id[0]).putExtra("type", 1))
                            } else {
                                startActivity(Intent(context, CourseDetaliActivity::class.java).putExtra("course_id", data[position].product_id[0]).putExtra("type", 3))
                            }
                        } else {
                            startActivity(Intent(context, ImmediateUseActivity::class.java).putStringArrayListExtra("course_id", data[position].course_id).putStringArrayListExtra("product_id", data[position].product_id).putExtra("coupon_id", data[position].coupon_id))
                        }
                    }
                }
            }
        } else {//不可用
            // The unusable branch sets no item click handler.
            unadapter = CouponUnavailableAdapter(data)
            unadapter.bindToRecyclerView(v?.findViewById(R.id.recycler))
            v?.findViewById<RecyclerView?>(R.id.recycler)?.layoutManager = XLinearLayoutManager(context)
            v?.findViewById<RecyclerView?>(R.id.recycler)?.adapter = unadapter
            unadapter.setOnLoadMoreListener {
                if (!loading && pageNo < totalPage) {
                    pageNo++
                    initData()
                } else {
                    unadapter.loadMoreEnd()
                }
            }
            v?.findViewById<SwipeRefreshLayout?>(R.id.swiper)?.setOnRefreshListener {
                if (!loading) {
                    pageNo = 1
                    initData()
                }
            }
        }
    }

    private fun initData() {
        // Set before the request and cleared in onCompleted or onError, so the load-more and
        // refresh listeners skip while it is true.
        loading = true
        // The token is asserted non-null. The request runs on the io scheduler and its callbacks
        // are delivered on the main thread.
        Net.getInstance().getApiService().getCouponList(App.getToken()!!, type,pageSize,pageNo)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<PageBean<CouponBean>>>(this) {
                    override fun onSuccess(t: BR<PageBean<CouponBean>>?) {
                        // With no data there is no page count, so totalPage keeps its old value
                        // and load-more is ended.
                        if(t?.data != null){
                            totalPage = t.data?.total_page!!
                            // Page 1 replaces the contents, so both the field list and the
                            // adapter's list are cleared before appending.
                            if (pageNo == 1) {
                                data.clear()
                                if (type == 1) {
                                    adapter!!.data.clear()
                                } else {
                                    unadapter!!.data.clear()
                                }
                            }
                            // A non-empty page is appended and load-more is re-armed; an empty
                            // page still refreshes the list but ends load-more.
                            if (t.data?.list?.isNotEmpty()!!) {
                                if (type == 1) {
                                    adapter!!.data.addAll(t.data?.list!!)
                                    adapter!!.notifyDataSetChanged()
                                    adapter!!.loadMoreComplete()
                                } else {
                                    unadapter!!.data.addAll(t.data?.list!!)
                                    unadapter!!.notifyDataSetChanged()
                                    unadapter!!.loadMoreComplete()
                                }
                            } else {
                                if (type == 1) {
                                    adapter!!.notifyDataSetChanged()
                                    adapter!!.loadMoreEnd()
                                } else {
                                    unadapter!!.notifyDataSetChanged()
                                    unadapter!!.loadMoreEnd()
                                }
                            }
                        }else{
                            if (type == 1) {
                                adapter!!.loadMoreEnd()
                            } else {
                                unadapter!!.loadMoreEnd()
                            }
                        }
                    }

                    // Runs after a successful reply: installs the empty view if needed, clears
                    // loading and stops the refresh spinner.
                    override fun onCompleted() {
                        super.onCompleted()
                        initEmptyView()
                        loading = false
                        if (v?.findViewById<SwipeRefreshLayout>(R.id.swiper)!!.isRefreshing){
                            v?.findViewById<SwipeRefreshLayout>(R.id.swiper)!!.isRefreshing = false
                        }
                    }

                    // Clears loading and the spinner. A failed load-more rolls pageNo back so the
                    // next attempt asks for the same page again; for example, a failure on page 3
                    // leaves pageNo at 2. A failed page-1 request leaves the list as it was.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        loading = false
                        v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
                        if (pageNo > 1) {
                            pageNo--
                            if (type == 1) adapter.loadMoreFail() else unadapter.loadMoreFail()
                        }
                    }
                })
    }

    companion object {
        fun newInstance(type: Int): MyGiftListFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = MyGiftListFragment()
            // Assigning arguments goes through the overridden setArguments, which sets type before
            // the view is created.
            fragment.arguments = args
            return fragment
        }
    }
}
