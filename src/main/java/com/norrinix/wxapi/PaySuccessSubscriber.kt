/*
 * Closes the payment flow once the server answers the success callback. Any successful response,
 * even with a null model or null data, shows the success toast, sets RESULT_OK and finishes the
 * activity.
 */
package com.norrinix.wxapi

import android.app.Activity

import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber

import edu.melvora.swant.util.LogUtils

import java.util.ArrayList

class PaySuccessSubscriber(val activity: PayEntryActivity) : NESubscriber<BR<ArrayList<String>>>(activity) {
    override fun onSuccess(model: BR<ArrayList<String>>?) {
        activity.showToast("支付成功", R.drawable.toast_success)
        LogUtils.e("LOG============PAY_2")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

}
