package com.norrinix.wxapi

import android.app.Activity

import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.CreateResourceBean

import edu.melvora.swant.util.LogUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Handles the created order. An unfinished order (is_complete 0) goes on to request payment
 * parameters with the activity's pay_type. A finished one closes with RESULT_OK.
 */
class PayOrderSubscriber(val activity: PayEntryActivity) : NESubscriber<BR<CreateResourceBean>>(activity) {
    override fun onStart() {
        super.onStart()
        activity.showProgressDialog()
    }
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
            activity.orderNum = model?.data?.order_num!!
            LogUtils.e("1复制method============" + App.order_num)
            App.order_num = activity.orderNum
            val isPayFail = model?.data?.is_complete == 0
            if (isPayFail) {
                // Chain: PayKeySubscriber stores the parameters and sends message 0. The handler
                // then starts payRunnable, whose result returns as message 1.
                Net.getInstance().apiService.pay(model?.data?.order_num, activity.pay_type, model?.data?.order_type.toString())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(PayKeySubscriber(activity))

            } else {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
