/*
 * Checks whether the app needs an update and tells the server an exam was given up. Both requests
 * run on the io scheduler and are observed on the main thread. Their subscriptions go to
 * addSubscription. Only the version check reports back to mView.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.MainConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.UpdateInfo
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainPresenter(var mView:MainConstract.View? = null):MainConstract.Presenter(){
    override fun checkUpdate() {
        // The version and platform are fixed literals, so the server judges the installed build by
        // "3.0.6" whatever the real version is.
        val subscription = Net.instance.getApiService().checkVersion("3.0.6","android")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object :NESubscriber<BR<UpdateInfo>>(mView)
                {
                    override fun onSuccess(t: BR<UpdateInfo>?) {
                        // onNeedUpdate fires only when data is present and update equals 1; any
                        // other value, such as 0, produces no callback.
                        if (t?.data!=null&&t.data?.update==1){
                            mView?.onNeedUpdate(t.data!!)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // Errors get only the base subscriber's handling; the view gets no
                        // callback of its own.
                        super.onError(e)
                    }

                }
            )
        addSubscription(subscription)
    }

    override fun giveUpExam(is_mock: Int, result_id: Int) {
        // App.token!! throws before the request is built if no token is set, so no subscription is
        // made.
        val subscribe = Net.instance.getApiService().giveUpExam(App.token!!,is_mock, result_id).unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : NESubscriber<BR<Objects>>(mView){
                    override fun onSuccess(t: BR<Objects>?) {

                    }

                    override fun onNext(t: BR<Objects>?) {
                        super.onNext(t)
                    }
                }
            )
        addSubscription(subscribe)
    }
}
