/*
 * Shows one order's details and lets the user cancel it or choose a payment method, then reports
 * the outcome back to the caller through the activity result. Each onResume asks the presenter for
 * the order, and onGetOrderDetialSuccess fills the screen according to the order status. For
 * Alipay, payRunnable runs PayTask on a worker thread and posts the result map to mHandler, which
 * tells the server and finishes on the main thread. For WeChat, the SDK calls onResp, which
 * reports to the server the same way. The backable flag is false while a detail load or a cancel
 * request is in flight.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.OrderDetailAdapter
import com.norrinix.ykt.mvp.constract.OrderConstract
import com.norrinix.ykt.mvp.presenter.OrderDetialPresenter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.MyOrderBean
import com.norrinix.ykt.net.bean.OrderDetail
import com.norrinix.ykt.net.bean.PayKey

import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils

import java.util.Objects

import kotlinx.android.synthetic.main.activity_order_detial.*

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OrderDetialActivity : BaseBarMVPActivity<OrderDetialPresenter>(), View.OnClickListener, OrderConstract.View, IWXAPIEventHandler {
    /**
     * Rebuilt inside initView every time order detail arrives, so it must not be touched before
     * the first load succeeds.
     */
    lateinit var adapter: OrderDetailAdapter
    var paykey: PayKey? = null
    /**
     * Cleared in onCreate and when cancelling, and set again once the detail loads or the cancel
     * succeeds.
     */
    var backable = true
    /**
     * Replaced by the "product_type" extra only when the "num" extra is present.
     */
    var product_type = "1"
    var order_id = ""
    /**
     * Assigned in onCreate before onResume reads it; falls back to "0" when no "num" extra was
     * passed.
     */
    lateinit var order_num: String
    var orderInfo = ""
    var pay_type = ""
    var list = ArrayList<OrderDetail>()
    /**
     * Built with no explicit looper, so it runs on the thread that constructs the activity, the
     * main thread, and UI calls inside it are allowed.
     */
    internal var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // The map returned by payV2 in payRunnable, carried through msg.obj.
                val map = msg.obj as HashMap<String, String>
                val resultInfo = map["result"] // 同步返回需要验证的信息
                val resultStatus = map["resultStatus"]
                // An empty result drops the message completely, so there is no toast and the
                // activity stays open.
                if (!TextUtils.isEmpty(resultInfo)) {
                    // Only status "9000" counts as success; any other status with a non-empty
                    // result finishes with result code -2.
                    if (resultStatus == "9000") {
                        // The non-null assertion holds because of the isEmpty check above; the
                        // server must confirm before RESULT_OK is set.
                        val res = Net.instance.apiService.paySuccessCallback(resultInfo!!)
                        res
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NESubscriber<BR<ArrayList<String>>>(this@OrderDetialActivity) {
                                    override fun onSuccess(t: BR<ArrayList<String>>?) {
                                        showToast("支付成功",R.drawable.toast_success)
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                })
                    } else {
                        showToast("取消支付",R.drawable.toast_faild)
                        setResult(-2)
                        finish()
                    }
                }
            } else if (msg.what == 0) {
                // what == 0 starts the Alipay request; payV2 blocks until the user leaves the
                // payment flow, so it runs on its own thread.
                val payThread = Thread(payRunnable)
                payThread.start()
            } else {
                // Any other message code is ignored.
                when (msg.what) {
                    else -> {
                    }
                }
            }
        }
    }

    val payRunnable = Runnable {
        val alipay = PayTask(this)
        val result = alipay.payV2(orderInfo, true)

        // what = 1 sends the payV2 result back to mHandler on the main thread.
        val msg = Message()
        msg.what = 1
        msg.obj = result
        mHandler.sendMessage(msg)
    }

    val TAG = javaClass.simpleName

    /**
     * Created in onCreate; also used to register the app id when WeChat is chosen.
     */
    var api: IWXAPI? = null


    /**
     * Only calls super; a new intent is not passed to api.handleIntent here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_cancel -> {//取消订单
                // Stays false until onCancelSuccess.
                backable = false
                presenter?.cancelOrder(App.token, order_num)
            }
            R.id.bt_pay -> {
                // Defaults to Alipay. If the Alipay box is unchecked, WeChat is used when its box
                // is checked; with neither box checked, a prompt is shown instead.
                pay_type = "client_alipay"
                if (!cb_zhifubao.isChecked) {
                    if (cb_wexin.isChecked) {
                        pay_type = "client_weixin"
                        if (api != null)
                            // Only registers the app id; this branch sends no payment request.
                            api!!.registerApp(Const.WX.appID)

                    } else {

                        T.show(this, "请选择支付方式")
                    }
                }
            }
            R.id.tv_study_course -> {
                Toast.makeText(this, "学习课程", Toast.LENGTH_SHORT).show()
            }
            R.id.ll_hot_line -> {
                // Throws if App.hot_line is null.
                startActivity(IntentUtil.getCallPhoneIntent(App.hot_line!!))
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before onResume calls getOrderDetial.
        presenter = OrderDetialPresenter(this)
        setContentView(R.layout.activity_order_detial)
        setToolbar(findViewById(R.id.toolbar))
        ll_hot_line.setOnClickListener(this)
        tv_study_course.setOnClickListener(this)


        api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        // Passes the launch intent so this activity receives any WeChat callbacks it carries
        // through onReq and onResp.
        api?.handleIntent(getIntent(), this)
        val supportApi = api?.wxAppSupportAPI
        // The WeChat option appears only when the reported API level reaches this threshold; a
        // null api throws here.
        if (supportApi!! >= 0x22000001) {
            cb_wexin.visibility = View.VISIBLE
        } else {
            cb_wexin.visibility = View.GONE
        }


        backable = false
        // When "num" is present, "product_type" must also be present, or the non-null assertion
        // throws.
        if (intent?.hasExtra("num")!!) {
            order_num = intent.getStringExtra("num")!!
            product_type = intent.getStringExtra("product_type")!!
        } else {
            order_num = "0"
        }
        bt_cancel.setOnClickListener(this)
        bt_pay.setOnClickListener(this)
        LogUtils.e("" + this.order_num + "type========this");
    }

    /**
     * Reloads on every resume, so the status is refreshed when the user returns from another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        presenter?.getOrderDetial(order_num)
    }

    override fun onGetOrderDetialSuccess(data: MyOrderBean?) {
        if (data != null)
            initView(data)
        // Set even when data is null, so the cancel path is re-enabled whether or not the view was
        // filled.
        backable = true
    }

    private fun initView(data: MyOrderBean) {
        // Clearing first keeps repeated loads from adding duplicates; only the first order detail
        // is ever shown.
        list.clear()
        // Throws if orderDetails is null.
        if (data.orderDetails!!.size > 0)
            list.add(data.orderDetails[0])
        order_id = data.order_id
        adapter = OrderDetailAdapter(list, data.pay_fee)
        adapter.bindToRecyclerView(recycler)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        // The coupon row is only shown here and never hidden on a later reload.
        if (null != data.couponInfo?.name) {
            mCouponTv.text = "-￥${data.couponInfo.facevalue}"
            mCouponLl.visibility = View.VISIBLE
        }
        // Status "0" is awaiting payment, "1" is complete, "2" is cancelled and "3" is expired;
        // any other value leaves the state views as they are.
        when (data.order_status) {
            "0" -> {
                tv_state.text = "待付款"
                iv_state.setImageResource(R.drawable.payment_wait)
                mTotalSumLl.visibility = View.VISIBLE
                mTotalSumTv.text = "￥${data.order_total_price}"
                mPayedLl.visibility = View.VISIBLE
                mPayedTv.text = "￥${data.order_pay_price}"
                ll_options.visibility = View.VISIBLE
            }
            "1" -> {
                iv_state.setImageResource(R.drawable.payment_success);
                tv_state.text = "完成";
                tv_study_course.visibility = View.VISIBLE
                view_vertical.visibility = View.VISIBLE
                tv_enable_time.visibility = View.VISIBLE
                // Validity "-1", or no details at all, shows permanent access; for example,
                // validity "30" shows "课程有效期：30天".
                val enableTime = if (data.orderDetails.size > 0) data.orderDetails[0].validity else "-1";
                if (data.orderDetails.size > 0 && enableTime != "-1") {
                    tv_enable_time.text = "课程有效期：" + enableTime + "天"
                } else {
                    tv_enable_time.text = "课程有效期：永久有效"
                }
                mPayTimeTv.visibility = View.VISIBLE
                mPayTimeTv.text = "支付时间：${data.pay_time}"
            }
            "2" -> {
                tv_state.text = "已取消"
                iv_state.setImageResource(R.mipmap.payment_cancel)
                // Cancelled and expired orders hide the whole mAll section, including the payment
                // options.
                mAll.visibility = View.GONE
            }
            "3" -> {
                tv_state.text = "已过期"
                iv_state.setImageResource(R.drawable.payment_warning)
                mAll.visibility = View.GONE
            }
        }
        tv_order_num.text = "订单编号：${data.order_num}"
        tv_order_time.text = "下单时间：${data.add_time}"
    }

    override fun onCancelSuccess() {
        showToast("取消成功")
        backable = true
        setResult(Activity.RESULT_OK)
        finish()

    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "我的订单"
    }

    override fun onStop() {
        super.onStop()
        // Pauses pending image loads while the screen is not visible.
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * WeChat errCode 0 means success and -2 means the user cancelled; every other code is treated
     * as a failure.
     */
    override fun onResp(resp: BaseResp) {

        Log.d(TAG, "onPayFinish, errCode = " + resp.type + resp.errCode + " " + resp.errCode)
        if (resp.errCode == 0) {
            //支付成功
            showProgressDialog("更新订单状态",true)
            // The server is told about the payment by order number, unlike the Alipay path, which
            // sends the SDK result string.
            val res = Net.instance.apiService.wechatPayCallback(
                    order_num
            )
            //支付回调
            res.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<BR<Objects>>() {

                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable?) {
                            dismissProgressDialog()
                            showToast("支付回调失败:${e?.message}",R.drawable.toast_faild)
                            // A callback failure finishes with -2, the same code the Alipay path
                            // uses for a cancel, even though WeChat reported success.
                            setResult(-2)
                            finish()
                        }

                        override fun onNext(t: BR<Objects>?) {
                            showToast("支付成功",R.drawable.toast_success)
                            Log.d("onPayFinish", "pay_success_callback")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
        } else if (resp.errCode == -2) {
            showToast("取消支付",R.drawable.toast_faild)
            // WeChat cancel and failure both return RESULT_CANCELED, while the Alipay path returns
            // -2.
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            showToast("支付失败",R.drawable.toast_faild)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Requests from WeChat need no handling here.
     */
    override fun onReq(req: BaseReq?) {


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("onPayFinish=====$requestCode" + "_" + resultCode)
        // Request code 1 with RESULT_OK records in shared preferences that the payment guide has
        // been read.
        if (Activity.RESULT_OK == resultCode && requestCode == 1) {
            App.sp?.edit()?.putBoolean(Const.SP.HAS_READ_PAYMENT_GUIDE, true)?.apply()
        }
    }
}
