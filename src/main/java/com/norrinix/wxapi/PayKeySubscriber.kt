/*
 * Receives payment parameters. When data is present, it stores params as the activity's orderInfo
 * and then sends message 0 to the activity's handler.
 */
package com.norrinix.wxapi

import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.PayKey

class PayKeySubscriber(val activity: PayEntryActivity) : NESubscriber<BR<PayKey>>(activity) {
    override fun onSuccess(model: BR<PayKey>?) {
        if (model?.data != null) {
            activity.orderInfo = model?.data?.params!!
            // 0 starts the payment in the handler
            activity.mHandler.sendEmptyMessage(0)
        }
    }
}
