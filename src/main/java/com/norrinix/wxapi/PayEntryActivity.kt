/*
 * Drives a checkout screen for one order. It reads the order summary and ids from the launching
 * intent, fetches the order details, and lets the user pick a coupon from a bottom popup and pay
 * by Alipay or WeChat. Each server call runs on the IO scheduler and hands its reply on the main
 * thread to a subscriber built around this activity, so those subscribers share its fields:
 * prices, coupon id, pay type, paging counters and orderInfo. The pay button always asks the
 * server to create the resource with orderId, order_type and ownsCouponId; the price and the
 * chosen method decide which subscriber gets the reply. An EventBus courseNeedRefresh event ends
 * the screen with RESULT_OK.
 */
package com.norrinix.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.CouponUnavailableAdapter
import com.norrinix.ykt.adapter.PayCouponAdapter
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.OrderBean
import com.norrinix.ykt.net.bean.PayKey
import com.norrinix.ykt.net.stract.CouponBean
import com.norrinix.ykt.wiget.CommonPopupWindow
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Also acts as the WeChat SDK event handler, so the IWXAPI built in onCreate can call onReq and
 * onResp on this activity.
 */
class PayEntryActivity : BaseBarActivity(), View.OnClickListener, IWXAPIEventHandler {
    @JvmField
    var window: CommonPopupWindow? = null
    /**
     * Must be assigned before initEmptyView is called with a type other than 1, otherwise reading
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var unadapter: CouponUnavailableAdapter
    var mAvailableTv: TextView? = null
    var mAvailableView: View? = null
    var mUnavailableTV: TextView? = null
    var mUnavailableView: View? = null
    /**
     * Set to true when initPOpData starts fetching available coupons; loading2 does the same for
     * initPOpData2.
     */
    var loading: Boolean = false
    var loading2: Boolean = false
    var swiper: SwipeRefreshLayout? = null
    var swiper2: SwipeRefreshLayout? = null
    /**
     * Same lateinit rule as unadapter, here for initEmptyView(1).
     */
    lateinit var adapter: PayCouponAdapter
    var paykey: PayKey? = null
    var data: OrderBean? = null
    val TAG = this.javaClass.simpleName
    var productPrice: Double = 0.0 // 商品原价
    var payPrice: Double = 0.0 // 发起支付时的应付款
    var coupon_facevalue: Double = 0.0 // 优惠券面值
    /**
     * Sent with every createResource call from the pay button.
     */
    var ownsCouponId:Int=0 // 优惠券id 不使用优惠券时默认为0
    /**
     * Filled from the "orderNum" intent extra and passed as the order id to every order and coupon
     * request.
     */
    var orderId: String? = "" // 订单id
    var pay_type: String = ""
    var orderNum: String = "" // 订单id
    /**
     * getStringExtra can overwrite this default with null, and initPOpData, initPOpData2 and the
     * pay button dereference it with !!.
     */
    var order_type: String? = "1" // 订单类型 默认为1
    var needApply: Boolean = true
    /**
     * Created in onCreate; used to route intents to this handler, check WeChat support and
     * register the app.
     */
    var api: IWXAPI? = null
    override fun onResp(resp: BaseResp) {
    }

    override fun onReq(req: BaseReq) {
        LogUtils.e("method==========onReq_pay")
    }

    /**
     * An intent delivered to the running activity is passed to the WeChat SDK so it can dispatch
     * to onReq or onResp here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        api?.handleIntent(intent, this)
    }

    /**
     * Must be filled before payRunnable runs, since it is the order string handed to Alipay's
     * payV2.
     */
    var orderInfo: String = "" // 支付信息
    /**
     * Page size and page number for the available-coupon list; the "2" fields play the same role
     * for the unavailable list.
     */
    var pageSize: Int = 10     // 每次拉取数量
    var pageSize2: Int = 10
    var pageNo: Int = 1
    var pageNo2: Int = 1
    var totalPage: Int = 1
    var totalPage2: Int = 1
    var index: Int = 0


