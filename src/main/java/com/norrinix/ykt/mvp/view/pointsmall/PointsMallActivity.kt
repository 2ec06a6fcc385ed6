/*
 * Shows the user's points balance in a collapsing header above a paged list of points products,
 * filtered by one of three tabs. onResume refreshes the balance. onCreate wires the tabs, the
 * header links, the adapter's load-more and item clicks, and an app-bar offset listener that fades
 * the toolbar from transparent to white as the header collapses. initData fetches one page using
 * pageNo, range_type and pageSize, and uses requestSeq to drop replies that belong to an earlier
 * tab selection. Header heights are computed lazily from fixed dp values, so they can only be read
 * once the context exists.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jaeger.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.PointsProductsListAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.PointsOrder
import com.norrinix.ykt.net.bean.UserPointsInfo
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.ViewHelper

class PointsMallActivity : BaseActivity(), View.OnClickListener {
    /**
     * The starting status-bar mode matches the initial DARK value of theme, which the scroll
     * listener later toggles.
     */
    override fun initStatusBar() {
        StatusBarUtil.setDarkMode(this)
        StatusBarUtil.setTranslucent(this)
    }

    override fun onResume() {
        // Runs on every resume, so the balance is reloaded after returning from the apply, record
        // or order screens opened in onClick.
        super.onResume()
        //积分信息
        Net.getInstance().apiService.getUserPointsInfo(App.getToken()!!)
                .compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<UserPointsInfo>>(this) {
                    override fun onSuccess(t: BR<UserPointsInfo>?) {
                        userinfo = t?.data
                        // The four header fields are filled directly from the response; the expiry
                        // label puts expire_time in front of its fixed suffix text.
                        head?.findViewById<TextView>(R.id.tv_available_points_count)?.text = "${t?.data?.credit!!}"
                        head?.findViewById<TextView>(R.id.tv_quater_new_points_count)?.text = "${t?.data?.year_credit!!}"
                        head?.findViewById<TextView>(R.id.tv_invalid_points_count)?.text = "${t?.data?.expire_credit?.credit!!}"
                        head?.findViewById<TextView>(R.id.tv_invalid_points)?.text = "${t?.data?.expire_credit?.expire_time}过期积分"
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // A failed balance load puts the placeholder empty view on the product
                        // list, not on the header.
                        adapter?.setEmptyView(ViewHelper.createEmptyView(mContext, R.mipmap.empty_cache, "暂无数据", null))
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points_mall)
        MobclickAgent.onEvent(this, "page-jifen-pv")//积分商城
        // The collapsed height keeps the status bar, the 48dp toolbar and the 75dp tab strip
        // visible, so the tabs stay reachable after the header collapses.
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).minimumHeight = statusBarHeight!! + toolbarHeight!! + head2Height!!

        val fontFace = Typeface.createFromAsset(assets, "iconfont.ttf")
        findViewById<TextView>(R.id.tv_back).typeface = fontFace
        head = findViewById(R.id.ll_head_points)
        head2 = findViewById(R.id.ll_head2)
        // Each tab resets paging to the first page and sets range_type to "1", "2" or "3" before
        // loading, so the list is rebuilt from scratch.
        head2?.findViewById<RadioGroup>(R.id.rg)?.setOnCheckedChangeListener { group, checked ->
            when (checked) {
                R.id.rb_1 -> {
                    pageNo = 1
                    range_type = "1"
                    initData()
                }
                R.id.rb_2 -> {
                    pageNo = 1
                    range_type = "2"
                    initData()
                }
                R.id.rb_3 -> {
                    pageNo = 1
                    range_type = "3"
                    initData()
                }
            }
        }

        // Checking rb_1 after the listener is attached is what triggers the first page load, as
        // long as rb_1 was not already checked.
        head2?.findViewById<RadioButton>(R.id.rb_1)?.isChecked = true

        head?.findViewById<LinearLayout>(R.id.ll_points_apply)?.setOnClickListener(this)
        head?.findViewById<LinearLayout>(R.id.ll_points_records)?.setOnClickListener(this)
        head?.findViewById<LinearLayout>(R.id.ll_points_orders)?.setOnClickListener(this)

        adapter = PointsProductsListAdapter(datas)
        adapter?.setOnLoadMoreListener {
            // pageNo is advanced before the request; the onError branch in initData steps it back
            // if this page fails.
            pageNo++
            initData()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val data = adapter?.getItem(position)
            // Opens the detail screen with the tapped product's id under the "id" extra.
            startActivity(Intent(this, PointsProductsDetailActivity::class.java).putExtra("id", data?.id))
        }
        findViewById<AppBarLayout>(R.id.appbar)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->

            scrollX = -verticalOffset
            // This is the scroll distance at which the toolbar becomes opaque: 246dp + 110dp + 8dp
            // - 48dp = 316dp, minus the status bar height.
            val y = (head0Height!! + head1Height!! + dividerHeight!! - toolbarHeight!! - statusBarHeight!!)
            if (scrollX > y) {
                // The theme check makes the switch to opaque white with black text run once,
                // instead of on every offset event past y.
                if (theme == DARK) {
                    findViewById<LinearLayout>(R.id.ll_toolbar).setBackgroundColor(0xFFFFFFFF.toInt())
                    findViewById<CoordinatorLayout>(R.id.cd_layout).setStatusBarBackgroundColor(0xFFFFFFFF.toInt())
                    findViewById<TextView>(R.id.tv_title).setTextColor(0xFF000000.toInt())
                    findViewById<TextView>(R.id.tv_back).setTextColor(0xFF000000.toInt())
                    findViewById<TextView>(R.id.tv_rules).setTextColor(0xFF000000.toInt())
                    StatusBarUtil.setLightMode(this)
                    theme = LIGHT
                }

            } else {
                // Alpha rises in step with the scroll, e.g. at scrollX = y/2 it is 127, which
                // gives a half-transparent white background.
                var alpha = (scrollX / y.toFloat() * 255).toInt()
                val color = 0x00FFFFFF or (alpha shl 24)
                findViewById<LinearLayout>(R.id.ll_toolbar).setBackgroundColor(color)
                findViewById<CoordinatorLayout>(R.id.cd_layout).setStatusBarBackgroundColor(color)
                alpha = 0xFF - alpha
                // The text uses the inverse grey, so at alpha 127 each channel is 0x80
                // (0xFF808080); it fades from white to black as the background turns white.
                val textColor = (0xFF shl 24) or (alpha shl 16) or (alpha shl 8) or alpha
                findViewById<TextView>(R.id.tv_title).setTextColor(textColor)
                findViewById<TextView>(R.id.tv_back).setTextColor(textColor)
                findViewById<TextView>(R.id.tv_rules).setTextColor(textColor)
                // The dark status bar comes back only once the header is nearly expanded again
                // (under 76dp of scroll), and only after a switch to LIGHT.
                if (theme != null && theme == LIGHT && scrollX < UiUtil.dp2px(mContext, 76)) {
                    StatusBarUtil.setDarkMode(this)
                    theme = DARK
                }
            }
        })
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<TextView>(R.id.tv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rules).setOnClickListener(this)
    }

    private fun initData() {
        // A first-page load starts a new request generation and empties the shared list, so rows
        // from the previous tab are never mixed with new ones.
        if (pageNo == 1) {
            requestSeq++
            datas?.clear()
            adapter?.notifyDataSetChanged()
        }
        // Each reply remembers the generation it was sent under.
        val seq = requestSeq
        Net.getInstance().apiService.getPointsApplyProductList(App.getToken()!!, range_type, pageNo, pageSize)
                .compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<PageBean<PointsOrder>>>(this) {
                    override fun onSuccess(t: BR<PageBean<PointsOrder>>?) {
                        // A reply from an older tab selection is dropped, so a slow response
                        // cannot append rows to a newer list.
                        if (seq != requestSeq) return
                        val ts = t?.data?.list
                        // An empty page ends paging; the placeholder view is added only when the
                        // list itself is empty and no empty view exists yet.
                        if (!ts!!.isEmpty()) {
                            datas?.addAll(ts)
                            adapter?.notifyDataSetChanged()
                            adapter?.loadMoreComplete()
                        } else {
                            if (datas?.size == 0) {
                                if (adapter?.emptyView == null) {
                                    adapter?.setEmptyView(ViewHelper.createEmptyView(mContext, R.mipmap.empty_cache, "暂无数据", null))
                                }
                            }
                            adapter?.loadMoreEnd()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if (seq != requestSeq) return
                        // Only load-more failures roll back pageNo and mark the failure; a failed
                        // first page leaves the list empty.
                        if (pageNo > 1) {
                            pageNo--
                            adapter?.loadMoreFail()
                        }
                    }
                })
    }

    /**
     * The adapter is built over datas, so it displays the same list that initData clears and
     * appends to.
     */
    var adapter: PointsProductsListAdapter? = null
    var datas: ArrayList<PointsOrder>? = ArrayList()
    var userinfo: UserPointsInfo? = null


    var head: View? = null
    var head2: View? = null
    //渐变状态栏
    val DARK = 0
    val LIGHT = 1
    /**
     * Tracks which status-bar mode is in effect, so the scroll listener changes it only when
     * crossing a threshold.
     */
    var theme: Int? = DARK
    var scrollX = 0
    /**
     * Computed on first read and cached; it is 0 below KitKat.
     */
    var statusBarHeight: Int? = null
        get() {
            if (field == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    field = UiUtil.getStatusBarHeight(mContext)
                } else {
                    field = 0
                }
            }
            return field
        }
    var toolbarHeight: Int? = null
        get() {
            if (field == null) {
                field = UiUtil.dp2px(mContext, 48).toInt()
            }
            return field
        }
    var head0Height: Int? = null
        get() {
            if (field == null) {
                field = UiUtil.dp2px(mContext, 246).toInt()
            }
            return field
        }
    var head1Height: Int? = null
        get() {
            if (field == null) {
                field = UiUtil.dp2px(mContext, 110).toInt()
            }
            return field
        }

    var head2Height: Int? = null
        get() {
            if (field == null) {
                field = UiUtil.dp2px(mContext, 75).toInt()
            }
            return field
        }
    /*分割线高度*/
    var dividerHeight: Int? = null
        get() {
            if (field == null) {
                field = UiUtil.dp2px(mContext, 8).toInt()
            }
            return field
        }
    /**
     * A 1-based page index, reset to 1 whenever the tab changes.
     */
    var pageNo: Int = 1
    var pageSize: Int = 20
    /**
     * Bumped on every first-page load in initData and compared inside the callbacks.
     */
    private var requestSeq = 0
    /**
     * The filter value for the current tab, sent with every product-list request.
     */
    var range_type: String = "1"
    /**
     * Each header link logs an analytics event and then opens its screen; tv_rules opens the rules
     * page in a web view with a fixed title.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_points_apply -> {
                MobclickAgent.onEvent(this, "btn-jifenshenbao-click")//跳转积分申报
                startActivity(Intent(this, PointsApplyHistroyActivity::class.java))
            }
            R.id.ll_points_records -> {
                MobclickAgent.onEvent(this, "btn-jifenjilu-click")//跳转积分记录
                startActivity(Intent(this, PointsRecordListActivity::class.java))
            }
            R.id.ll_points_orders -> {
                MobclickAgent.onEvent(this, "btn-wodedingdan-click")//跳转我的订单
                startActivity(Intent(this, PointsOrderListActivity::class.java))
            }
            R.id.tv_back -> finish()
            R.id.tv_rules -> {
                MobclickAgent.onEvent(this, "btn-jifenguize-click")//查看积分规则
                startActivity(Intent(this, BaseWebViewActivity::class.java).putExtra("url", Const.URL.POINTS_RULES).putExtra("title", "积分规则"))
            }
        }
    }

}
