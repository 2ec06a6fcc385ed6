package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.LearnHistroyAdapter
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

/**
 * Lists learning history one page at a time. Tapping an item checks with the server that the
 * course is still valid before opening a learning screen.
 */
class LearnHistroyListActivity : BaseBarActivity() {

    lateinit var adapter : LearnHistroyAdapter
    /**
     * Starts at 1. Load-more raises it before each request, so the first request in onCreate
     * fetches page 1.
     */
    var pageNo = 1
    var pageSize = 10
    var data :ArrayList<LearnHistroyBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_histroy)
        setToolbar(findViewById(R.id.toolbar))
        adapter = LearnHistroyAdapter(data)
        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setOnItemClickListener { adapter, view, position ->
            val info = this.adapter.getItem(position)
            // type 3 is checked through the continuing-education expiry endpoint
            val type = if (info?.type == 3) 1 else 0

            // An item already marked expired, including by an earlier failed check, shows the
            // message without any request.
            if (info?.isExpire!!) {
                T.show("课程学习已过期")
            } else {
                run {
                    // A type of 3 maps to 1 and calls isContinueExpire; every other type calls
                    // isCertExpire.
                    val service = if (type == 0) Net.getInstance().apiService.isCertExpire(App.token!!, info.cert_id) else
                        Net.getInstance().apiService.isContinueExpire(App.token!!, info.cert_id)
                    service.compose(RxUtil.applySchedulers())
                            .subscribe(object : NESubscriber<BR<CertExpire>>(this) {
                                override fun onSuccess(t: BR<CertExpire>?) {
                                    // True only when the response and its data exist and flag is
                                    // 1. True lets the course open; a null response or null data
                                    // counts as expired.
                                    val expire = if (t != null && t.data != null && t.data?.flag == 1) t.data!!.flag == 1 else false

                                    if (expire ) {
                                        // Type 2 opens CourseLearningNewActivity with course_type
                                        // 2. Any other type, including null, opens
                                        // CourseLearningActivity with is_continue set.
                                        if (info?.type == null || 2 != info.type) {
                                                LogUtils.e("1data========="+info.cert_id)
                                                LogUtils.e("2data========="+info.course_id)
                                                LogUtils.e("3data========="+info.lecture_id)
                                                startActivity(
                                                        Intent(this@LearnHistroyListActivity, CourseLearningActivity::class.java)
                                                                .putExtra("cert_id", info.cert_id)
                                                                .putExtra("lecture_id", info.lecture_id).putExtra("is_continue", true)

                                                )
                                        } else {


                                                LogUtils.e("1data========="+info.cert_id)
                                                LogUtils.e("2data========="+info.course_id)
                                                LogUtils.e("3data========="+info.lecture_id)
                                                startActivity(
                                                        Intent(this@LearnHistroyListActivity, CourseLearningNewActivity::class.java)
                                                                .putExtra("cert_id", info!!.cert_id)
                                                                .putExtra("course_id", info!!.course_id)
                                                                .putExtra("course_type", 2)
                                                                .putExtra("learn_type", info!!.cert_type)
                                                                .putExtra("lecture_id", info!!.lecture_id)
                                                )

                                        }
                                    } else {
                                        // Marked on the item so the next tap stops at the check
                                        // above and skips the request.
                                        info.isExpire=true
                                        T.show("课程学习已过期")
                                    }
                                }

                                override fun onError(e: Throwable?) {
                                }
                            })
                }
            }
        }
        adapter.setOnLoadMoreListener {
            // Raised before the request, so each load-more fetches the page after the last one
            // requested.
            pageNo++
            loadData()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

           loadData()
    }

    private fun loadData() {
        Net.getInstance().apiService.getLearnHistroy(App.token!!,pageNo,pageSize).compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<LearnHistroyBean>>>(this) {
                override fun onSuccess(t: BR<PageBean<LearnHistroyBean>>?) {
                     var noticeList = t?.data
                     if (noticeList != null) {
                         // A non-empty page is appended and load-more stays open. An empty page
                         // ends paging. Null data leaves the load-more state unchanged.
                         if(noticeList.list?.size!! >0) {
                             data.addAll(noticeList.list!!)
                             adapter.loadMoreComplete()
                         }else{
                             adapter.loadMoreEnd()
                         }
                    }
                }
                override fun onCompleted() {
                    super.onCompleted()
                    // Runs after every request, but the empty view is created only once.
                    if (adapter.emptyView == null) adapter.setEmptyView(
                            ViewHelper.createEmptyView(getMContext(),
                                    R.mipmap.empty_cache, "暂无数据", null))
                }

        })
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "历史学习"
    }


}
