/*
 * Shows the user's favorites as a paged list. loadData appends page pageNo, of pageSize items, to
 * data. The load-more listener increments pageNo before each call, and a failed later page rolls
 * it back. Tapping img_right first asks the server whether the item's cert is still valid, then
 * opens one of two learning screens. Tapping bt_delete removes the favorite on the server and then
 * removes its row locally. After each delete completes, initEmptyView attaches a placeholder view
 * if none exists yet.
 */
package com.norrinix.ykt.mvp.view.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.CollectionListAdapter
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CertExpire
import com.norrinix.ykt.net.bean.LearnHistroyBean
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CollectionListActivity : BaseBarActivity() {
    lateinit var adapter: CollectionListAdapter
    /**
     * Rows from each loaded page are appended. This list is never cleared in this class, so pages
     * accumulate as the user scrolls.
     */
    var data = ArrayList<LearnHistroyBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection)
        setToolbar(findViewById(R.id.toolbar))
        adapter = CollectionListAdapter(data)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))

        // One listener serves both child views. The item is read from the adapter at the tapped
        // position before any request starts.
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            if (view.id == R.id.img_right) {
                // product_type 6 is checked through isContinueExpire, and every other type through
                // isCertExpire. Both calls require a non-null token and cert_id, and throw
                // otherwise.
                var isContinueExpire =
                    if (item?.product_type?.toInt() == 6) {
                        Net.instance.apiService.isContinueExpire(
                            App.token!!,
                            item?.cert_id!!
                        )
                    } else {
                        Net.instance.apiService.isCertExpire(App.token!!, item?.cert_id!!)
                    }
                isContinueExpire.apply {
                    this.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<CertExpire>>(null) {
                            @SuppressLint("CheckResult")
                            override fun onSuccess(t: BR<CertExpire>?) {
                                // Only a response whose data has flag 1 opens a learning screen. A
                                // null response, null data or any other flag shows the expired
                                // toast instead.
                                if (t != null && t.data != null && t.data!!.flag == 1) {
                                    item?.apply {
                                        LogUtils.e("IO=============" + cert_id)
                                        LogUtils.e("IO=============" + lecture_id)
                                        LogUtils.e("IO=============" + getLearnType())
                                        // Type 5 opens CourseLearningNewActivity with course_id,
                                        // course_type 2 and cert_type as learn_type. Every other
                                        // type, including 6, opens CourseLearningActivity with
                                        // only cert_id, lecture_id and is_continue set to true.
                                        if (item.product_type != null && 5 == item.product_type!!.toInt()) {
                                            //这里取了课程类型
                                            LogUtils.e("1data=========" + cert_id)
                                            LogUtils.e("2data=========" + course_id)
                                            LogUtils.e("3data=========" + lecture_id)
                                            startActivity(
                                                Intent(
                                                    this@CollectionListActivity,
                                                    CourseLearningNewActivity::class.java
                                                )
                                                    .putExtra("cert_id", cert_id)
                                                    .putExtra("course_id", course_id)
                                                    .putExtra("course_type", 2)
                                                    .putExtra("learn_type", cert_type)
                                                    .putExtra(
                                                        "lecture_id",
                                                        lecture_id
                                                    )
                                            )
                                        } else {
                                            LogUtils.e("1data=========" + cert_id)
                                            LogUtils.e("2data=========" + course_id)
                                            LogUtils.e("3data=========" + lecture_id)
                                            startActivity(
                                                Intent(
                                                    this@CollectionListActivity,
                                                    CourseLearningActivity::class.java
                                                )
                                                    .putExtra("cert_id", cert_id)
                                                    .putExtra(
                                                        "lecture_id",
                                                        lecture_id
                                                    )
                                                    .putExtra("is_continue", true)
                                            )
                                        }

                                    }
                                } else {
                                    T.showToast(
                                        mContext,
                                        "证书已过学习期限",
                                        R.drawable.toast_faild
                                    )
                                }
                            }


                            // A failed request shows the exception message instead of the expired
                            // toast. This override does not call super.
                            override fun onError(e: Throwable?) {
                                T.show(
                                    mContext,
                                    "接口错误:" + e?.message
                                )
                            }


                        })

                }


            } else {
                if (view.id == R.id.bt_delete) {
                    deleteItem(position)
                }
            }
        }
        // pageNo is raised before loading, so the request asks for the next page. The onError
        // override in loadData undoes the increment if that request fails.
        adapter.setOnLoadMoreListener({
            pageNo++
            loadData()
        })
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        loadData()
    }

    /**
     * The bean is captured at tap time. After success its index is looked up again, so a row that
     * moved or was removed while the request was running does not cause the wrong index to be
     * removed. A null product_type throws before the request is sent.
     */
    private fun deleteItem(index: Int) {
        val bean = data[index]
        Net.instance.apiService
            .removeFavourite(App.token, bean.cert_id, bean.course_id, bean.lecture_id, bean.product_type!!)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<Objects>>(this) {
                override fun onSuccess(t: BR<Objects>?) {
                    val pos = data.indexOf(bean)
                    if (pos >= 0) {
                        data.removeAt(pos)
                        adapter.notifyItemRemoved(pos)
                    }
                }

                override fun onCompleted() {
                    super.onCompleted()
                    // The empty view is attached here, after a delete, and never in loadData.
                    // initEmptyView creates it at most once because it checks for an existing one.
                    initEmptyView()
                }
            })
    }

    fun initEmptyView() {
        if (adapter.emptyView == null) {
            val view = ViewHelper.createEmptyView(
                mContext,
                R.mipmap.empty_cache, "暂无数据", null
            );
            adapter.emptyView = view
        }
    }

    /**
     * Paging starts at page 1, and each page holds up to pageSize items.
     */
    var pageNo = 1
    var pageSize = 10
    private fun loadData() {
        Net.instance.apiService.getFavoriteList(App.token!!, pageNo, pageSize)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<PageBean<LearnHistroyBean>>>(this) {
                override fun onSuccess(t: BR<PageBean<LearnHistroyBean>>?) {
                    if (t?.data != null) {
                        // A non-empty page is appended and load-more is marked complete, while an
                        // empty page ends paging. A null list throws on the non-null assertion
                        // here.
                        if (t.data?.list?.isNotEmpty()!!) {
                            data.addAll(t.data?.list!!)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        } else {
                            adapter.loadMoreEnd()
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Only a later page is rolled back. For example, a failed page 3 resets pageNo
                    // to 2, so the next load-more asks for page 3 again. A failed first page
                    // leaves pageNo at 1 and does not call loadMoreFail.
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }
            })
    }

    /**
     * Follows the base toolbar setup with a back icon and this screen's title.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "收藏"
    }

    /**
     * Treats msg.what as an index into data. The removal is posted to the RecyclerView so the list
     * and the adapter notification change together in one posted step.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            findViewById<RecyclerView>(R.id.recycler).post {
                data.removeAt(msg.what)
                adapter.notifyItemRemoved(msg.what)
            }
            Log.i("delete", "click")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
