/*
 * Shows a checkout screen for one order, lets the user pay through Alipay or WeChat, and reports
 * the outcome through setResult and an EventBus refresh event. onCreate reads the order from
 * intent extras, either an OrderBean or a bare order number. It then picks the heading and the
 * agreement rule from order_type and, for product_type 24, loads the order details from the
 * server. onClick asks the backend for payment parameters, creating an order first when the
 * product type is 24. For Alipay it passes orderInfo to payRunnable on a worker thread through
 * mHandler; for WeChat it builds a PayReq. The WeChat result comes back through onResp, which
 * relies on App.order_num having been set in onClick before the request was sent.
 */
package com.norrinix.wxapi

import android.annotation.SuppressLint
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
import android.widget.CompoundButton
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
import edu.melvora.swant.util.LogUtils
import org.greenrobot.eventbus.EventBus
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Objects

class WXPayEntryActivity : BaseBarActivity(), View.OnClickListener, IWXAPIEventHandler {
    val TAG = this.javaClass.simpleName
    /**
     * Created in onCreate, so it is null until then; every use goes through a safe call.
     */
    var api: IWXAPI? = null

    /**
     * Set only from the createResource response when product_type is 24, and copied into
     * App.order_num for the later server callback.
     */
    var orderNum: String? = ""
    /**
     * Comes from the "orderNum" extra or from data.goodsId. It is the id sent to getOrderDetials,
     * createResource and, outside product type 24, directly to pay.
     */
    var orderId: String? = ""
    /**
     * Assigned in onClick before any request starts; the nested subscribers read it later, when
     * their responses arrive.
     */
    var pay_type: String = ""
    /**
     * The value 24 selects the detail fetch in onCreate and the createResource-then-pay flow in
     * onClick; every other value pays orderId directly.
     */
    var product_type: Int = 0
    var data: OrderBean? = null
    /**
     * Defaults to 15 and stays 15 when neither the bean nor the extra gives a type. Only 15 keeps
     * needApply true.
     */
    var order_type = 15//15：报考，16：换审
    /**
     * When true, the pay button is enabled only while the agreement box is checked. It is cleared
     * for every order_type except 15.
     */
    var needApply = true
    /**
     * Holds the last WeChat payment parameters returned by pay; each field is copied into a
     * PayReq.
     */
    var paykey: PayKey? = null

    /**
     * The Alipay order string passed to payV2 by payRunnable. It must be assigned before message 0
     * reaches mHandler, which the pay subscribers do.
     */
    var orderInfo = ""

    /**
     * Hands intents that are redelivered to this activity over to the WeChat API, so that onReq or
     * onResp gets called.
     */
    override fun onNewIntent(intent: Intent) {
        api?.handleIntent(intent, this)
    }

