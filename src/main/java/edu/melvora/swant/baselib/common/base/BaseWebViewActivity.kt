package edu.melvora.swant.baselib.common.base

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import edu.melvora.swant.baselib.R

/**
 * Shows the page at the "url" extra. "title" fixes the bar title, otherwise the page's own title
 * is shown; "isFull" hides the bar; with "finishWhenBack" the back key closes the screen instead of
 * going back in the page's history.
 */
open class BaseWebViewActivity : BaseBarActivity() {

    var webview: WebView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val bar = findViewById<View>(R.id.toolbar)
        setToolbar(bar)
        enableBackIcon()
        intent.getStringExtra("title")?.let { setTitle(it) }
        if (intent.getBooleanExtra("isFull", false)) bar.visibility = View.GONE
        progressBar = findViewById(R.id.progress_bar)
        val web = findViewById<WebView>(R.id.webview)
        webview = web
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = getWebViewClient()
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                progressBar?.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A bare address is no title.
                if (!intent.hasExtra("title") && title != null && !title.contains("http")) setTitle(title)
            }
        }
        getH5Interface()?.let { web.addJavascriptInterface(it, it.toString()) }
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }

    /**
     * The default client opens links inside this page.
     */
    open fun getWebViewClient(): WebViewClient = WebViewClient()

    /**
     * The object the page's JavaScript can call, if any.
     */
    open fun getH5Interface(): H5InterfaceBean? = null

    override fun onBackPressed() {
        if (!intent.getBooleanExtra("finishWhenBack", false) && webview?.canGoBack() == true) {
            webview?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webview?.destroy()
        webview = null
        super.onDestroy()
    }
}
