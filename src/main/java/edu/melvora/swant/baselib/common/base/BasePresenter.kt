/*
 * Presenter base that collects RxJava subscriptions so a view can cancel them together on destroy.
 */
package edu.melvora.swant.baselib.common.base

import rx.Subscription

/**
 * Presenter基类(仅包含使用rxjava情况)
 *
 */

abstract class BasePresenter {

    var subscriptions: ArrayList<Subscription>?=null

    fun addSubscription(objects: Subscription){
        if (subscriptions==null){
            subscriptions = ArrayList()
        }
        subscriptions!!.add(objects)
    }

    fun detachView() {
        // Unsubscribes every collected subscription; if none were ever added, the list is null and
        // nothing happens.
        if (subscriptions!=null&&(subscriptions?.size?:0)>0){
            subscriptions!!.forEach { it.unsubscribe() }
        }
    }
}
