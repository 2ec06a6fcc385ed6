/*
 * Shows the user's points applications as a paged list, 20 items per request. pageNo is shared by
 * the load-more listener, initData and onActivityResult. Each increments or resets it before
 * calling initData, which clears the list on page 1 and appends each later page. Tapping a row
 * opens ApplyDetailActivity with the row's id. The apply button starts ApplyForPointsActivity with
 * request code 1, and a RESULT_OK return reloads from the first page.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.umeng.analytics.MobclickAgent
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.PointsApplyListAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.PointsApplyHistroy
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.ViewHelper

class PointsApplyHistroyActivity : BaseBarActivity(), View.OnClickListener {

    /**
     * Handed to the adapter in onCreate. initData clears and appends to this same list, then calls
     * notifyDataSetChanged rather than giving the adapter a new list.
     */
    var datas: ArrayList<PointsApplyHistroy>? = ArrayList()
    /**
     * One-based, and 1 means a fresh load that wipes the current rows.
     */
    var pageNo = 1;
    var pageSize = 20;
    var adapter: PointsApplyListAdapter? = null

    /**
     * Each branch logs a MobclickAgent event before navigating. The apply request code 1 is the
     * one onActivityResult checks.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_right -> {
                MobclickAgent.onEvent(this, "btn-shenbaoshuoming-click")
                startActivity(
                    Intent(this, BaseWebViewActivity::class.java)
                        .putExtra("url", Const.URL.POINTS_APPLY_RULES)
                        .putExtra("title", "申报说明")
                )
            }
            R.id.bt_apply -> {
                MobclickAgent.onEvent(this, "btn-lijishenbao-click")
                startActivityForResult(Intent(this, ApplyForPointsActivity::class.java), 1)
                overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_scale_back)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.apply_points_list_layout)
        setToolbar(findViewById(R.id.toolbar))
        var activity = this
        activity.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        adapter = PointsApplyListAdapter(datas)
        // Reads the row from the adapter by position and passes its id under "id", the key
        // ApplyDetailActivity reads.
        adapter?.setOnItemClickListener { adapter, view, position ->
            var data = this@PointsApplyHistroyActivity.adapter?.getItem(position)
            activity.startActivity(
                Intent(activity, ApplyDetailActivity::class.java)
                    .putExtra("id", data?.id)
            )
        }
        // pageNo is advanced before the request. onError rolls it back, so a failed page is
        // requested again on the next scroll. For example, after page 2 a failed load sets pageNo
        // to 3 and back to 2, and the retry asks for 3 again.
        adapter?.setOnLoadMoreListener {
            pageNo++
            initData()
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        initData()
        this.findViewById<Button>(R.id.bt_apply).setOnClickListener(this)
    }

    private fun initData() {
        // Clearing before the request means the old rows vanish even if the reload then fails.
        if (pageNo == 1) {
            datas?.clear()
            adapter?.notifyDataSetChanged()
        }
        Net.getInstance().apiService
            .getPointsApplyHistroyList(App.getToken()!!, pageNo, pageSize)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<PointsApplyHistroy>>>(this) {
                override fun onSuccess(t: BR<PageBean<PointsApplyHistroy>>?) {
                    if (pageNo == 1) {
                        // The empty view is set only for an empty first page; an empty later page
                        // just ends load-more.
                        if (t?.data?.list?.isEmpty()!!) {
                            adapter?.setEmptyView(
                                ViewHelper.createEmptyView(
                                    mContext,
                                    R.mipmap.empty_cache,
                                    "暂无数据", null
                                )
                            )
                        }
                    }
                    // Any non-empty page re-enables load-more, even a short one such as 5 of 20.
                    // The next request then returns empty and calls loadMoreEnd.
                    if (t?.data?.list?.size!! > 0) {
                        datas?.addAll(t?.data?.list!!)
                        adapter?.notifyDataSetChanged()
                        adapter?.loadMoreComplete()
                    } else {
                        adapter?.loadMoreEnd()
                    }
                }

                // The first page keeps pageNo at 1, and loadMoreFail applies only to later pages.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    if (pageNo > 1) {
                        pageNo--
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    /**
     * The right-hand text is registered with this activity, so taps reach the tv_right branch of
     * onClick.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon();
        setTitle("积分申报")
        setRightText("申报说明", R.color.colorAccent, this)
    }

    /**
     * Only a successful return from the apply screen, request code 1, triggers a reload from page
     * 1, which also clears the current rows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            pageNo = 1
            initData()
        }
    }


}