    //微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req: BaseReq) {
        // Only logs; this screen sends requests and does not serve any.
        LogUtils.e("method==========onReq_wxpay")
    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    //app发送消息给微信，处理返回消息的回调
    override fun onResp(resp: BaseResp) {
        LogUtils.e("method==========onResp_wxpay")
        Log.d("resp:", "code=".plus(resp.errCode).plus(",str=").plus(resp.errStr))
        LogUtils.e("method==========type=" + resp.type + "=============by_pay====5")
        LogUtils.e("as")
        LogUtils.e("获取method============" + App.order_num)
        // Only responses of type 5 are handled; every other type returns without a toast, a result
        // or finishing.
        if (resp.type == 5) {
            //微信支付
            when (resp.errCode) {
                // A client-side success is confirmed with the server through wechatPayCallback,
                // using App.order_num as stored in onClick. The result code is set only after the
                // server replies: -1 equals Activity.RESULT_OK, and -2 is neither OK nor
                // RESULT_CANCELED.
                BaseResp.ErrCode.ERR_OK -> {
                    //支付回调
                    showProgressDialog("更新订单状态", true)
                    // The request runs on the io scheduler and delivers on the main thread, so the
                    // dialog, toast and finish calls happen on the UI thread.
                    Net.getInstance().apiService.wechatPayCallback(App.order_num)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<BR<Objects>>() {
                            override fun onCompleted() {
                            }

                            // A failed server call finishes with -2 even though the WeChat client
                            // reported success.
                            override fun onError(e: Throwable) {
                                dismissProgressDialog()
                                showToast("支付回调失败:" + e.message, R.drawable.toast_faild)
                                this@WXPayEntryActivity.setResult(-2)
                                finish()
                            }

                            // Any emitted response counts as success; the content of the BR body
                            // is not checked.
                            override fun onNext(mrDynamicDataBR: BR<Objects>) {
                                showToast("支付成功", R.drawable.toast_success)
                                this@WXPayEntryActivity.setResult(-1)
                                finish()
                            }
                        })
                }

                // No result is set here, so the caller receives RESULT_CANCELED unless a result
                // was set earlier.
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    showToast("取消支付", R.drawable.toast_faild)
                    finish()
                }

                else -> {
                    showToast("支付失败", R.drawable.toast_faild)
                    finish()
                }
            }
            // Posted for every pay response, whatever its error code. In the ERR_OK case it goes
            // out before the asynchronous server callback completes.
            EventBus.getDefault()
                .post(MessageEvent(MessageType.courseNeedRefresh).put(""))
        }
    }

    /**
     * onResp can fire during this method, because handleIntent runs at the end of it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        LogUtils.e("onCreatemethod==========wxpay")
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) {
            // The hasExtra check keeps the cast to OrderBean from being applied to a missing
            // extra.
            if (intent.hasExtra("data")) {
                data = intent.getSerializableExtra("data") as OrderBean
            }
            if (intent.hasExtra("product_type")) {
                product_type = intent.getIntExtra("product_type", 0)
            }
            // Without a bean, the type and order number come from their own extras. With a bean,
            // both come from it, and a null orderType throws at the !! operator.
            if (data == null) {
                order_type = intent.getIntExtra("order_type", 15)
                if (intent.hasExtra("orderNum")) {
                    orderId = intent.getStringExtra("orderNum")
                }
            } else {
                order_type = data?.orderType!!
                orderId = data?.goodsId
            }
        }
        // For example, order_type 16 sets the review heading and clears needApply; any type other
        // than 15 or 16 falls to the last branch.
        when (order_type) {
            15 -> {
                findViewById<TextView>(R.id.tv_subs).text = "报考订单"
                findViewById<TextView>(R.id.tv_cert_info).visibility = View.VISIBLE
                data?.enableTime
            }

            16 -> {
                findViewById<TextView>(R.id.tv_subs).text = "换审订单"
                needApply = false
            }

            else -> {
                findViewById<TextView>(R.id.tv_subs).text = "补考订单"
                needApply = false
            }
        }
        // The agreement row is shown only for type 15 orders. For those, the pay button's enabled
        // state follows the checkbox, starting from whatever the layout defines.
        if (needApply) {
            findViewById<LinearLayout>(R.id.ll_apply).visibility = View.VISIBLE
            val content : String = "我已充分了解并遵守《报考规则》"
            val spannableString = SpannableString(content)

            findViewById<TextView>(R.id.tv_agree).text = spannableString
            // Opens the rules page with request code 1; onActivityResult ticks the box when that
            // page returns RESULT_OK.
            findViewById<TextView>(R.id.tv_agree).setOnClickListener {
                startActivityForResult(
                    Intent(mContext, PayGuideH5Activity::class.java)
                        .putExtra("title", "报考规则")
                        .putExtra(
                            "url",
                            Const.URL.PURCHASE_NOTE_URL
                        ), 1
                )
            }
            findViewById<CheckBox>(R.id.cb_agree).setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    findViewById<Button>(R.id.bt_pay).setEnabled(isChecked)
                }
            })
        } else {
            // Orders that need no agreement can be paid right away.
            findViewById<Button>(R.id.bt_pay).setEnabled(true)
        }
        // Values from the bean are shown first. The price appears without a currency sign, while
        // the product type 24 fetch below prefixes "￥".
        if (data != null) {
            Glide.with(mContext)
                .load(data?.goodsCover)
                .into(findViewById<ImageView>(R.id.iv_cover))
            findViewById<TextView>(R.id.tv_title).setText(data?.goodsName)
            findViewById<TextView>(R.id.tv_cost).text =
                data?.goodsPrice.toString()
        }
        // For product type 24, the server's details overwrite the title, price and cover.
        // App.token must be non-null, or the !! throws before the request is made.
        if (24 == product_type) {
            Net.getInstance()
                .apiService.getOrderDetials(
                    App.token!!,
                    orderId,
                    product_type.toString()
                )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    NESubscriber<BR<OrderPay>>(this) {
                    override fun onSuccess(t: BR<OrderPay>?) {
                        if (t?.data != null) {
                            var pay = t.data
                            findViewById<TextView>(R.id.tv_title).setText(pay?.name)
                            findViewById<TextView>(R.id.tv_cost).setText("￥" + pay?.price.toString())
                            Glide.with(this@WXPayEntryActivity.mContext).load(pay?.picture)
                                .into(findViewById<ImageView>(R.id.iv_cover))
                        }
                    }
                })
        }
        // Registered last, after the button's enabled state has been set up.
        findViewById<Button>(R.id.bt_pay).setOnClickListener(this)

        //初始化微信api
        api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        // Handles the launch intent, so an activity started with a WeChat response reaches onResp
        // right away.
        api?.handleIntent(intent, this)
        //显示微信支付（支持微信支付的最低版本）
        if (api?.getWXAppSupportAPI()!! >= 570425345) {
            findViewById<RadioButton>(R.id.cb_wexin).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(R.id.cb_wexin).visibility = View.GONE
        }
    }

    /**
     * Alipay is checked first. If neither radio button is checked, the tap does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_pay -> {
                if (findViewById<RadioButton>(R.id.cb_zhifubao).isChecked()) {
                    pay_type = "client_alipay"
                    // For product type 24, createResource makes the order first. Its returned
                    // order_num, not orderId, is then used for payment and for the server
                    // callback.
                    if (24 == product_type) {
                        Net.getInstance().apiService
                            .createResource(
                                orderId,
                                product_type.toString(),
                                0
                            )
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                NESubscriber<BR<CreateResourceBean>>(this@WXPayEntryActivity) {
                                // The progress dialog covers only the createResource call; the
                                // nested pay request shows none.
                                override fun onStart() {
                                    super.onStart()
                                    showProgressDialog()
                                }

                                override fun onCompleted() {
                                    super.onCompleted()
                                    dismissProgressDialog()
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    dismissProgressDialog()
                                }

                                override fun onSuccess(t: BR<CreateResourceBean>?) {
                                    if (t?.data != null) {
                                        LogUtils.e("order_numLOG+++++++++++++==" + t.data?.order_num)
                                        LogUtils.e("pay_order_type+++++++++++++==" + t.data?.order_type)
                                        LogUtils.e("pay_type+++++++++++++==$pay_type")
                                        orderNum = t.data?.order_num!!
                                        // Stored globally because the WeChat path reads it back in
                                        // onResp, after the payment app returns.
                                        App.order_num = orderNum
                                        // Payment starts only when is_complete is exactly 0. Any
                                        // other value, including null, is taken as nothing to pay:
                                        // RESULT_OK is set and the screen closes.
                                        if (t.data != null && t.data?.is_complete != null && t.data?.is_complete == 0) {
                                            Net.getInstance().apiService
                                                .pay(t.data?.order_num, pay_type, t.data?.order_type.toString())
                                                .subscribeOn(Schedulers.io())
                                                .unsubscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object :
                                                    NESubscriber<BR<PayKey>>(this@WXPayEntryActivity) {
                                                    override fun onSuccess(t: BR<PayKey>?) {
                                                        if (t?.data != null) {
                                                            // params is the Alipay order string. Message 0 moves
                                                            // the blocking payV2 call onto a worker thread
                                                            // through mHandler.
                                                            orderInfo = t.data?.params!!
                                                            mHandler.sendEmptyMessage(0)
                                                        }
                                                    }
                                                })
                                        } else {
                                            setResult(RESULT_OK)
                                            finish()
                                        }
                                    }
                                }
                            })
                    } else {
                        // Outside product type 24, orderId itself is the order number used for pay
                        // and recorded for callbacks.
                        App.order_num = orderId
                        Net.getInstance().apiService
                            .pay(orderId, pay_type, order_type.toString())
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                NESubscriber<BR<PayKey>>(this@WXPayEntryActivity) {
                                override fun onSuccess(t: BR<PayKey>?) {
                                    if (t?.data != null) {
                                        orderInfo = t.data?.params!!
                                        mHandler.sendEmptyMessage(0)
                                    }
                                }
                            })
                    }
                } else if (findViewById<RadioButton>(R.id.cb_wexin).isChecked()) {
                    pay_type = "client_weixin"
                    // Registers the app ID with the client before any PayReq is sent further down.
                    api?.registerApp(Const.WX.appID)
                    if (24 == product_type) {
                        Net.getInstance().apiService
                            .createResource(
                                orderId,
                                product_type.toString(),
                                0
                            )
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                NESubscriber<BR<CreateResourceBean>>(this@WXPayEntryActivity) {
                                override fun onStart() {
                                    super.onStart()
                                    showProgressDialog()
                                }

                                override fun onCompleted() {
                                    super.onCompleted()
                                    dismissProgressDialog()
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    dismissProgressDialog()
                                }

                                override fun onSuccess(t: BR<CreateResourceBean>?) {
                                    if (t?.data != null) {
                                        LogUtils.e("order_numLOG+++++++++++++==" + t.data?.order_num)
                                        LogUtils.e("pay_order_type+++++++++++++==" + t.data?.order_type)
                                        LogUtils.e("pay_type+++++++++++++==$pay_type")
                                        orderNum = t.data?.order_num!!
                                        App.order_num = orderNum
                                        // Same rule as the Alipay branch: only is_complete equal
                                        // to 0 proceeds to payment.
                                        if (t.data != null && t.data?.is_complete != null && t.data?.is_complete == 0) {
                                            Net.getInstance().apiService
                                                .pay(
                                                    t.data?.order_num,
                                                    pay_type,
                                                    t.data?.order_type.toString()
                                                )
                                                .subscribeOn(Schedulers.io())
                                                .unsubscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object :
                                                    NESubscriber<BR<PayKey>>(this@WXPayEntryActivity) {
                                                    override fun onCompleted() {
                                                        super.onCompleted()
                                                    }

                                                    override fun onError(e: Throwable?) {
                                                        super.onError(e)
                                                    }

                                                    override fun onSuccess(t: BR<PayKey>?) {
                                                        if (t?.data != null) {
                                                            paykey = t.data
                                                            orderInfo = t.data?.params!!
                                                            Log.i("hasnull", paykey?.hasNull().toString())
                                                            // When hasNull() returns true, no request is sent
                                                            // and only an error toast appears, so the screen
                                                            // stays open.
                                                            if (paykey?.hasNull()!!) {
                                                                showToast("参数异常", R.drawable.toast_faild)
                                                            } else {
                                                                //调起微信
                                                                val req = PayReq()
                                                                // Each PayReq field is copied one-to-one from
                                                                // paykey. sendReq opens the WeChat client, and its
                                                                // answer arrives later in onResp.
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
                                                })
                                        } else {
                                            setResult(RESULT_OK)
                                            finish()
                                        }
                                    }
                                }
                            })
                    } else {
                        App.order_num = orderId
                        Net.getInstance().apiService
                            .pay(orderId, pay_type, order_type.toString())
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                NESubscriber<BR<PayKey>>(this@WXPayEntryActivity) {
                                override fun onSuccess(t: BR<PayKey>?) {
                                    if (t?.data != null) {
                                        paykey = t.data
                                        Log.i("hasnull", paykey?.hasNull().toString())
                                        // Same check as the product type 24 path: when hasNull()
                                        // returns true, WeChat is not launched.
                                        if (paykey?.hasNull()!!) {
                                            showToast("参数异常", R.drawable.toast_faild)
                                        } else {
                                            //调起微信
                                            val req = PayReq()
                                            // Builds the same request as the product type 24
                                            // branch, but from the order paid directly by orderId.
                                            req.appId = paykey?.appid
                                            req.partnerId = paykey?.partnerid
                                            req.prepayId = paykey?.prepayid
                                            req.nonceStr = paykey?.noncestr
                                            req.timeStamp = paykey?.timestamp
                                            req.packageValue = paykey?.packagevalue
                                            req.sign = paykey?.sign
                                            api?.sendReq(req)
                                        }
                                    } else {
                                        Log.d("PAY_GET", "返回错误" + paykey?.return_msg)
                                    }
                                }

                                override fun onCompleted() {
                                    super.onCompleted()
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                }
                            })
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Connects the main thread and the Alipay worker. Message 0 starts payRunnable on a new
     * thread; message 1 carries the payV2 result map back so the UI can be updated.
     */
    internal var mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    run {
                        // payV2 returns a Map<String, String>; the keys "result" and
                        // "resultStatus" are read from it.
                        val payResult = msg.obj as HashMap<String, String>
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        val resultInfo = payResult["result"]
                        val resultStatus = payResult["resultStatus"]
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.isEmpty(resultInfo) && "9000" == resultStatus) {
                            return
                        }
                        // Statuses are compared as strings: "9000" reports to the server, "4000"
                        // shows the not-installed toast, and every other value is treated as
                        // failure with result -2.
                        when (resultStatus) {
                            "9000" -> {
                                // The activity finishes with RESULT_OK only after the server
                                // accepts the result string; if the call fails, the screen stays
                                // open.
                                Net.getInstance().apiService.paySuccessCallback(resultInfo!!)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object :
                                        NESubscriber<BR<ArrayList<String>>>(this@WXPayEntryActivity) {
                                        override fun onSuccess(t: BR<ArrayList<String>>?) {
                                            showToast("支付成功", R.drawable.toast_success)
                                            LogUtils.e("LOG============WXPAY_2")
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                            }

                            "4000" -> {
                                showToast("未安装支付宝", R.drawable.toast_faild)
                                setResult(-2)
                                finish()
                            }

                            else -> {
                                showToast("支付失败", R.drawable.toast_faild)
                                setResult(-2)
                                finish()
                            }
                        }
                    }
                }

                0 -> {
                    // Each message 0 starts a fresh thread, so each press of pay that returns
                    // parameters runs its own payV2 call.
                    Thread(payRunnable).start()
                }

                else -> {}
            }
        }
    }

    /**
     * 业务请求: 阿里支付
     */
    val payRunnable = Runnable {
        // payV2 blocks until the Alipay flow ends, which is why this runs off the main thread;
        // true asks the SDK to show its loading view.
        val alipay = PayTask(this@WXPayEntryActivity)
        val result: Map<String, String> = alipay.payV2(orderInfo, true)
        // what = 1 routes the result map to the result branch of mHandler on the main thread.
        val msg = Message()
        msg.what = 1
        msg.obj = result
        mHandler.sendMessage(msg)
    }

    /**
     * Called from onCreate, which sets the back icon and the screen title once the toolbar is
     * attached.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("安全支付")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("onPayFinish", "" + requestCode + "_" + resultCode)
        // Only request code 1 from the rules page is handled. Ticking the box there also enables
        // the pay button through its listener.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    findViewById<CheckBox>(R.id.cb_agree).setChecked(true)
                    // Records in shared preferences that the payment guide was read; this is
                    // skipped if App.sp is null.
                    App.sp?.edit()?.putBoolean(Const.SP.HAS_READ_PAYMENT_GUIDE,true)?.apply()
                }
            }
        }
    }


}
