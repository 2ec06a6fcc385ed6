/*
 * Shows a payment screen for one order and pays it through either the Alipay SDK or the WeChat
 * SDK. onCreate reads the order id and type from the launching intent, sets the order label and
 * the rules-agreement gate, and creates the WeChat API; initData then loads the product name,
 * price and picture. A click on the pay button asks the server to create a payment resource, then
 * requests signed pay parameters if the order is not yet complete. Alipay parameters go through
 * mHandler to a worker thread running PayTask, whose result comes back to mHandler; WeChat
 * parameters are sent straight to WeChat as a PayReq. The request callbacks write orderId,
 * orderNum, pay_type, orderInfo and paykey, and later steps read them.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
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
import com.norrinix.ykt.mvp.view.home.PayGuideH5Activity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.CreateResourceBean
import com.norrinix.ykt.net.bean.OrderBean
import com.norrinix.ykt.net.bean.OrderPay
import com.norrinix.ykt.net.bean.PayKey
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class IHMADPayActivity : BaseBarActivity(), View.OnClickListener, IWXAPIEventHandler {
    /**
     * Passes the new intent to the WeChat API with this activity as handler, so a callback
     * delivered to a running instance reaches onReq and onResp. api stays null until onCreate has
     * run, hence the safe call.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        api?.handleIntent(intent, this)
    }

    val TAG = javaClass.simpleName
    var data: OrderBean? = null
    /**
     * Order identifier sent to getOrderDetials and createResource. It comes from the "orderNum"
     * intent extra, or from data.goodsId when an OrderBean was passed.
     */
    var orderId: String? = ""
    /**
     * Order number returned by createResource, kept here and copied into App.order_num.
     */
    var orderNum: String? = ""
    var ownsCouponId: Int = 0
    //下单的课程类型
    var product_type = "24"
    /**
     * 15 is both the default and the case that shows the rules gate. 16 and every other value
     * switch needApply off in onCreate.
     */
    var order_type = 15
    /**
     * Set to "client_alipay" or "client_weixin" just before createResource, and passed on to the
     * pay request.
     */
    var pay_type: String = ""

    /**
     * params string from the pay response. For Alipay, payRunnable hands it to payV2, so it must
     * be assigned before message 0 is sent to mHandler.
     */
    var orderInfo = ""

    /**
     * Stays true only for order_type 15. While true, the pay button is enabled only by ticking
     * cb_agree.
     */
    var needApply = true

    /**
     * WeChat pay parameters from the latest successful pay response; copied field by field into a
     * PayReq.
     */
    var paykey: PayKey?=null

    /**
     * Only logs; no WeChat request is acted on here.
     */
    override fun onReq(req: BaseReq) {
        LogUtils.e("method==========onReq_wx")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        LogUtils.e("onCreatemethod==========wx")
        val toolbar = findViewById<View>(R.id.toolbar)
        setToolbar(toolbar)
        val intent = intent
        if (intent != null) {
            // When an OrderBean extra is present, its orderType and goodsId take precedence over
            // the separate "order_type" and "orderNum" extras.
            if (getIntent().hasExtra("data")) {
                data = getIntent().getSerializableExtra("data") as OrderBean
            }
            if (data == null) {
                // Without the extra, the order type falls back to 15, which turns on the rules
                // gate below.
                order_type = getIntent().getIntExtra("order_type", 15)//获取课程类型
                if (getIntent().hasExtra("orderNum")) {
                    orderId = getIntent().getStringExtra("orderNum")
                }
            } else {
                // An OrderBean passed in must carry orderType; the !! throws otherwise.
                order_type = data?.orderType!!
                orderId = data?.goodsId
            }
        }
        // Example: order_type 16 shows the 换审 label and sets needApply false, so the pay button is
        // enabled at once. Any value other than 15 or 16 gets the 补考 label, also without the gate.
        if (order_type == 15) {
            findViewById<TextView>(R.id.tv_subs).setText("报考订单")
            findViewById<TextView>(R.id.tv_cert_info).setVisibility(View.VISIBLE)
            data?.enableTime
        } else if (order_type == 16) {
            findViewById<TextView>(R.id.tv_subs).setText("换审订单")
            needApply = false
        } else {
            findViewById<TextView>(R.id.tv_subs).setText("补考订单")
            needApply = false
        }

        if (needApply) {
            findViewById<LinearLayout>(R.id.ll_apply).setVisibility(View.VISIBLE)
            val properName = "我已充分了解并遵守《报考规则》"
            val ss = SpannableString(properName)
            findViewById<TextView>(R.id.tv_agree).setText(ss)
            findViewById<TextView>(R.id.tv_agree).setOnClickListener(
                {
                    // Request code 1 links to onActivityResult. There, RESULT_OK ticks cb_agree
                    // and records that the guide was read.
                    startActivityForResult(
                        Intent(mContext, PayGuideH5Activity::class.java)
                            .putExtra("title", "报考规则")
                            .putExtra("url", Const.URL.PURCHASE_NOTE_URL),
                        1
                    )

                })
            // The checkbox state drives the pay button directly: unticking it disables payment
            // again.
            findViewById<CheckBox>(R.id.cb_agree).setOnCheckedChangeListener { compoundButton, b ->
                findViewById<Button>(R.id.bt_pay).setEnabled(b)
            }
        } else {
            findViewById<Button>(R.id.bt_pay).setEnabled(true)
        }

        findViewById<Button>(R.id.bt_pay).setOnClickListener(this)
        // The guard avoids a second register call, which EventBus rejects with an exception for an
        // already-registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The api field is declared further down the class; onNewIntent, onClick and the pay
        // callbacks all rely on this assignment.
        api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        api?.handleIntent(intent, this)
        // getWXAppSupportAPI reports the API level of the installed WeChat. The comparison below
        // hides the WeChat option when that level is lower.
        var api2 = api?.getWXAppSupportAPI()!!
        if (api2 >= 570425345) { //判断当前版本是否支持支付功能
            findViewById<RadioButton>(R.id.cb_wexin).setVisibility(View.VISIBLE)
        } else {
            findViewById<RadioButton>(R.id.cb_wexin).setVisibility(View.GONE)
        }
        initData()
    }

    private fun initData() {
        LogUtils.e("TAG============" + orderId)
        LogUtils.e("TAG============" + order_type)
        // Needs a non-null login token because of the !!. Results are delivered on the main thread
        // so the views can be updated directly.
        Net.getInstance().apiService!!.getOrderDetials(App.getToken()!!, orderId, product_type)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<OrderPay>>(this) {
                override fun onSuccess(t: BR<OrderPay>?) {
                    // When data is null the title, price and cover keep their layout values.
                    // Example: a price of 99 is shown as "￥99".
                    if (null != t?.data) {
                        var bean: OrderPay? = t?.data
                        findViewById<TextView>(R.id.tv_title).setText(bean?.name)
                        findViewById<TextView>(R.id.tv_cost).setText("￥" + bean?.price)
                        Glide.with(mContext).load(bean?.picture)
                            .into(findViewById<ImageView>(R.id.iv_cover) as ImageView)
                    }
                }
            })
    }

    /**
     * Only bt_pay is handled. Alipay is checked first, and with neither option ticked a toast asks
     * the user to choose.
     */
    override fun onClick(view: View?) {
        //判断选择哪一种  支付宝 或者  微信
        when (view?.getId()) {
            R.id.bt_pay -> {
                if (findViewById<RadioButton>(R.id.cb_zhifubao).isChecked()) {  //支付宝支付 对应的数据
                    pay_type = "client_alipay"
                    // First step of the Alipay flow: creates the payment resource for orderId and
                    // product_type. The pay parameters are requested only in the success callback.
                    Net.getInstance().apiService!!.createResource(
                        orderId,
                        product_type,
                        0
                    )
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :
                            NESubscriber<BR<CreateResourceBean>>(this@IHMADPayActivity) {
                            // This outer request shows the dialog and hides it in its own
                            // onCompleted or onError. The dialog can therefore close while the
                            // nested pay request is still running.
                            override fun onStart() {
                                super.onStart()
                                showProgressDialog()
                            }

                            override fun onSuccess(t: BR<CreateResourceBean>?) {
                                if (null != t?.data) {
                                    LogUtils.e("order_numLOG+++++++++++++==" + t?.data?.order_num)
                                    LogUtils.e("pay_order_type+++++++++++++==" + t?.data?.order_type)
                                    LogUtils.e("pay_type+++++++++++++==" + pay_type)

                                    // Throws if the server omits order_num. The value is stored in
                                    // the field and also copied to App.order_num.
                                    orderNum = t?.data?.order_num!!
                                    LogUtils.e("1复制method============" + App.order_num)
                                    App.order_num = orderNum
                                    // Only is_complete equal to 0 leads to a payment. A null or
                                    // any other value ends the screen with RESULT_OK and no
                                    // payment. Example: is_complete 1 finishes immediately.
                                    if (null != t?.data && null != t?.data?.is_complete && t?.data?.is_complete == 0) {
                                        //异步生成交易单
                                        Net.getInstance().apiService!!.pay(
                                            t?.data?.order_num,
                                            pay_type,
                                            t?.data?.order_type.toString()
                                        )
                                            .subscribeOn(Schedulers.io())
                                            .unsubscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object :
                                                NESubscriber<BR<PayKey>>(this@IHMADPayActivity) {
                                                override fun onSuccess(t: BR<PayKey>?) {
                                                    if (null != t?.data) {
                                                        // Stores the Alipay order string, then message 0
                                                        // makes mHandler start a thread running payRunnable.
                                                        // The order matters because the runnable reads
                                                        // orderInfo.
                                                        orderInfo = t?.data?.params!!
                                                        mHandler.sendEmptyMessage(0)
                                                    }
                                                }
                                            })
                                    } else {
                                        setResult(Activity.RESULT_OK)
                                        finish()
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
                        })
                } else if (findViewById<RadioButton>(R.id.cb_wexin).isChecked()) {  //制作微信
                    // registerApp is called before the request chain, so the app is registered by
                    // the time sendReq runs in the nested callback.
                    pay_type = "client_weixin"
                    //向微信注册户
                    api?.registerApp(Const.WX.appID)
                    Net.getInstance().apiService!!.createResource(orderId, product_type, 0)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :
                            NESubscriber<BR<CreateResourceBean>>(this@IHMADPayActivity) {
                            override fun onStart() {
                                super.onStart()
                                showProgressDialog()
                            }

                            override fun onSuccess(t: BR<CreateResourceBean>?) {
                                if (null != t?.data) {
                                    LogUtils.e("order_numLOG+++++++++++++==" + t?.data?.order_num)
                                    LogUtils.e("pay_order_type+++++++++++++==" + t?.data?.order_type)
                                    LogUtils.e("pay_type+++++++++++++==" + pay_type)
                                    // Same steps as the Alipay branch: the order number is
                                    // required (!!), and it is copied to App.order_num before the
                                    // completeness check.
                                    orderNum = t?.data?.order_num!!
                                    App.order_num = orderNum
                                    if (null != t?.data && null != t?.data?.is_complete && t?.data?.is_complete == 0) {
                                        //异步生成交易订单
                                        Net.getInstance().apiService!!.pay(
                                            t?.data?.order_num,
                                            pay_type,
                                            t?.data?.order_type.toString()
                                        )
                                            .subscribeOn(Schedulers.io())
                                            .unsubscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object :
                                                NESubscriber<BR<PayKey>>(this@IHMADPayActivity) {
                                                override fun onSuccess(t: BR<PayKey>?) {
                                                    if (null != t?.data) {
                                                        paykey = t?.data
                                                        orderInfo = t?.data?.params!!
                                                        Log.i("hasnull", paykey?.hasNull().toString())
                                                        // When paykey reports hasNull() true, no request is
                                                        // sent to WeChat and only a failure toast is shown.
                                                        if (paykey?.hasNull()!!) {
                                                            showToast("参数异常", R.drawable.toast_faild)
                                                        }else{
                                                            // Copies each server field into the WeChat PayReq
                                                            // and hands it to the WeChat app through sendReq.
                                                            // The payment outcome is not handled in this method,
                                                            // and onResp here only logs.
                                                            var payReq = PayReq()
                                                            payReq.appId = paykey?.appid
                                                            payReq.partnerId = paykey?.partnerid
                                                            payReq.prepayId = paykey?.prepayid
                                                            payReq.nonceStr = paykey?.noncestr
                                                            payReq.timeStamp = paykey?.timestamp
                                                            payReq.packageValue = paykey?.packagevalue
                                                            payReq.sign = paykey?.sign
                                                            api?.sendReq(payReq)
                                                        }
                                                    }
                                                }

                                                override fun onCompleted() {
                                                    super.onCompleted()
                                                }

                                                override fun onError(e: Throwable?) {
                                                    super.onError(e)
                                                }
                                            })
                                    } else {
                                        setResult(Activity.RESULT_OK)
                                        finish()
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
                        })
                } else {
                    // Reached when neither cb_zhifubao nor cb_wexin is checked.
                    T.show(this, "请选择支付方式")
                }
            }
        }
    }

    /**
     * Called from onCreate with the layout's toolbar; adds the back icon and the 安全支付 title.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("安全支付")
    }

    /**
     * Only logs; this activity takes no action on a WeChat response.
     */
    override fun onResp(resp: BaseResp) {
        LogUtils.e("method==========onResp_IHMADPay")
    }
    //微信支付
    var api: IWXAPI? = null
    /**
     * Created on the main thread, so both messages are handled there. Message 0 starts the Alipay
     * worker thread, and message 1 carries payV2's result map back from that thread.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {  // 支付宝支付返回信息
                    @SuppressWarnings("unchecked")
                    var map: HashMap<String, String> = msg.obj as java.util.HashMap<String, String>
                    // Two keys of the result map decide the outcome: a non-empty "result" together
                    // with "resultStatus" "9000" is confirmed with the server. Every other
                    // combination ends the screen with result code -2.
                    val result = map.get("result")
                    val resultStatus = map.get("resultStatus")
                    if (!TextUtils.isEmpty(result)) {
                        if (resultStatus.equals("9000")) {
                            // Success is reported only after the server accepts the result string.
                            // The success toast and RESULT_OK come from this callback.
                            Net.getInstance().apiService!!.paySuccessCallback(result!!)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    NESubscriber<BR<ArrayList<String>>>(this@IHMADPayActivity) {
                                    override fun onSuccess(t: BR<ArrayList<String>>?) {
                                        LogUtils.e("LOG============WX_2")
                                        showToast("支付成功", R.drawable.toast_success)
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                })
                        } else {
                            showToast("取消支付", R.drawable.toast_faild)
                            setResult(-2)
                            // Unregistering before posting keeps this activity's own
                            // onMessageEvent from catching the courseNeedRefresh event and
                            // replacing -2 with RESULT_OK.
                            EventBus.getDefault().unregister(this@IHMADPayActivity)
                            EventBus.getDefault()
                                .post(MessageEvent(MessageType.courseNeedRefresh).put(""))
                            finish()
                        }
                    } else {
                        // An empty result with status "4000" shows the not-installed toast; any
                        // other empty-result status shows the generic failure toast.
                        if (resultStatus.equals("4000")) {
                            showToast("未安装支付宝", R.drawable.toast_faild)
                        } else {
                            showToast("支付失败", R.drawable.toast_faild)
                        }
                        setResult(-2)
                        EventBus.getDefault().unregister(this@IHMADPayActivity)
                        EventBus.getDefault()
                            .post(MessageEvent(MessageType.courseNeedRefresh).put(""))
                        finish()
                    }
                }
                // Starts a new thread on every message 0, so each pay attempt runs payRunnable on
                // its own thread.
                0 -> {
                    val payThread = Thread(payRunnable)
                    payThread.start()
                }
            }
        }
    }

    //支付宝支付
    val payRunnable = Runnable() {
        // 构造PayTask 对象
        var alipay = PayTask(this@IHMADPayActivity)
        // 调用支付接口，获取支付结果
        var result = alipay.payV2(orderInfo, true)
        // Wraps payV2's result as message 1 so the branch above handles it on the main thread
        // instead of on this worker.
        var msg = Message()
        msg.what = 1
        msg.obj = result
        mHandler.sendMessage(msg)
    }
    /**
     * Acts only on request code 1 returning RESULT_OK; every other combination is logged and
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("onPayFinishmethod==", requestCode.toString() + "_" + resultCode.toString())
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    1 -> {
                        LogUtils.e("resultCode=1,method=========onActivityResult")
                        findViewById<CheckBox>(R.id.cb_agree).setChecked(true)
                        var sp = App.sp
                        // Records the guide as read. If App.sp is null, the safe calls skip saving
                        // without error.
                        sp?.edit()?.putBoolean(Const.SP.HAS_READ_PAYMENT_GUIDE, true)?.apply()
                    }
                }
            }
        }
    }
    /**
     * A courseNeedRefresh event posted while this screen is registered closes it with RESULT_OK.
     * Every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            MessageType.courseNeedRefresh -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> {}
        }
    }

    /**
     * The isRegistered check is needed because the Alipay failure paths may already have
     * unregistered this activity before finishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
