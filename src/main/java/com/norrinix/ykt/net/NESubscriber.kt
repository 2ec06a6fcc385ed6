/*
 * Routes RxJava results that carry a BR reply either to onSuccess or to a failure toast on the
 * view. onNext sends a null reply, or a reply with a non-empty msg or errMsg, to onError. The
 * exception is errCode 2002, which clears the saved token and restarts at the login screen. Every
 * other reply reaches onSuccess, which subclasses must implement. onError maps HTTP status codes
 * and known network or parse exceptions to fixed messages, and shows nothing when the view is
 * null.
 */
package com.norrinix.ykt.net

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonSyntaxException
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.ykt.App
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.common.base.BaseView
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import rx.Subscriber

/**
 * 统一处理错误和数据成功回调的Subscriber
 */

abstract class NESubscriber<O : BR<*>?>(var view: BaseView?) : Subscriber<O>() {

    val TAG = "NESubscriber"

    override fun onCompleted() {}

    /**
     * The checks run in order and each match returns, so an HttpException never reaches the
     * generic branch. Any status not listed, for example 418, takes the else message.
     */
    override fun onError(e: Throwable?) {
        Log.i(TAG, "onError" + e?.message)
        if (e is HttpException) {
            val code = e.code()
            val title: String
            when (code) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> title = "用户没有权限（令牌、用户名、密码错误）。"
                HttpURLConnection.HTTP_FORBIDDEN -> title = "用户得到授权，但是访问是被禁止的。"
                HttpURLConnection.HTTP_NOT_FOUND -> title = "发出的请求针对的是不存在的记录，服务器没有进行操作。"
                HttpURLConnection.HTTP_BAD_REQUEST -> title = "发出的请求有错误，服务器没有进行新建或修改数据的操作。"
                HttpURLConnection.HTTP_NOT_ACCEPTABLE -> title = "请求的格式不可得。"
                HttpURLConnection.HTTP_GONE -> title = "请求的资源被永久删除，且不会再得到的。"
                HttpURLConnection.HTTP_INTERNAL_ERROR -> title = "服务器发生错误，请检查服务器。"
                HttpURLConnection.HTTP_BAD_GATEWAY -> title = "网关错误。"
                HttpURLConnection.HTTP_UNAVAILABLE -> title = "服务不可用，服务器暂时过载或维护。"
                HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> title = "网关超时。"
                422 -> title = "用户不存在或被冻结"
                else -> title = "网络超时"
            }
            view?.showToast(title, R.drawable.toast_faild)
            return
        }
        if (e is UnknownHostException) {
            view?.showToast("服务器错误:找不到域名", R.drawable.toast_faild)
            return
        }
        if (e is SocketTimeoutException) {
            view?.showToast("服务器错误:网络请求超时", R.drawable.toast_faild)
            return
        }
        if (e is JsonSyntaxException) {
            view?.showToast("服务器错误:数据不符合规范", R.drawable.toast_faild)
            return
        }
        // Only throwables with a cause message reach this toast. onNext always supplies one: the
        // null-reply case, for example, has the cause "接口错误". A throwable without a cause is only
        // logged.
        if (view != null && e?.cause?.message != null) {
            view?.showToast(e.message!!, R.drawable.toast_faild)
        }
    }

    /**
     * Failure is judged by message text alone. errCode is checked only once a message is present,
     * and status is never read here.
     */
    override fun onNext(t: O?) {
        if (t == null) {
            onError(Throwable("404", Throwable("接口错误")))
            return
        }
        if (!TextUtils.isEmpty(t.errMsg) || !TextUtils.isEmpty(t.msg)) {
            // Code 2002 ends the session. The stored token is emptied, and the hosting fragment's
            // activity or the activity itself starts the login screen with a cleared task, then
            // finishes.
            if(t.errCode==2002) {
                view?.showToast("登陆失效", R.drawable.toast_faild)
                App.saveToken("")
                if(view is BaseFragment) {
                    val baseFragment= view as BaseFragment

                    val intentActPool = Intent(baseFragment.activity, AccountLoginActivity::class.java)
                    intentActPool.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    baseFragment.startActivity(intentActPool)
                    baseFragment.activity?.finish()
                }
                if(view is BaseActivity) {
                    val baseActivity= view as BaseActivity

                    val intentActPool = Intent(baseActivity, AccountLoginActivity::class.java)
                    intentActPool.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    baseActivity.startActivity(intentActPool)
                    baseActivity.finish()
                }
                return
            }
            // The server text becomes the message and flag becomes the cause. For example, msg "x"
            // with flag 3 gives Throwable("x", Throwable("3")). If msg is empty, errMsg is used
            // instead.
            onError(Throwable(t.getErrorMessage(), Throwable(t.getErrorCode())))
            return
        }
        onSuccess(t)
    }

    abstract fun onSuccess(t: O?)
}
