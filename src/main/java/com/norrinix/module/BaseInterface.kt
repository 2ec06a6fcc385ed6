/*
 * Bridge object whose @JavascriptInterface methods are callable from a WebView page. A page can
 * query layout heights and share images or web links through UMeng ShareAction. It can also read
 * and write the exam list status and position kept on App, and pass toolbar config to the host
 * Handler. Other calls read the token, finish the activity or show a toast. Several methods cast
 * mContext to Activity or BaseContextView, so the context must be both. The share listener is
 * built lazily and dismisses the progress dialog that shareImage shows.
 */
package com.norrinix.module

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.JsonObject
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norrinix.ykt.App
import edu.melvora.swant.baselib.common.base.BaseContextView
import edu.melvora.swant.baselib.common.base.H5InterfaceBean
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * handler may be null; toolBar messages are then dropped.
 */
class BaseInterface(var mContext: Context, var handler: Handler?) :H5InterfaceBean{
    private var umShareListener: UMShareListener? = null

    fun setUmShareListener(umShareListener: UMShareListener?) {
        this.umShareListener = umShareListener
    }

    /**
     * Builds one listener on first use and reuses it afterwards; setUmShareListener replaces it.
     * Result, error and cancel all dismiss the progress dialog, while start does nothing.
     */
    fun getUmShareListener(): UMShareListener? {
            if (umShareListener == null) {
                umShareListener = object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {}
                    override fun onResult(share_media: SHARE_MEDIA) {
                        (mContext as BaseContextView).dismissProgressDialog()
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                        (mContext as BaseContextView).dismissProgressDialog()
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        (mContext as BaseContextView).dismissProgressDialog()
                    }
                }
            }
            return umShareListener
        }

    /**
     * Height in pixels from UiUtil on KitKat and newer, otherwise 0.
     */
    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UiUtil.getStatusBarHeight(mContext)
        } else {
            0
        }
    }

    /**
     * Expects JSON with "image" and "platform" (a missing key throws JSONException). The thumbnail
     * defaults to the image itself unless a non-empty "thumb" is given. An empty image does
     * nothing, not even the dialog. An empty platform opens a board limited to WeChat and Moments.
     * "weixin" and "weixin_circle" share directly, and other values match no branch, so nothing is
     * shared.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun shareImage(prams: String) {
        val jsonObject = JSONObject(prams)
        val aa = jsonObject["image"].toString()
        val platform = jsonObject["platform"] as String
        if (!TextUtils.isEmpty(aa)) {
            val image = UMImage(mContext, aa)
            var thumb: UMImage? =
                UMImage(mContext, aa)
            if (jsonObject.has("thumb")) {
                val thumb_url = jsonObject["thumb"] as String
                if (!TextUtils.isEmpty(thumb_url)) {
                    thumb =
                        UMImage(mContext, thumb_url)
                }
            }
            image.thumb = thumb
            val action =
                ShareAction(mContext as Activity).withMedia(image).setCallback(
                    getUmShareListener()
                )
            (mContext as BaseContextView).showProgressDialog()
            if (TextUtils.isEmpty(platform)) {
                action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).open()
            } else {
                when (platform) {
                    "weixin" -> action.setPlatform(SHARE_MEDIA.WEIXIN).share()
                    "weixin_circle" -> action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share()
                }
            }
        }
    }

    /**
     * Needs "url", "title", "desc" and "pic", each read as text via toString. It always opens the
     * two-platform board and shows no progress dialog first.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun share(prams: String) {
        val jsonObject = JSONObject(prams)
        val url = jsonObject["url"].toString()
        val web = UMWeb(url)
        web.title = jsonObject["title"].toString()
        web.description = jsonObject["desc"].toString()
        var thumb = jsonObject["pic"].toString()
        web.thumb = UMImage(mContext, thumb)
        ShareAction(mContext as Activity).withMedia(web).setCallback(
            getUmShareListener()
        ).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).open()
    }

    /**
     * Status bar height plus 48dp converted by UiUtil.dp2px. If dp2px gives 144 and the status bar
     * is 72, the result is 216.0.
     */
    @JavascriptInterface
    fun getToolBarHeight(): Float {
        return (getStatusBarHeight() + UiUtil.dp2px(mContext, 48)).toFloat()
    }

    /**
     * Returns {"status":…,"position":…} from App, so the page can restore what it earlier saved
     * with setExamListInfo.
     */
    @JavascriptInterface
    fun getExamListInfo(): String {
        val jsonBean = JsonObject()
        jsonBean.addProperty("status", App.examListStatus)
        jsonBean.addProperty("position", App.examListPos)
        return jsonBean.toString()
    }

    /**
     * Updates only the keys present; getInt throws JSONException when a value cannot be read as an
     * int.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun setExamListInfo(prams: String) {
        Log.e("setExamListInfo", prams)
        val jsonObject = JSONObject(prams)
        if (jsonObject.has("status")) {
            App.examListStatus = jsonObject.getInt("status")
            Log.e("setExamListInfo", jsonObject.getInt("status").toString())
        }
        if (jsonObject.has("position")) {
            App.examListPos = jsonObject.getInt("position")
            Log.e("setExamListInfo", jsonObject.getInt("position").toString())
        }
    }

    /**
     * Parsing and launching are left entirely to BusinessWebActivity.openNativeView.
     */
    @JavascriptInterface
    fun nativeView(prams: String) {
        LogUtils.e("LOG===============nativeView")
        BusinessWebActivity.openNativeView(prams, mContext)
    }

    /**
     * An empty config is ignored. Otherwise it becomes Message.obj (what stays 0) and is sent to
     * the Handler, moving the work from the bridge thread onto the handler's looper.
     */
    @JavascriptInterface
    fun toolBar(config: String) {
        if (!TextUtils.isEmpty(config)) {
            val msg = Message()
            msg.obj = config
            handler?.sendMessage(msg)
        }
    }

    /**
     * Throws NullPointerException when App.token has not been set.
     */
    @JavascriptInterface
    fun getStorageToken(): String {
        return App.token!!
    }

    /**
     * Closes the hosting activity, which ends the WebView page too.
     */
    @JavascriptInterface
    fun goBack() {
        (mContext as Activity).finish()
    }

    @JavascriptInterface
    fun showToast(str: String) {
        T.show(mContext, str)
    }

    /**
     * The version string is fixed here, not read from package info.
     */
    @JavascriptInterface
    fun getAppVersion(): String {
        return "3.0.6"
    }

    override fun toString(): String {
        return "WebViewJavascriptBridge"
    }

}
