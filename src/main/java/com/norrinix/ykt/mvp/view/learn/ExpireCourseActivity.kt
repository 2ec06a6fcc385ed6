/*
 * Shows the user's expired courses in pages of `pageSize`, using pull-to-refresh and the adapter's
 * load-more callback. Both triggers go through `initData`, which shares the `loading`, `pageNo`
 * and `totalPage` fields with them. A request for page 1 first clears the list, so a refresh
 * replaces the contents while later pages append to them. Whether a request succeeds or fails, the
 * subscriber clears `loading`, stops the refresh spinner and attaches the empty view. A failed
 * request also moves `pageNo` back by one.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.ExpireCourseAdapter
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.stract.MyCourseBean
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper

import kotlinx.android.synthetic.main.activity_expire_course.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ExpireCourseActivity : BaseBarActivity() {
    lateinit var adapter: ExpireCourseAdapter
    /**
     * Set in `initData` and cleared in `onCompleted` or `onError`; while it is true, refresh and
     * load-more both return early so requests never overlap.
     */
    var loading = false
    var pageSize = 10
    var pageNo = 1
    /**
     * Starts at 1, so a load-more fired before the first response arrives ends immediately; it is
     * overwritten from `total_page` on each success.
     */
    var totalPage = 1
    var data: ArrayList<MyCourseBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expire_course)
        setToolbar(findViewById(R.id.toolbar))
        adapter = ExpireCourseAdapter(data)
        adapter!!.bindToRecyclerView(recycler)
        recycler!!.layoutManager = LinearLayoutManager(mContext)
        adapter!!.setOnLoadMoreListener {
            // For example, with `totalPage` 3 and `pageNo` 3 this calls `loadMoreEnd` and no
            // request is sent.
            if (loading || pageNo >= totalPage) {
                adapter.loadMoreEnd()
                return@setOnLoadMoreListener
            }
            // The page is advanced before the request is sent; `onError` undoes this so the same
            // page is fetched again on retry.
            pageNo += 1
            initData()

        }
        adapter!!.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            LogUtils.e("TAG==========" + data!![i].id)
            LogUtils.e("TAG==========" + data!![i].type)
            startActivity(Intent(mContext, CourseDetaliActivity::class.java).putExtra("course_id", data!![i].id).putExtra("type", data!![i].type!!.toInt()))


        })
        recycler!!.adapter = adapter
        // A refresh during a load is dropped. Otherwise resetting `pageNo` to 1 makes `initData`
        // clear the list before fetching.
        swiper.setOnRefreshListener(OnRefreshListener {
            if (loading) {
                return@OnRefreshListener
            }
            pageNo = 1
            initData()
        })
        initData()
    }

    /**
     * The empty view is attached at most once, and only after a request has finished, so it never
     * appears before the first load.
     */
    fun initEmptyView() {
        if (null == adapter.emptyView)
            adapter.emptyView =
                ViewHelper.createEmptyView(this, R.mipmap.empty_cache, "暂无数据", null)
    }

    private fun initData() {
        loading = true
        // Clearing here, before the response arrives, empties the screen while page 1 loads.
        if (pageNo == 1) {
            data.clear()
            adapter!!.notifyDataSetChanged()
        }

        Net.getInstance().apiService
            .getMyExpireCourse(App.token!!, pageSize, pageNo)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<PageBean<MyCourseBean>>>(this) {
                override fun onStart() {
                    super.onStart()

                }

                override fun onSuccess(t: BR<PageBean<MyCourseBean>>?) {
                    if (t?.data != null) {
                        // Updated on every successful response, so a change in the total on the
                        // server changes where load-more stops.
                        totalPage = t?.data?.total_page!!
                        // An empty page is treated as the end of the data, even if `pageNo` is
                        // still below `totalPage`.
                        if (t?.data?.list?.size!! > 0) {
                            data.addAll(t?.data?.list!!)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        } else {
                            adapter.loadMoreEnd()
                        }
                    } else {
                        adapter.loadMoreEnd()
                    }


                }

                override fun onCompleted() {
                    super.onCompleted()
                    initEmptyView()
                    loading = false
                    if (swiper.isRefreshing) {
                        swiper.isRefreshing = false
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // For example, a failure on page 3 sets `pageNo` back to 2, so the next
                    // load-more asks for page 3 again; page 1 is never decremented.
                    if (pageNo > 1) {
                        pageNo -= 1
                    }
                    // Unlike `loadMoreEnd`, this leaves load-more available so the user can retry.
                    adapter.loadMoreFail()
                    initEmptyView()
                    loading = false
                    if (swiper.isRefreshing) {
                        swiper.isRefreshing = false
                    }
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "过期课程"
    }
}
