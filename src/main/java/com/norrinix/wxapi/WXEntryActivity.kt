/*
 * Receives WeChat SDK payment results and turns them into user feedback and an activity result.
 * After a successful payment it reports the order in App.order_num to the backend, then shows a
 * toast, sets a result code and closes; cancelled or failed payments only show a toast and close.
 * Every pay response also posts a course-refresh event on the default EventBus.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.OrderBean
import com.norrinix.ykt.net.bean.PayKey
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import org.greenrobot.eventbus.EventBus
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Objects

class WXEntryActivity : BaseBarActivity(), IWXAPIEventHandler {


    var api: IWXAPI? = null
    val TAG = javaClass.simpleName
    var data: OrderBean? = null//订单信息
    var orderId: String? = ""
    var orderNum: String? = ""
    var paykey: PayKey? = null
    var pay_type: String = ""//收钱的类型
    var order_type: Int = 15//收银的类型
    var product_type: String = "24"
    var needApply: Boolean = true
    var orderInfo: String = ""

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Hands a redelivered intent to the SDK, which calls back onReq or onResp on this handler;
        // nothing is dispatched while api is null.
        api?.handleIntent(intent, this@WXEntryActivity)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Responses for any other command type are ignored: no toast, no result and no event.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                // errCode 0 means paid and -2 means the user cancelled; any other code, such as
                // -1, falls to the generic failure branch.
                0 -> {
                    //交费成功了，才告诉后台
                    showProgressDialog("更新订单状态", true)
                    // The request runs on the io scheduler and its callbacks run on the main
                    // thread, so the dialog, toast and finish calls happen on the UI thread.
                    Net.instance.apiService.wechatPayCallback(App.order_num)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Subscriber<BR<Objects>>() {
                                override fun onCompleted() {

                                }

                                override fun onError(e: Throwable?) {
                                    dismissProgressDialog()
                                    showToast("支付回调失败:" + e!!.message, R.drawable.toast_faild)
                                    // -2 keeps this outcome apart from RESULT_OK (-1) and
                                    // RESULT_CANCELED (0) for the caller.
                                    setResult(-2)
                                    finish()
                                }

                                // Success depends only on a response arriving; the body is not
                                // inspected.
                                override fun onNext(t: BR<Objects>?) {
                                    showToast("支付成功", R.drawable.toast_success)
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            })
                }
                -2 -> {
                    showToast("取消支付", R.drawable.toast_faild)
                    finish()
                }
                else -> {
                    showToast("支付失败", R.drawable.toast_faild)
                    finish()
                }
            }

            // This is posted as soon as a branch is chosen, so on success it fires before the
            // backend callback returns.
            EventBus.getDefault().post(MessageEvent(MessageType.courseNeedRefresh).put(""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
        // Zero animation resources make the immediate close show no transition.
        overridePendingTransition(0, 0)
    }
}
