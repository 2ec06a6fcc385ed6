/*
 * Hosts a WebView in an activity and decides where each link goes: web links load inside the view,
 * while mail, phone and other scheme links go to outside apps. onCreate binds the views,
 * configures the WebView, and installs a WebViewClient for routing and a WebChromeClient for
 * titles, progress and file picking. Progress goes to onProgressChange, which sets init at 100 so
 * later page titles can replace the activity title. A file pick is sent out with request code 1,
 * its callback is held in uploadMessage until onActivityResult answers it, and onDestroy tears the
 * WebView down.
 */
package com.norrinix.module

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norrinix.R
import com.norrinix.ykt.Const

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.util.LogUtils

/**
 * Open so subclasses can reuse the WebView setup and override onProgressChange; the nested
 * MenuItem and OptionMenu are plain field holders with defaults.
 */
open class BaseWebActivity : BaseActivity(), View.OnClickListener
{
    // Shown and updated by onProgressChange; nothing in this class assigns it, so while it stays
    // null every progress update on it is a no-op.
    var progressBar: ProgressBar? = null
    var iv_close: ImageView? = null
    var iv_back: ImageView? = null
    var iv_refresh: ImageView? = null
    var tv_title: TextView? = null
    var root: ViewGroup? = null
    var webview: WebView? = null
    // Stays false until a load first reaches 100 percent; before that, onReceivedTitle ignores
    // titles.
    var init: Boolean = false
    // Pending file-chooser callback; it is cleared after each delivery so the WebView is answered
    // once per request.
    var uploadMessage: ValueCallback<Array<Uri>>? = null

    var ll_options: LinearLayout? = null
    var fl_toolbar: FrameLayout? = null

    override fun onClick(v: View?)
    {
        v?.let {

            it.id
        }
    }

