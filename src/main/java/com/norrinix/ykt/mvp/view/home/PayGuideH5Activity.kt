/*
 * Shows a payment guide web page and lets the user continue only after the page reports consent
 * through the JavaScript bridge. The page calls check to set allow. onClick and onBackPressed then
 * finish with RESULT_OK when allow is true. Otherwise onClick shows a toast, and back closes the
 * screen without that result.
 */
package com.norrinix.ykt.mvp.view.home

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import edu.melvora.swant.baselib.common.base.BaseH5Activity
import edu.melvora.swant.baselib.common.base.H5InterfaceBean

class PayGuideH5Activity : BaseH5Activity<PayGuideH5Activity.PayGuideInterface>(), View.OnClickListener {

    inner class PayGuideInterface : H5InterfaceBean {

        @JavascriptInterface
        fun check(b: Boolean) {
            allow = b
        }

        override fun toString(): String {
            return "android"
        }
    }

    /**
     * Created on the first getH5Interface call, then reused, and cleared in onDestroy.
     */
    var interfaze: PayGuideInterface? = null
    var allow: Boolean = false

    override fun getH5Interface(): PayGuideInterface {
        if (interfaze == null) {
            interfaze = PayGuideInterface()
        }
        return interfaze!!
    }

    override fun onClick(v: View?) {
        if (allow) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showToast("请同意服务条款")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        interfaze = null
    }

    override fun onBackPressed() {
        if (allow) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