    var availableData: ArrayList<CouponBean> = ArrayList() // 可用优惠券列表
    var unAvailableData: ArrayList<CouponBean> = ArrayList() // 不可用优惠券列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_entry)
        LogUtils.e("onCreatemethod==========pay")
        var toolbar: View = findViewById(R.id.toolbar)
        setToolbar(toolbar)
        // Each extra is read only when present, so a missing extra leaves the field default; the
        // "data" extra is cast to OrderBean, and any other type would throw ClassCastException.
        if (intent != null) {
            if (this@PayEntryActivity.intent.hasExtra("data")) {
                var dd = this@PayEntryActivity.intent.getSerializableExtra("data")
                data = dd as OrderBean
            }
            if (this@PayEntryActivity.intent.hasExtra("orderNum")) {
                orderId = this@PayEntryActivity.intent.getStringExtra("orderNum")
            }
            if (this@PayEntryActivity.intent.hasExtra("order_type")) {
                order_type = this@PayEntryActivity.intent.getStringExtra("order_type")
            }

        }

        if (data != null) {
            Glide.with(mContext).load(data?.goodsCover).into(findViewById<ImageView>(R.id.iv_cover))
            findViewById<TextView>(R.id.tv_title).text = data?.goodsName
            findViewById<TextView>(R.id.tv_cost).text = "" + data?.goodsPrice
            // goodsPrice is compared as a Float. A null data or null price makes this false, so
            // only an exact 0 hides the payment-method block.
            if (0f == data?.goodsPrice) {
                findViewById<LinearLayout>(R.id.mZffsLl).visibility = View.GONE
            }

        }

        findViewById<TextView>(R.id.bt_pay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mCouponLl).setOnClickListener(this)

        // 避免重复注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Created before the version check below, which unwraps wxSdkVersion with !!.
        api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        api?.handleIntent(intent, this)

