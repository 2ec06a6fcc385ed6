/*
 * Shows the list of items a coupon can be used on. The course ids, product ids and coupon id
 * arrive as intent extras, then initData requests one page of results.
 * ImmediateUseInitDataSubscriber receives the reply, fills data and creates useAdapter, which
 * stays unassigned until a non-empty result arrives.
 */
package com.norrinix.ykt.mvp.view.course

import android.os.Bundle
import android.view.View

import com.norrinix.R
import com.norrinix.ykt.adapter.SearchAdapter
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.stract.SearchListBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil

import edu.melvora.swant.util.LogUtils

class ImmediateUseActivity : BaseBarActivity() {
    /**
     * Assigned only by ImmediateUseInitDataSubscriber, so reading it before a non-empty result
     * throws.
     */
    lateinit var useAdapter: SearchAdapter
    var data = arrayListOf<SearchListBean>()
    var loading = false
    internal var course_id: ArrayList<String>? = null
    internal var product_id: ArrayList<String>? = null
    var coupon_id="0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_immediate_use)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            course_id = intent.getStringArrayListExtra("course_id")
            product_id = intent.getStringArrayListExtra("product_id")
            // Calling toString on a missing extra yields the text "null" instead of a null value.
            coupon_id = intent.getStringExtra("coupon_id").toString()
        }
        initData()
    }

    /**
     * Scheduling is taken from RxUtil.applySchedulers, and the reply goes to the subscriber, which
     * builds the list.
     */
    private fun initData() {
        LogUtils.e("TAG==============$course_id")
        LogUtils.e("TAG==============$product_id")
        Net.getInstance().apiService.getCouseList4(
            "num",
            1,
            course_id,
            product_id,
            10,
            1,
            coupon_id
        )
            .compose(RxUtil.applySchedulers())
            .subscribe(ImmediateUseInitDataSubscriber(this))
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("立即使用")
    }


}
