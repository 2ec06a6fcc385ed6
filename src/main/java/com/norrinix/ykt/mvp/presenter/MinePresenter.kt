/*
 * Loads the current user's profile for a token and hands it to mView. The request runs on the io
 * scheduler, the result is observed on the main thread, and the subscription is registered through
 * addSubscription.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.mvp.constract.MineConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.UserInfo
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MinePresenter(var mView:MineConstract.View?=null):MineConstract.Presenter(){
    override fun getMineInfo(token: String) {
       // The token is passed as given, with no empty check here.
       val subscription = Net.instance.getApiService().getMineInfo(token)
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
               object :NESubscriber<BR<UserInfo>>(mView){
                   override fun onSuccess(t: BR<UserInfo>?) {
                       // A response with null data gives no callback, so the view keeps whatever
                       // it showed before.
                       if (t?.data!=null){
                           mView?.onGetMineInfoSuccess(t?.data)
                       }
                   }

                }
            )

        addSubscription(subscription)
    }
}