        val wxSdkVersion = api?.getWXAppSupportAPI()
        // The WeChat option is shown only when the installed WeChat reports an API level of at
        // least PAY_SUPPORTED_SDK_INT.
        if (wxSdkVersion!! >= Build.PAY_SUPPORTED_SDK_INT) {
            findViewById<RadioButton>(R.id.cb_wexin).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.cb_wexin).visibility = View.GONE

        }

        // Order details are requested before the popup is built; both happen once per creation.
        initData()
        initPopupWindow()
    }

    private fun initData() {
        LogUtils.e("TAG============" + orderId)
        LogUtils.e("TAG============" + order_type)
        // App.token!! throws if no token is stored; the reply goes to InitDataSubscriber on the
        // main thread.
        Net.instance.apiService.getOrderDetials(App.token!!, orderId, order_type)   // 原订单id
            .subscribeOn(Schedulers.io())       //在IO线程执行订阅
            .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
            .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
            .subscribe(InitDataSubscriber(this))
    }

    private fun initPopupWindow() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The coupon popup takes 70% of the screen height; for example, 1920 px gives 1344 px.
        var mHeight = (metrics.heightPixels * 0.7).toInt()
        window = PayCouponPopupWindow(this, mHeight)
    }

    fun initPOpData() {
        loading = true
        // The fourth argument selects the list: 1 for available coupons here and 0 for unavailable
        // ones in initPOpData2. Each list pages with its own size and number fields.
        Net.instance.apiService.getOrderCouponList(App.token!!, orderId!!, order_type!!, 1, pageSize, pageNo)// 可用
            .subscribeOn(Schedulers.io())       //在IO线程执行订阅
            .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
            .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
            .subscribe(InitPOpDataSubscriber(this@PayEntryActivity))
    }

    fun initPOpData2() {
        loading2 = true
        Net.instance.apiService.getOrderCouponList(App.token!!, orderId!!, order_type!!, 0, pageSize2, pageNo2)// 不可用
            .subscribeOn(Schedulers.io())       //在IO线程执行订阅
            .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
            .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
            .subscribe(InitPOpData2Subscriber(this))
    }

    /**
     * Type 1 targets the available-coupon adapter and any other value the unavailable one. The
     * empty view is attached only if the adapter has none yet, so repeated calls don't stack
     * views.
     */
    fun initEmptyView(type: Int) {
        if (type == 1) {
            if (adapter.emptyView == null) {
                adapter.setEmptyView(
                    ViewHelper.createEmptyView(
                        this@PayEntryActivity,
                        R.mipmap.empty_cache,
                        "暂无数据",
                        null
                    )
                )
            }
        } else {
            if (unadapter.emptyView == null) {
                unadapter.setEmptyView(
                    ViewHelper.createEmptyView(
                        this@PayEntryActivity,
                        R.mipmap.empty_cache,
                        "暂无数据",
                        null
                    )
                )
            }
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.bt_pay -> {

                LogUtils.e("order_numresult+++==" + orderId)
                LogUtils.e("order_typeLOG+++++++++++++==" + order_type)
                LogUtils.e("is_completeLOG+++++++++++++==" + ownsCouponId)
                // Reset on each tap so a WeChat choice from an earlier tap doesn't carry over;
                // only the WeChat branch changes it.
                pay_type = "client_alipay"
                // Checks run in order: a free product first, then nothing left to pay, then the
                // selected payment method. productPrice starts at 0.0, so this path is taken
                // unless it has been given a nonzero price, and the exact double comparison
                // matches only 0.0.
                if (0.00 == productPrice) {
                    // 免费
                    Net.instance.apiService.createResource(
                        orderId, order_type!!, ownsCouponId
                    )
                        .subscribeOn(Schedulers.io())       //在IO线程执行订阅
                        .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
                        .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
                        .subscribe(CourseJoinSubscriber(this@PayEntryActivity))
                } else {
                    // Anything below one cent counts as nothing to pay. For example, a payPrice of
                    // 0.0 or 0.005 goes to PayResultSubscriber without starting a payment SDK.
                    if (0.01 > payPrice) {
                        // 无需付款
                        Net.instance.apiService.createResource(
                            orderId, order_type!!, ownsCouponId
                        )
                            .subscribeOn(Schedulers.io())       //在IO线程执行订阅
                            .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
                            .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
                            .subscribe(PayResultSubscriber(this@PayEntryActivity))
                    } else {
                        // The Alipay and WeChat branches send the same request to the same
                        // subscriber type; pay_type is what tells them apart.
                        if (findViewById<RadioButton>(R.id.cb_zhifubao).isChecked) {
                            // 支付宝支付
                            Net.instance.apiService.createResource(
                                orderId, order_type!!, ownsCouponId
                            )
                                .subscribeOn(Schedulers.io())       //在IO线程执行订阅
                                .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
                                .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
                                .subscribe(PayOrderSubscriber(this@PayEntryActivity))
                        } else if (findViewById<RadioButton>(R.id.cb_wexin).isChecked) {
                            // 微信支付
                            pay_type = "client_weixin"
                            // The app is registered with WeChat under Const.WX.appID before the
                            // order request is sent.
                            api?.registerApp(Const.WX.appID)
                            Net.instance.apiService.createResource(
                                orderId, order_type!!, ownsCouponId
                            )
                                .subscribeOn(Schedulers.io())       //在IO线程执行订阅
                                .unsubscribeOn(Schedulers.io())//在IO线程执行取消订阅
                                .observeOn(AndroidSchedulers.mainThread())//在主线程响应结果
                                .subscribe(PayOrderSubscriber(this@PayEntryActivity))
                        } else {
                            // Reached when neither method is checked, including when the WeChat
                            // button is hidden and Alipay is not selected.
                            T.show(this@PayEntryActivity, "请选择支付方式")
                        }
                    }
                }
            }
            R.id.mClosePop ->
                window!!.popupWindow.dismiss()
            // Shows this tab's swipe layout, hides the other one, and moves the highlight colour
            // to this tab's text and underline view. Each field is null-checked because it may not
            // have been assigned yet.
            R.id.mUnavailableTV -> {
                // 显示无效优惠券
                if (swiper2 != null) {
                    swiper2?.visibility = View.VISIBLE
                }
                if (swiper != null) {
                    swiper?.visibility = View.GONE
                }
                if (mUnavailableView != null) {
                    mUnavailableView?.setBackgroundColor(resources.getColor(R.color.color_0a93ff))
                }
                if (mAvailableView != null) {
                    mAvailableView?.setBackgroundColor(resources.getColor(R.color.white))
                }
                if (mUnavailableTV != null) {
                    mUnavailableTV?.setTextColor(resources.getColor(R.color.color_0a93ff))
                }
                if (mAvailableTv != null) {
                    mAvailableTv?.setTextColor(resources.getColor(R.color.color_191919))
                }
            }

            // Mirror of the unavailable tab: shows the available list and highlights its tab.
            R.id.mAvailableTv -> {
                if (swiper != null) {
                    swiper?.visibility = View.VISIBLE
                }
                if (swiper2 != null) {
                    swiper2?.visibility = View.GONE
                }
                if (mAvailableView != null) {
                    mAvailableView?.setBackgroundColor(resources.getColor(R.color.color_0a93ff))
                }
                if (mUnavailableView != null) {
                    mUnavailableView?.setBackgroundColor(resources.getColor(R.color.white))
                }
                if (mAvailableTv != null) {
                    mAvailableTv?.setTextColor(resources.getColor(R.color.color_0a93ff))
                }
                if (mUnavailableTV != null) {
                    mUnavailableTV?.setTextColor(resources.getColor(R.color.color_191919))
                }
            }

            R.id.mCouponLl -> {
                // The popup is anchored to the pay-price view at the bottom of the screen and uses
                // the translate animation.
                window!!.popupWindow.animationStyle = R.style.animTranslate
                window!!.showAtLocation(findViewById<TextView>(R.id.mPayPriceTv), Gravity.BOTTOM, 0, 0)
                // 弹窗显示时将页面变暗
                val lp = getWindow().attributes
                lp.alpha = 0.3f
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                getWindow().attributes = lp

            }
        }
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "安全支付"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("onPayFinish=====" + requestCode + "_" + resultCode)
        // Only request code 1 with RESULT_OK marks the payment guide as read in shared
        // preferences; a null App.sp skips the write.
        if (resultCode == RESULT_OK && requestCode == 1) {
            App.sp?.edit()?.putBoolean(Const.SP.HAS_READ_PAYMENT_GUIDE, true)?.apply()

        }
    }

    /**
     * subscribe 接受事件
     * courseNeedRefresh 时返回结果并关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            // setResult runs before finish so the caller receives RESULT_OK; every other event
            // type is ignored.
            MessageType.courseNeedRefresh -> {
                setResult(RESULT_OK)
                finish()
            }
            else -> {
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when registered, matching the guarded register in onCreate.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)

    }

    // 支付宝支付
    val payRunnable: Runnable = Runnable {
        // payV2 blocks until the Alipay flow ends and needs orderInfo set beforehand; the second
        // argument asks the SDK to show its loading indicator. The result map is not read here: it
        // is wrapped in a Message with what = 1 and posted to mHandler.
        val alipay = PayTask(this@PayEntryActivity)
        val result: Map<String, String> =
            alipay.payV2(orderInfo, true)
        val msg = Message()
        msg.what = 1
        msg.obj = result
        mHandler.sendMessage(msg)
    }

    /**
     * Built with this activity and receives payRunnable's result messages. payRunnable reads this
     * field only when it runs, so declaring it after payRunnable is fine.
     */
    internal var mHandler: Handler = PayResultHandler(this)
}

// OrderBean's getters read as properties, the way the pay screens use them.
val OrderBean.orderType get() = getOrderType()
val OrderBean.goodsId get() = getGoodsId()
val OrderBean.goodsName get() = getGoodsName()
/**
 * Read as a Float in onCreate, where it is shown as text and compared with 0f.
 */
val OrderBean.goodsPrice get() = getGoodsPrice()
/**
 * Loaded into iv_cover with Glide in onCreate.
 */
val OrderBean.goodsCover get() = getGoodsCover()
val OrderBean.enableTime get() = getEnableTime()
