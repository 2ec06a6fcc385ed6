/*
 * Shows a paged, pull-to-refresh list of problems of one kind and opens a detail screen for the
 * tapped item. onCreateView reads type back from the arguments, builds the adapter with its empty
 * view and its click, load-more and refresh listeners, then loads page 1. initData clears data on
 * page 1 and appends each page that has items. When a load-more request fails, pageNo is moved
 * back, so the next attempt asks for the same page again.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.ProblemListAdapter
import com.norrinix.ykt.mvp.view.learn.ProblemDetialActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.Problem
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.util.ViewHelper
import kotlinx.android.synthetic.main.swiper_recycler.view.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * type is sent as the last argument of problemsList and must be non-null when a request starts.
 * It is kept in the arguments, so a fragment that the system recreates asks for the same list.
 */
class ProblemsListFragment(internal var type: String? = "") : BaseFragment() {
    init {
        // The Bundle is built in init so that it already exists when onCreateView reads it; a null
        // or "" type is stored unchanged.
        arguments = Bundle().apply { putString("type", type) }
    }

    lateinit var v: View
    lateinit var adapter: ProblemListAdapter
    var pageNo = 1
    var pageSize = 10
    var data = ArrayList<Problem>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The field is replaced with the argument value, and that value is the one each request
        // sends.
        type = requireArguments().getString("type")
        v = inflater!!.inflate(R.layout.swiper_recycler, container, false)
        v!!.recycler!!.layoutManager = LinearLayoutManager(activity)
        adapter = ProblemListAdapter(data)
        adapter!!.bindToRecyclerView(v!!.recycler)
        // i is used as an index into data; the detail screen gets that item's course_id,
        // lecture_id and id, with is_user_reply set to 1.
        adapter!!.setOnItemClickListener { baseQuickAdapter, view, i ->
            startActivity(
                Intent(activity, ProblemDetialActivity::class.java)
                    .putExtra("course_id", data!![i].course_id)
                    .putExtra("lecture_id", data!![i].lecture_id)
                    .putExtra("id", data!![i].id)
                    .putExtra("is_user_reply", 1)
            )
        }
        // The empty view appears whenever data is empty, for example after page 1 returns no
        // items.
        adapter!!.setEmptyView(
            ViewHelper.createEmptyView(requireContext(), R.mipmap.empty_cache, "暂无数据", null)
        )
        v!!.recycler.adapter = adapter
        // Load-more advances pageNo before loading; onError moves it back if that page fails.
        adapter!!.setOnLoadMoreListener({
            pageNo++
            initData()
        })
        v!!.swiper!!.setOnRefreshListener {
            pageNo = 1
            initData()
        }
        initData()
        return v
    }

    private fun initData() {
        // Page 1 empties the list and redraws it before the request, so a refresh starts from a
        // blank list.
        if (pageNo == 1) {
            data.clear()
            adapter.notifyDataSetChanged()
        }
        // The token and type must be non-null when the request is built.
        Net.getInstance().apiService.problemsList(App.token!!, pageNo, pageSize, type!!)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<PageBean<Problem>>>(this) {
                override fun onSuccess(t: BR<PageBean<Problem>>?) {
                    // Only a non-empty list is appended; a null body, a null list or 0 items ends
                    // paging, e.g. an empty page 4 leaves pages 1 to 3 shown.
                    if (t?.data != null && t?.data?.list != null && t?.data?.list?.size!! > 0) {
                        data!!.addAll(t?.data?.list!!)
                        adapter.notifyDataSetChanged()
                        adapter.loadMoreComplete()
                    } else {
                        adapter.loadMoreEnd()
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Example: load-more from page 2 to 3 fails, pageNo goes back to 2, and
                    // loadMoreFail lets the user retry page 3; a failure on page 1 changes nothing
                    // here.
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // The refresh indicator is cleared once the request has completed.
                    if (v!!.swiper!!.isRefreshing)
                        v!!.swiper!!.isRefreshing = false
                }
            })
    }

    fun ProblemsListFragment() {}
}
