/*
 * Shows courseware pages in the single WebView from the course_learn_web layout. onCreateView
 * inflates the layout, sets up the WebView's settings and client, and keeps the root in v, which
 * every later method uses to find the WebView again. proxyLoad fetches a page through Net's api
 * service, cuts out the part between the body tags, and hands it to loadContentFill, which wraps
 * it in a style header and posts the load to the WebView. Downloads started in the page are handed
 * to an outside app, and onDestroy tears the WebView down.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norrinix.R
import com.norrinix.ykt.net.Net
import edu.melvora.swant.baselib.common.base.BaseFragment
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Description  :课件学习页面
 *
 */
class WebLearnFragment : BaseFragment() {
    /**
     * Null until onCreateView runs, so WebView calls made before that do nothing.
     */
    var v: ViewGroup? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.course_learn_web, container, false) as ViewGroup
        val ws = v?.findViewById<WebView>(R.id.web)?.settings
        // Only the URL is used from the download callback.
        v?.findViewById<WebView>(R.id.web)?.setDownloadListener { s1, _, _, _, _ ->
            downloadByBrowse(s1)
        }
        ws?.apply {
            allowFileAccessFromFileURLs = false
            // This setter is guarded to API R and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                allowUniversalAccessFromFileURLs = false
            }
            allowFileAccess = false
            allowContentAccess = false
            domStorageEnabled = false
            // 设置缓存模式
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Compatibility mode lets some insecure content load inside a secure page.
            if (Build.VERSION.SDK_INT >= 21) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // 调试版本中通过反射开启 WebView 调试
            if (Build.VERSION.SDK_INT >= 19 &&
                (inflater.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            ) {
                // The static method is looked up and invoked reflectively with a null receiver;
                // any exception is swallowed, so debugging just stays off.
                try {
                    val mTemp = Class.forName("android.webkit.WebView")
                        .getMethod(
                            "setWebContentsDebuggingEnabled",
                            Boolean::class.javaPrimitiveType
                        )
                    if (null != mTemp) {
                        mTemp.isAccessible = true
                        mTemp.invoke(null, true)
                    }
                } catch (ignored: Exception) {
                }
            }
            //是否需要焦点
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v?.findViewById<WebView>(
                R.id.web
            )?.isFocusable = true
            v?.findViewById<WebView>(R.id.web)?.isDrawingCacheEnabled = true
            v?.findViewById<WebView>(R.id.web)?.webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                    // 证书校验失败时不继续加载
                    handler?.cancel()
                }

                // Returning false lets this WebView load every navigation itself instead of
                // passing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return false
                }
            }

        }
        return v
    }

    /**
     * 下载文件
     * @param downloadUrl --String 文件的下载地址
     */
    private fun downloadByBrowse(downloadUrl: String) {
        // ACTION_VIEW with CATEGORY_BROWSABLE hands the URL to an app that can open links,
        // typically a browser.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(downloadUrl)
        startActivity(intent)
    }

    /**
     * 代理转发
     */
    fun proxyLoad(realUrl: String) {
        Net.instance.apiService.getRequest(realUrl).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // body() is null on non-success responses, and string() reads the whole body at
                // once.
                val bean = response.body()?.string()
                if (bean != null && !(TextUtils.isEmpty(bean))) {
                    // 只截取 <body> 与 </body> 之间的内容
                    var endIndex = bean.length
                    // The offset 6 is the length of "<body>", so content starts right after the
                    // tag, or at 0 without it. For "<p>x<body>hi</body>" mIndex is 10, endIndex is
                    // 12, and the result is "hi". Only the first occurrence of each tag counts,
                    // and a tag with attributes is not matched.
                    val mIndex = if (bean.contains("<body>")) bean.indexOf("<body>") + 6 else 0
                    if (bean.contains("</body>"))
                        endIndex = bean.indexOf("</body>")
                    loadContentFill(bean.substring(startIndex = mIndex, endIndex = endIndex))
                }
            }

            // Failures are only printed, and the WebView keeps what it showed before.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * 填充适屏css样式
     */
    private fun loadContentFill(content: String) {
        // The content goes into a minimal page whose style sets the font size and limits images to
        // the screen width.
        val bContent =
            "<html><head><style>* {font-size:15px}{color:#212121;}img{max-width: 100%; width:auto; height: auto;}</style></head><body>" + content + "</body></html>"
        try {
            // post queues the load on the WebView's message queue, so it runs on the UI thread
            // from whichever thread calls this.
            v?.findViewById<WebView>(R.id.web)?.post {
                v?.findViewById<WebView>(R.id.web)?.loadDataWithBaseURL(
                    "androidwebdata://" + System.currentTimeMillis(),
                    bContent, "text/html", "utf-8", null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // The WebView is taken out of its parent before it is stopped and destroyed, and
        // super.onDestroy runs last.
        val web = v?.findViewById<WebView>(R.id.web)
        v?.removeView(web)
        web?.stopLoading()
        web?.removeAllViews()
        web?.destroy()
        super.onDestroy()
    }
}
