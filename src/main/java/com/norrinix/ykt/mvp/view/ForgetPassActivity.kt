/*
 * Hosts an H5 page in BaseH5Activity with a custom WebViewClient and a JavaScript bridge whose
 * methods can open the login screen or start a phone call. getH5Interface creates the bridge once
 * and reuses it until onDestroy clears it.
 */
package com.norrinix.ykt.mvp.view

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norrinix.account.LoginActivity
import edu.melvora.swant.baselib.common.base.BaseH5Activity
import edu.melvora.swant.baselib.common.base.H5InterfaceBean
import edu.melvora.swant.baselib.util.IntentUtil

class ForgetPassActivity : BaseH5Activity<ForgetPassActivity.ForgetPassInterface>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.interfaze = null
    }


    override fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * The http and https forms of one portal address go to the system browser and are
             * consumed; any other URL is loaded into this WebView.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url == "http://www.portal.example/" || url == "https://www.portal.example/") {
                    startActivity(IntentUtil.openUrlWithSystemChrome(url))
                    return true
                }
                view.loadUrl(url)
                return false
            }
        }
    }


    var interfaze: ForgetPassInterface? = null
    override fun getH5Interface(): ForgetPassInterface {
        if (interfaze == null) {
            interfaze = ForgetPassInterface()
        }

        return interfaze!!
    }

    inner class ForgetPassInterface : H5InterfaceBean {
        override fun toString(): String {
            return "android"
        }

        @JavascriptInterface
        fun onClick(position: String) {
            // "1" opens login, "2" does nothing, and any other value shows an upgrade toast.
            if (position == "1") {
                startActivity(Intent(mContext, LoginActivity::class.java))
            } else if (position == "2") {

            } else {
                showToast("参数错误:请升级至最新版本!")
            }
        }

        @JavascriptInterface
        fun call(tel: String) {
            // Hands the page's number to IntentUtil's call intent unchanged.
            startActivity(IntentUtil.getCallPhoneIntent(tel))
        }

    }


}
