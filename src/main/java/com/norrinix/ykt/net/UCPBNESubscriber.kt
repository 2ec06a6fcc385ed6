/*
 * Works like the plain progress variant, but opens the dialog with an empty message and false, and
 * leaves onSuccess abstract. As a result, the dialog closes only on error or completion.
 */
package com.norrinix.ykt.net

import edu.melvora.swant.baselib.common.base.BaseView

abstract class UCPBNESubscriber<O : BR<*>?>(internal var v: BaseView?) : NESubscriber<O>(v) {

    override fun onStart() {
        if (v != null) {
            v!!.showProgressDialog("", false)
        }
        super.onStart()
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
