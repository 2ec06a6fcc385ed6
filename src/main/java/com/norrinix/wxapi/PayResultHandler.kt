/*
 * Turns messages into payment steps for the activity. Message 0 runs the activity's payRunnable on
 * a new thread. Message 1 carries a map with "result" and "resultStatus". Status 9000 with a
 * non-empty result is reported to the server, and PaySuccessSubscriber then closes the activity.
 * Every other outcome shows a toast, sets result code -2, unregisters the activity from EventBus,
 * posts a courseNeedRefresh event and finishes.
 */
package com.norrinix.wxapi

import android.os.Handler
import android.os.Message
import android.text.TextUtils

import com.norrinix.R
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType

import edu.melvora.swant.util.LogUtils

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The no-argument Handler constructor binds to the Looper of the thread that creates it, so this
 * must be built on a thread that has one, such as the main thread.
 */
class PayResultHandler(val activity: PayEntryActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        LogUtils.e("14testTAhsak========" + msg.what);
        // 1: result of the payment, 0: start the payment
        if (msg.what == 1) {
            // This cast is unchecked, so msg.obj must be a HashMap or a ClassCastException is
            // thrown.
            val map = msg.obj as HashMap<String, String>
            val result = map.get("result");
            val stateCode = map.get("resultStatus")


            // A non-empty result with any status other than 9000 is treated as a cancel. An empty
            // or missing result is treated as a failure, and status 4000 gets its own toast.
            if (!TextUtils.isEmpty(result)) {
                LogUtils.e("12testTAhsak========" + stateCode);

                if (stateCode == "9000") {
                    LogUtils.e("13testTAhsak============" + result);
                    Net.getInstance().apiService
                            .paySuccessCallback(result!!)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(PaySuccessSubscriber(activity))
                } else {
                    activity.showToast("取消支付", R.drawable.toast_faild)
                    activity.setResult(-2)
                    // Unregistering before posting means the activity cannot receive its own
                    // courseNeedRefresh event.
                    EventBus.getDefault().unregister(activity)
                    EventBus.getDefault().post(MessageEvent(MessageType.courseNeedRefresh).put(""))
                    activity.finish()
                }


            } else {
                if (stateCode == "4000") {
                    activity.showToast("未安装支付宝", R.drawable.toast_faild)
                } else
                    activity.showToast("支付失败", R.drawable.toast_faild)
                activity.setResult(-2)
                EventBus.getDefault().unregister(activity)
                EventBus.getDefault().post(MessageEvent(MessageType.courseNeedRefresh).put(""))
                activity.finish()


            }

        } else if (msg.what == 0) {
            // payRunnable runs on a fresh thread rather than on this handler's Looper thread, so
            // it must not touch views directly.
            val th = Thread(activity.payRunnable);
            th.start()

        }
    }
}
