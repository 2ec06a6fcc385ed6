/*
 * Shows one order's details and lets the user pay for it with Alipay or WeChat, cancel it, buy the
 * product again, call the hotline or jump to study. onCreate reads the order number from the
 * intent, creates the WeChat API object and calls initData, which fetches the order and hands it
 * to initView. initView fills the screen and the fields that later drive onClick, such as
 * order_type, product_type and the course and cert ids. For Alipay, the server's parameter string
 * goes through mHandler message 0 to payRunnable on a worker thread, whose result map comes back
 * as message 1. For WeChat, a PayReq is sent through api and the SDK's answer reaches onResp.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.OrderDetailAdapter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.MyOrderBean
import com.norrinix.ykt.net.bean.OrderBean
import com.norrinix.ykt.net.bean.OrderDetail
import com.norrinix.ykt.net.bean.PayKey
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils
import java.util.Objects
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements IWXAPIEventHandler so that intents passed to api.handleIntent in onCreate and
 * onNewIntent are dispatched to onReq and onResp here.
 */
class OrderPayEntryActivity : BaseBarActivity(), View.OnClickListener, IWXAPIEventHandler {
    val TAG = javaClass.simpleName
    /**
     * The cancel button only sends its request while this is true.
     */
    var backable = true
    var api: IWXAPI? = null
    /**
     * Set on each pay click and sent to the pay API; the Alipay value is written first and the
     * WeChat branch replaces it.
     */
    var pay_type = ""
    /**
     * onCreate assigns this before initData runs, from the "num" extra or "0"; initView then
     * replaces it with the server's order number.
     */
    lateinit var order_num: String
    /**
     * Keeps "1" until initView copies the server's order_type; it is passed unchanged to the pay
     * request.
     */
    var order_type = "1"
    var needApply = true
    /**
     * Holds the last WeChat payment parameters returned by the pay request.
     */
    var paykey: PayKey? = null
    /**
     * Written on the main thread before message 0 is posted, then read by payRunnable on the
     * worker thread.
     */
    var orderInfo = ""
    var data1: OrderBean? = null
    /**
     * Starts from the intent extra, then initView sets it to "1" or "24"; under status "1" it
     * picks between the validity text and the study link.
     */
    var product_type = "24"
    var order_id = ""
    var course_id = ""
    var cert_id = ""
    /**
     * Converted with toInt() when re-buying, so a non-numeric value from the server would throw
     * NumberFormatException there.
     */
    var product_type2 = "1"
    /**
     * A value of 1 routes re-buying to the course detail screen; any other value goes to the cert
     * detail screen.
     */
    var orderProductType = 1
    /**
     * The same list instance is cleared and refilled by initView and handed to each new adapter.
     */
    var list = ArrayList<OrderDetail>()

