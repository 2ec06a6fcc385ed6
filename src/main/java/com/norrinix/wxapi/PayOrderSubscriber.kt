/*
 * Drives the step from order to payment. On success, the order number is recorded on the activity
 * and in App.order_num before the pay decision is made. The pay request runs on the io scheduler
 * and delivers on the main thread. Its result goes either to PayKeySubscriber, which passes params
 * on to the activity's handler, or to an inline subscriber that fills a PayReq and sends it
 * through the activity's api.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.util.Log
import com.tencent.mm.opensdk.modelpay.PayReq
import com.norrinix.R

import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.CreateResourceBean
import com.norrinix.ykt.net.bean.PayKey

import edu.melvora.swant.util.LogUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Handles the created order. An unfinished order (is_complete 0) goes on to request payment
 * parameters with the activity's pay_type. A finished one closes with RESULT_OK.
 * 微信支付: with pay_type "client_weixin" the parameters go to WeChat as a PayReq.
 */
class PayOrderSubscriber(val activity: PayEntryActivity) : NESubscriber<BR<CreateResourceBean>>(activity) {
    override fun onStart() {
        super.onStart()
        activity.showProgressDialog()
    }
    /**
     * The dialog is hidden on both completion and error, so either ending of the order request
     * clears it. The later pay call has its own subscriber.
     */
    override fun onCompleted() {
        super.onCompleted()
        activity.dismissProgressDialog()
    }
    override fun onError(e: Throwable?) {
        super.onError(e)
        activity.dismissProgressDialog()
    }
    override fun onSuccess(model: BR<CreateResourceBean>?) {
        if (model?.data != null) {
            LogUtils.e("order_numLOG+++++++++++++==" + model?.data?.order_num)
            LogUtils.e("pay_order_type+++++++++++++==" + model?.data?.order_type)
            LogUtils.e("pay_type+++++++++++++==" + activity.pay_type)
            // Once data is present, order_num must be non-null, or the !! throws.
            activity.orderNum = model?.data?.order_num!!
            LogUtils.e("1复制method============" + App.order_num)
            App.order_num = activity.orderNum
            LogUtils.e("2复制method============" + activity.orderNum)
            LogUtils.e("3复制method============" + App.order_num)
            // Only is_complete exactly 0 leads to a pay request. Null or any other value closes
            // with RESULT_OK instead.
            val isPayFail = model?.data?.is_complete == 0
            if (isPayFail) {
                // order_type is sent as text, so a null order_type becomes the string "null"
                // through toString().
                val pay = Net.getInstance().apiService.pay(model?.data?.order_num, activity.pay_type, model?.data?.order_type.toString())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                // Any pay_type other than exactly "client_weixin" is handled by PayKeySubscriber.
                if (activity.pay_type != "client_weixin") pay.subscribe(PayKeySubscriber(activity))
                else pay.subscribe(object : NESubscriber<BR<PayKey>>(activity) {
                            override fun onSuccess(t: BR<PayKey>?) {
                                // When data is null, nothing happens and no toast is shown.
                                t?.data?.let {
                                    activity.paykey = t.data
                                    Log.i("hasnull", activity.paykey?.hasNull().toString())
                                    // hasNull() must give a non-null answer because of the !!.
                                    // When it reports true, the user sees an error toast and no
                                    // PayReq is built.
                                    if (activity.paykey?.hasNull()!!) {
                                        activity.showToast("参数异常", R.drawable.toast_faild)
                                    } else {
                                        val req = PayReq()
                                        req.appId = activity.paykey?.appid
                                        req.partnerId = activity.paykey?.partnerid
                                        req.prepayId = activity.paykey?.prepayid

                                        req.nonceStr = activity.paykey?.noncestr
                                        req.timeStamp = activity.paykey?.timestamp
                                        req.packageValue = activity.paykey?.packagevalue
                                        req.sign = activity.paykey?.sign
                                        // api is nullable, so with no api set the request is
                                        // skipped without any message.
                                        activity.api?.sendReq(req)
                                    }

                                }
                            }
                        })

            } else {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