    // findViewById returns null when an id is missing from the layout, so each of these fields may
    // be null.
    fun bindViews()
    {
        webview = findViewById<View>(R.id.webview) as WebView?
        tv_title = findViewById(R.id.tv_title)
        fl_toolbar = findViewById(R.id.fl_toolbar)
        ll_options = findViewById(R.id.ll_options)
    }


    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_text2)
        // Must run after setContentView, because findViewById only searches the content view set
        // there.
        bindViews()
        if (iv_back != null && iv_back != null)
        {
            iv_back?.setOnClickListener(this)
        }
        if (iv_close != null)
        {
            if (iv_close != null)
            {
                iv_close?.setOnClickListener(this)
            }
        }
        this.api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        // The !! throws if the layout has no R.id.webview, so the layout must contain a WebView
        // with that id.
        val webSettings: WebSettings = webview?.settings!!
        //支持javascript
        webSettings.setJavaScriptEnabled(true)
        // 支持viewport标签
        webSettings.setUseWideViewPort(true)
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setSupportZoom(true)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true)
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false)
        webSettings.setAllowFileAccess(true)
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setDefaultTextEncodingName("utf-8")
        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(true)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        // On API 19 and up images load at once; below that they start off and onPageFinished turns
        // them on, so text renders first.
        webSettings.setLoadsImagesAutomatically(if (Build.VERSION.SDK_INT >= 19) {
            true
        } else {
            false
        })
        if (Build.VERSION.SDK_INT >= 21)
        {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking them all.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        webview?.webViewClient = object : WebViewClient()
        {


            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean
            {
                LogUtils.e("TAG==============" + url)
                if (url.startsWith("mailto:"))
                {
                    val mailTo: MailTo = MailTo.parse(url)
                    val i: Intent = newEmailIntent(
                        this@BaseWebActivity, mailTo.to, mailTo.subject, mailTo.body,
                        mailTo.cc
                    )
                    startActivity(i)

                }
                else if (url.startsWith("tel:"))
                {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@BaseWebActivity.startActivity(intent)
                }
                else if (url.startsWith("http"))
                {
                    webview?.loadUrl(url)
                }
                else
                {

                    // Checked before the generic "://" branch, so a URL containing "weixin" opens
                    // the launcher of package com.tencent.mm rather than a browser; http links
                    // never reach this test.
                    if (url.contains("weixin"))
                    {
                        val intent = Intent()
                        val cmp = ComponentName(
                            "com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI"
                        )
                        intent.setAction(Intent.ACTION_MAIN)
                        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setComponent(cmp)
                        // Request code 0 is ignored by onActivityResult, which only handles 1.
                        startActivityForResult(intent, 0)
                    }
                    else if (url.contains("://"))
                    {
                        IntentUtil.openUrlWithSystemChrome(url)
                    }

                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?)
            {
                // Switches image loading on after the first page finishes, which matters only
                // where it started off (below API 19).
                if (!webview?.settings?.loadsImagesAutomatically!!)
                {
                    webview?.settings?.loadsImagesAutomatically = true
                }
            }
        }
        webview?.webChromeClient = object : WebChromeClient()
        {


            // Titles containing "http", such as a bare URL, are skipped so they do not replace the
            // activity title.
            override fun onReceivedTitle(view: WebView?, title: String?)
            {
                if (init)
                {
                    if (title != null)
                    {
                        if (!title.contains("http"))
                        {
                            setTitle(title)
                        }
                    }
                }
            }


            override fun onProgressChanged(view: WebView?, newProgress: Int)
            {
                // Delegates to the open onProgressChange so subclasses can change how progress is
                // shown.
                onProgressChange(view, newProgress)
                super.onProgressChanged(view, newProgress)
            }


            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean
            {
                // Replaces any earlier pending callback; returning true below means this activity
                // now owns the callback and must answer it.
                uploadMessage = filePathCallback
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    val acceptTypes = fileChooserParams!!.acceptTypes
                    if (acceptTypes.size > 0)
                    {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.acceptTypes)
                    }
                }
                intent.type = "*/*"
                startActivityForResult(intent, 1)
                return true
            }

        }
    }

    open fun onProgressChanged(view: WebView, newProgress: Int)
    {

    }

    // At 100 it sets init, hides the bar and copies the page title unless it is empty or contains
    // "http"; any other value shows the bar at that progress.
    open fun onProgressChange(view: WebView?, newProgress: Int)
    {

        if (newProgress == 100)
        {
            init = true
            progressBar?.visibility = View.GONE
            if (!TextUtils.isEmpty(webview?.title) && !webview?.title!!.contains("http"))
            {
                setTitle(webview?.title)
            }
        }
        else
        {
            progressBar?.visibility = View.VISIBLE
            progressBar?.progress = newProgress
        }
    }

    private fun newEmailIntent(
        context: Context, address: String?,
        subject: String?, body: String?, cc: String?
    ): Intent
    {
        val intent = Intent(Intent.ACTION_SEND)
        // EXTRA_EMAIL and EXTRA_CC take string arrays, so single addresses are wrapped; a null cc
        // puts a null extra.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_CC, if (cc != null) arrayOf(cc) else null)
        // The rfc822 type limits the share targets to apps that handle email messages.
        intent.type = "message/rfc822"
        return intent
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1, the file chooser, is handled here; any other code, or a missing
        // pending callback, returns at once.
        if (requestCode != 1)
        {
            return
        }
        if (uploadMessage == null)
        {
            return
        }
        if (resultCode != Activity.RESULT_OK)
        {
            // A cancelled pick still answers with null, so the WebView finishes the request and
            // can open the chooser again.
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
        if (resultCode == Activity.RESULT_OK)
        {
            var result: Uri? = null
            if (requestCode == 1)
            {
                if (data != null)
                {
                    // Only data.data is read, so at most one URI is returned even if the picker
                    // allows several.
                    result = data.data
                }
            }
            if (uploadMessage != null)
            {
                uploadMessage!!.onReceiveValue(if (result != null) arrayOf(result) else null)
                uploadMessage = null
            }
        }
    }


    override fun onDestroy()
    {
        // The view is detached and loading stopped before destroy, and the field is nulled so no
        // later call reaches a destroyed WebView.
        root?.removeView(webview)
        webview?.stopLoading()
        webview?.settings?.javaScriptEnabled = false

        webview?.removeAllViews()
        webview?.destroy()
        webview = null
        super.onDestroy()
    }


    // Defaults are action_id 0, style 3 and an empty icon string; all other fields start null.
    class MenuItem
    {
        var action_id: Int? = 0
        var type: Int? = null
        var name: String? = null

        var style: Int = 3

        var icon: String? = ""

        var url: String? = null
        var path: String? = null
        var method: String? = null
        var params: String? = null
    }

    class OptionMenu
    {
        // Defaults to true, so a new menu is marked shown unless changed.
        var show: Boolean? = true
        var title: String? = null
        var back: MenuItem? = null
        var menu: List<MenuItem>? = null
    }
}