    /**
     * Rebuilt on every initView call, so it exists only after the first successful order fetch.
     */
    lateinit var adapter: OrderDetailAdapter
    /**
     * Passes the new intent to the WeChat API so that any SDK request or response it carries
     * reaches onReq or onResp.
     */
    override fun onNewIntent(intent: Intent?) {
        LogUtils.e("remethod======" + "onNewIntent")
        super.onNewIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_pay -> {
                LogUtils.e("TAgsad===================" + this.order_type)
                // Set before the radio buttons are checked, so it stays "client_alipay" only when
                // the Alipay option is selected.
                pay_type = "client_alipay"
                if (findViewById<RadioButton>(R.id.cb_zhifubao2).isChecked) {
                    // The order number is stored on App before the request.
                    App.order_num = order_num
                    // Uses the order_type from the last initView, so paying before the detail
                    // fetch succeeds sends the default "1".
                    Net.getInstance().getApiService().pay(order_num, pay_type, order_type)
                            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :NESubscriber<BR<PayKey>>(this) {
                                override fun onSuccess(t: BR<PayKey>?) {
                                    LogUtils.e("wtestTAhsak============" )
                                    // Only a response with data posts message 0; without data the
                                    // request ends with the dialog dismissed and nothing else
                                    // happens.
                                    if (t?.data != null) {
                                        // The !! throws if the response carries no params string.
                                        this@OrderPayEntryActivity.orderInfo = t?.data?.params!!
                                        mHandler.sendEmptyMessage(0)
                                    }
                                }
                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    LogUtils.e("rtestTAhsak============" )
                                    dismissProgressDialog()
                                }
                                override fun onCompleted() {
                                    LogUtils.e("etestTAhsak============" )
                                    super.onCompleted()
                                    dismissProgressDialog()
                                }
                                // The progress dialog shown here is closed by either onError or
                                // onCompleted, whichever ends the stream.
                                override fun onStart() {
                                    super.onStart()
                                    LogUtils.e("qtestTAhsak============" )
                                    showProgressDialog()
                                }
                            })
                } else if (findViewById<RadioButton>(R.id.cb_wexin2).isChecked) {
                    pay_type = "client_weixin"

                    // The app id is registered with WeChat before the payment request is sent.
                    api?.registerApp(Const.WX.appID)
                    LogUtils.e("TAG+++++++++++++====" + order_id)
                    LogUtils.e("TAG+++++++++++++====" + order_num)
                    LogUtils.e("TAG+++++++++++++====" + pay_type)
                    LogUtils.e("TAG+++++++++++++====" + product_type)
                    App.order_num = order_num
                    Net.getInstance().getApiService().pay(order_num, pay_type, order_type)
                            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NESubscriber<BR<PayKey>>(this) {
                                override fun onSuccess(t: BR<PayKey>?) {
                                    if (t?.data != null) {
                                        paykey = t?.data
                                        Log.i("hasnull", paykey?.hasNull().toString())
                                        // Any missing payment field stops the request and shows a
                                        // "parameter error" toast instead of calling WeChat.
                                        if (paykey?.hasNull()!!) {
                                            showToast("参数异常", R.drawable.toast_faild)
                                        } else {
                                            // Every field is copied one to one from the server
                                            // response; sendReq hands the request to the WeChat
                                            // client, and its outcome arrives later in onResp.
                                            val req = PayReq()
                                            req.appId = paykey?.appid
                                            req.partnerId = paykey?.partnerid
                                            req.prepayId = paykey?.prepayid
                                            req.nonceStr = paykey?.noncestr

                                            req.timeStamp = paykey?.timestamp
                                            req.packageValue = paykey?.packagevalue
                                            req.sign = paykey?.sign

                                            api?.sendReq(req)
                                        }
                                    }
                                }

                                override fun onCompleted() {
                                    super.onCompleted()
                                    dismissProgressDialog()
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    dismissProgressDialog()
                                }

                                override fun onStart() {
                                    super.onStart()
                                    showProgressDialog()
                                }
                            })
                } else {
                    T.show(this, "请选择支付方式")
                }
            }
            R.id.bt_again_pay -> {
                // For example, order_product_type 1 with product_type "3" opens the course screen
                // with course_id and type 3; finishing afterwards removes this order page from the
                // back stack.
                if (1==orderProductType){
                    startActivity(Intent(mContext, CourseDetaliActivity::class.java).putExtra("course_id", course_id).putExtra("type", product_type2.toInt()))
                }else{
                    startActivity(Intent(mContext, IHMADetialActivity::class.java).putExtra("cert_id", cert_id).putExtra("type", product_type2.toInt()))
                }
                finish()
            }
            R.id.bt_cancel -> {
                // On success the order is fetched again, so initView redraws it with the server's
                // new status.
                if (backable) {
                    Net.getInstance().getApiService().cancelOrder(order_num).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :NESubscriber<BR<Objects>>(this) {
                                override fun onSuccess(t: BR<Objects>?) {
                                    showToast("取消成功")
                                    initData()
                                }
                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    dismissProgressDialog()
                                }
                                override fun onCompleted() {
                                    super.onCompleted()
                                    dismissProgressDialog()
                                }
                                override fun onStart() {
                                    super.onStart()
                                    showProgressDialog()
                                }
                            })
                }
            }
            R.id.ll_hot_line -> {
                // The !! throws if App.hot_line was never set.
                startActivity(IntentUtil.getCallPhoneIntent(App.hot_line!!))
            }
            R.id.tv_study_course -> {
                // Opens the main screen at index 3 with cert_id -2, then posts an "after" event
                // carrying "2".
                startActivity(Intent(this, MainActivityV2::class.java).putExtra("index", 3).putExtra("cert_id", -2))
                EventBus.getDefault().post(MessageEvent(MessageType.after)
                        .put("2"))
            }
        }
    }

    /**
     * Only logs; no request from WeChat is handled.
     */
    override fun onReq(req: BaseReq) {
        LogUtils.e("method==========" + "onReq_orderpay")
    }

    /**
     * Only logs the response type and error code; it neither reloads the order nor sets a result.
     */
    override fun onResp(resp: BaseResp) {
        LogUtils.e("method==========" + "onResp_orderpay")
        Log.e(TAG, "onPayFinish, errCode = " + resp.type + resp.errCode + " " + resp.errCode)
        LogUtils.d("resp.errCode" + "onPayFinish==================${resp.errCode}")
    }

    /**
     * The layout must be set before any findViewById, and order_num must be set before initData,
     * which sends it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.e("remethod======" + "onCreate")
        setContentView(R.layout.activity_order_detial)
        setToolbar(findViewById<View>(R.id.toolbar))
        LogUtils.d("234567data===")
        LogUtils.e("onCreate" + "method==========" + "orderpay")
        findViewById<LinearLayout>(R.id.ll_hot_line).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_study_course).setOnClickListener(this)

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault()!!.isRegistered(this)) {
            EventBus.getDefault()!!.register(this)
        }
        // With "num" present, "product_type" must be present too or the !! throws; without it,
        // order_num is "0" and product_type keeps "24".
        if (intent?.hasExtra("num")!!) {
            order_num = intent?.getStringExtra("num")!!
            product_type = intent?.getStringExtra("product_type")!!
        } else order_num = "0"
        LogUtils.e("YUAS============" + product_type!!)
        findViewById<Button>(R.id.bt_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.bt_pay).setOnClickListener(this)
        findViewById<Button>(R.id.bt_again_pay).setOnClickListener(this)
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        api?.handleIntent(intent, this)
        // The WeChat option is shown only when the installed client's reported API level reaches
        // this constant, and hidden otherwise.
        if (api?.wxAppSupportAPI!! >= 0x22000001) {
            findViewById<RadioButton>(R.id.cb_wexin2).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.cb_wexin2).visibility = View.GONE
        }
        initData()

        if (!EventBus.getDefault()!!.isRegistered(this)) {
            EventBus.getDefault()!!.register(this)
        }
    }

    /**
     * Fetches the order using App.token, which must be non-null; only a success with data reaches
     * initView, and no progress dialog is shown for this request.
     */
    fun initData() {
        LogUtils.e("remethod======" + "initData")
        Net.getInstance().getApiService().getOrderDetial2(App.token!!,order_num).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<MyOrderBean>?>(this) {
                    override fun onSuccess(t: BR<MyOrderBean>?) {
                        if (t?.`data` != null) {
                            this@OrderPayEntryActivity.initView(t?.`data`!!)
                        }
                    }
                })
    }
    /**
     * The first order detail drives the product fields; with an empty list, the values from the
     * previous call or the defaults stay in place.
     */
    fun initView(data: MyOrderBean) {
        list.clear()
        list.addAll(data.orderDetails)
        if (data.orderDetails.size>0){
            orderProductType=data.orderDetails.get(0).order_product_type
            product_type2=data.orderDetails.get(0).product_type
            course_id=data.orderDetails.get(0).course_id
            cert_id=data.orderDetails.get(0).cert_id
            // For example, order_product_type 1 gives "1" and any other value gives "24",
            // replacing the intent's product_type.
            product_type = if (1==orderProductType) "1" else "24"
        }
        order_id = data.order_id
        // These server values replace the ones that later pay and cancel requests send.
        order_type = data.order_type
        order_num = data.order_num
        // A null pay_fee is shown as "0.00".
        adapter = if (data.pay_fee==null) OrderDetailAdapter(list as MutableList<OrderDetail>,"0.00") else OrderDetailAdapter(list as MutableList<OrderDetail>,data.pay_fee)
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        LogUtils.e("TAhsak===" )
        // The coupon row appears only when the coupon has a name and a face value other than the
        // exact string "0.00"; for example, "5.00" shows "-￥5.00".
        if (null!=data.couponInfo?.name) {
            LogUtils.e("TAhsak===1" )
            if (!"0.00".equals(data.couponInfo?.facevalue)) {
                LogUtils.e("TAhsak===2" )
                findViewById<TextView>(R.id.mCouponTv).text = "-￥"+data.couponInfo?.facevalue
                findViewById<TextView>(R.id.mCouponName).text = "优惠券：" + data.couponInfo?.name
                findViewById<LinearLayout>(R.id.mCouponLl).visibility = View.VISIBLE
            }
        }
        // Each branch sets only some views and leaves the others as earlier calls set them; after
        // cancelling a pending order, the totals made visible under "0" stay visible under "2".
        // Any other status changes only the order number and time.
        when (data.order_status) {
            "0" -> {
                findViewById<LinearLayout>(R.id.mZffsLl2).visibility=View.VISIBLE

                findViewById<TextView>(R.id.tv_state).text = "待付款"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.drawable.payment_wait)
                findViewById<LinearLayout>(R.id.mTotalSumLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mTotalSumTv).text = "￥" + data.order_total_price
                findViewById<LinearLayout>(R.id.mPayedLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mPayedTv).text = "￥" + data.order_pay_price
                findViewById<LinearLayout>(R.id.ll_options).visibility = View.VISIBLE
            }
            "1" -> {
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.drawable.payment_success)
                findViewById<TextView>(R.id.tv_state).text = "完成"
                findViewById<View>(R.id.view_vertical).visibility = View.VISIBLE
                // "24" shows the validity line; any other value shows the study link instead.
                if ("24" == product_type ) {
                    findViewById<TextView>(R.id.tv_enable_time).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_study_course).visibility = View.VISIBLE
                }
                if (data.orderDetails.size>0){
                    // "-1" shows the permanent-validity label, and any other value shows a day
                    // count, so "30" becomes "课程有效期：30天". The text is set even when the view is
                    // hidden.
                    var validity = data.orderDetails.get(0).validity
                    if("-1"!=validity){
                        findViewById<TextView>(R.id.tv_enable_time).text = "课程有效期：" + validity + "天"
                    }else{
                        findViewById<TextView>(R.id.tv_enable_time).text = "课程有效期：永久有效"
                    }
                }
                findViewById<TextView>(R.id.mPayTimeTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mPayTimeTv).text = "支付时间：" + data.pay_time
                findViewById<LinearLayout>(R.id.mZffsLl2).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_options).visibility = View.GONE
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_state).text = "已取消"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.drawable.payment_warning)
                findViewById<LinearLayout>(R.id.mAll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.mZffsLl2).visibility=View.GONE
                findViewById<Button>(R.id.bt_cancel).visibility = View.GONE
                findViewById<Button>(R.id.bt_pay).visibility = View.GONE
                findViewById<Button>(R.id.bt_again_pay).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_options).visibility = View.VISIBLE
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_state).text = "已过期"
                findViewById<ImageView>(R.id.iv_state).setImageResource(R.drawable.payment_warning)
                findViewById<LinearLayout>(R.id.mAll).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_order_num).text = "订单编号："+data.order_num
        findViewById<TextView>(R.id.tv_order_time).text = "下单时间：" + data.add_time
    }

    override fun onStop() {
        super.onStop()
        // Pauses this activity's Glide image requests while it is not visible.
        Glide.with(this)!!.pauseRequests()
    }

    /**
     * Delivered on the main thread; courseNeedRefresh closes this page with RESULT_OK, and every
     * other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            MessageType.courseNeedRefresh-> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> {
            }
        }
    }


    /**
     * Unregisters only when registered, so no event reaches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault()!!.isRegistered(this))
            EventBus.getDefault()!!.unregister(this)
    }

    // what == 0: start the Alipay payment; what == 1: Alipay result map
    internal var mHandler: Handler = object : Handler() {
        // The handler is built with no arguments while the activity is constructed on the main
        // thread, so both messages are handled there.
        override fun handleMessage(msg: Message) {

            super.handleMessage(msg)
            LogUtils.e("1testTAhsak============" + msg.what)

            when (msg.what) {
                1 -> {
                    // The map is the result of payV2, sent from payRunnable.
                    @Suppress("UNCHECKED_CAST") val result = msg.obj as HashMap<String, String>
                    val resultInfo = result["result"]
                    val resultStatus = result["resultStatus"]
                    if (!TextUtils.isEmpty(resultInfo)) {
                        // Only "9000" with a non-empty result forwards the raw result string to
                        // the server; the success toast and the RESULT_OK finish wait for that
                        // call to succeed.
                        if (resultStatus == "9000") {
                            LogUtils.e("testTAhsak============" + resultInfo)
                            Net.getInstance().getApiService().paySuccessCallback(resultInfo!!).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : NESubscriber<BR<ArrayList<String>>>(this@OrderPayEntryActivity) {
                                        override fun onSuccess(t: BR<ArrayList<String>>?) {
                                            LogUtils.e("LOG============"+ "OrderPAY_1")
                                            showToast("支付成功", R.drawable.toast_success)
                                            LogUtils.e("TAhsak============"  + "1")
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                        } else {
                            LogUtils.e("11atestTAhsak============" + resultStatus)
                            LogUtils.e("22atestTAhsak============" + msg.what)
                            showToast("支付失败", R.drawable.toast_faild)
                            setResult(Activity.RESULT_OK)
                            initData()
                        }
                    } else {
                        // With an empty result, "4000" shows an "Alipay not installed" toast, and
                        // any other status shows a generic failure toast.
                        if (resultStatus == "4000") {
                            showToast("未安装支付宝", R.drawable.toast_faild)
                        } else {
                            showToast("支付失败", R.drawable.toast_faild)
                        }
                        setResult(Activity.RESULT_OK)
                        initData()
                    }
                }
                0 -> {
                    // 必须异步调用
                    val payThread = Thread(payRunnable)
                    // Each message 0 starts a new thread, because payV2 blocks until the Alipay
                    // flow returns.
                    payThread.start()
                }
            }
        }
    }

    /**
     * Runs on the worker thread started by message 0 and reads orderInfo, set before that message
     * was posted.
     */
    val payRunnable = Runnable {
        val alipay = PayTask(this)
        val result = alipay.payV2(orderInfo, true)

        // The result goes back as message 1 so that all UI work and network callbacks happen on
        // the main thread.
        val message = Message()
        message.what = 1
        message.obj = result
        mHandler.sendMessage(message)
    }

    /**
     * Adds the back icon and sets the title to "安全支付" on top of the base toolbar setup.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("安全支付")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("onPayFinish=====" + "$requestCode" + "_" + "$resultCode")
        // Only request code 1 returning RESULT_OK (-1) records in shared preferences that the
        // payment guide has been read.
        if (-1 == resultCode && 1 == requestCode) {
            LogUtils.e("resultCode=1,method=========" + "onActivityResult")
            App.sp?.edit()?.putBoolean(Const.SP.HAS_READ_PAYMENT_GUIDE, true)?.apply()
        }
    }
}
