/*
 * Shows the view's progress dialog when the subscription starts and dismisses it on success, error
 * or completion, on top of NESubscriber's reply handling.
 */
package com.norrinix.ykt.net

import edu.melvora.swant.baselib.common.base.BaseView

abstract class PBNESubscriber<O : BR<*>?>(internal var v: BaseView?) : NESubscriber<O>(v) {

    override fun onStart() {
        if (v != null) {
            v!!.showProgressDialog()
        }
        super.onStart()
    }

    /**
     * Closes the dialog as soon as data arrives. A subclass override that skips super leaves it
     * open until onCompleted or onError.
     */
    override fun onSuccess(t: O?) {
        if (v != null) {
            v!!.dismissProgressDialog()
        }
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        if (v != null) {
            v!!.dismissProgressDialog()
        }
    }

    override fun onCompleted() {
        super.onCompleted()
        if (v != null) {
            v!!.dismissProgressDialog()
        }
    }
}
