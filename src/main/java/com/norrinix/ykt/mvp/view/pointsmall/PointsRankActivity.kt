/*
 * Shows a paged points ranking with a header holding the current user's portrait, name, rank and
 * points. onCreate builds the header and adapter, then starts two separate requests: the first
 * ranking page through initData, and the user's own points info, which fills the header. pageNo
 * and datas hold the paging state, shared by the load-more listener and initData.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.PointsRankAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.RankItem
import com.norrinix.ykt.net.bean.UserPointsInfo
import com.norrinix.ykt.net.stract.PageBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil

class PointsRankActivity : BaseBarActivity() {
    var adapter: PointsRankAdapter? = null
    var head: View? = null
    var datas: ArrayList<RankItem> = arrayListOf()
    /**
     * pageNo starts at 1; the load-more listener raises it before each fetch, and a failed later
     * page lowers it again so that page is retried.
     */
    var pageNo = 1
    var pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        setToolbar(findViewById(R.id.toolbar))
        // The header has no parent so it can be given to the adapter, and it must exist before the
        // points info callback writes into it.
        head = layoutInflater.inflate(R.layout.head_points_rand, null)
        adapter = PointsRankAdapter(datas).apply {
            setOnLoadMoreListener {
                pageNo++
                initData()
            }
        }
        adapter?.addHeaderView(head)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        initData()

        // App.token is force-unwrapped here and in initData, so both requests throw if it is null.
        Net.getInstance().apiService.getUserPointsInfo(App.token!!).compose(RxUtil.applySchedulers()).subscribe(object : NESubscriber<BR<UserPointsInfo?>>(this) {
            override fun onSuccess(t: BR<UserPointsInfo?>?) {
                Glide.with(this@PointsRankActivity).load(t?.data?.thumb).apply(RequestOptions().placeholder(R.drawable.default_portrait).circleCrop()).into(head?.findViewById<ImageView>(R.id.iv_portrait)!!)
                head?.findViewById<TextView?>(R.id.tv_name)?.text = t?.data?.name.toString()
                // For example, rank 3 and credit 120 give "排名:  3  积分:  120"; null fields print as
                // "null".
                head?.findViewById<TextView?>(R.id.tv_infos)?.text = "排名:  " + t?.data?.credit_rank + "  积分:  " + t?.data?.credit
            }
        })
    }

    private fun initData() {
        if (pageNo == 1) {
            // Page 1 clears the list first, so a fresh load replaces the rows instead of appending
            // to them.
            datas.clear()
        }
        Net.getInstance().apiService.getPointsRank(App.token!!, pageNo, pageSize).compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<RankItem>?>?>(this) {
                override fun onSuccess(t: BR<PageBean<RankItem>?>?) {
                    // An empty page ends load-more, so no further pages are requested; a null list
                    // throws here.
                    if (t?.data?.list!!.isNotEmpty()) {
                        datas.addAll(t.data?.list!!)
                        adapter?.notifyDataSetChanged()
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }

                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Only later pages roll back, because a failed first page has no load-more
                    // state to reset.
                    if (pageNo > 1) {
                        pageNo--
                        adapter?.loadMoreFail()
                    }
                }
            })
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
    }

    override fun onStop() {
        super.onStop()
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
