/*
 * Loads one order's detail and cancels an order over the network, reporting each success back to
 * the optional view. Both calls run the request on the IO scheduler and deliver the result on the
 * Android main thread, so the view is only touched from the UI thread.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.OrderConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.MyOrderBean
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OrderDetialPresenter : OrderConstract.Presenter {
   constructor(view: OrderConstract.View? = null){
        this.mView = view
    }
    var mView: OrderConstract.View? = null
    override fun getOrderDetial(order_num: String) {
        // App.token is force-unwrapped, so calling this before a token is set throws before any
        // request is made.
        Net.getInstance().apiService.getOrderDetial2(App.token!!,order_num)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<MyOrderBean>>(mView){
                override fun onSuccess(t: BR<MyOrderBean>?) {
                    // A response without data produces no callback.
                    if (t?.data != null){
                        mView?.onGetOrderDetialSuccess(t?.data)
                    }
                }
            })
    }

    override fun cancelOrder(token: String?, order_num: String) {
        Net.getInstance().apiService.cancelOrder(order_num)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects>>(mView){
                override fun onSuccess(t: BR<Objects>?) {
                    mView?.onCancelSuccess()
                }
            })
    }

}
