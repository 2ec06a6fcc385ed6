/*
 * Checks an order's state after payment. The progress dialog shows during the request and is
 * hidden on completion or on error. On success with data, the order number is stored on the
 * activity and in App.order_num. When is_complete is 0, a failure toast is shown first. Both
 * branches then set RESULT_OK and finish, so only the toast differs.
 */
package com.norrinix.wxapi

import android.app.Activity

import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CreateResourceBean

import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils

class PayResultSubscriber(val activity: PayEntryActivity) : NESubscriber<BR<CreateResourceBean>>(activity) {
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
        // With null data nothing happens, and the activity stays open with its dialog hidden.
        if (model?.data != null) {
            LogUtils.e("order_numLOG+++++++++++++==" + model?.data?.order_num)
            LogUtils.e("pay_order_type+++++++++++++==" + model?.data?.order_type)
            LogUtils.e("pay_type+++++++++++++==" + activity.pay_type)
            // Once data is present, order_num must be non-null, or the !! throws.
            activity.orderNum = model?.data?.order_num!!
            LogUtils.e("1复制method============" + App.order_num)
            App.order_num = activity.orderNum
            val isPayFail = model?.data?.is_complete == 0
            if (isPayFail) {
                T.show(activity, "支付失败")
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()

            }
        }
    }
}
