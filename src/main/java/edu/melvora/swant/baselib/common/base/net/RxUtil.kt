package edu.melvora.swant.baselib.common.base.net

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RxUtil {
    /**
     * Subscribes on the io threads and delivers on the main thread.
     */
    @JvmStatic
    fun <T> applySchedulers(): Observable.Transformer<T, T> = Observable.Transformer {
        it.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
