/*
 * Hosts a web page in a WebView under a native toolbar that the page itself configures through a
 * JavaScript bridge. The BaseInterface bridge posts toolbar JSON to handler, which passes it to
 * configToolbar; that parses an OptionMenu, keeps its back item, shows or hides the toolbar, and
 * builds menu icons into ll_options. Tapping an icon sends its MenuItem to onMenuClick, which acts
 * by type: open a native view, load a URL, call an annotated BaseInterface method by reflection,
 * or run a JavaScript function. onCreate must set the layout before super.onCreate, then it
 * registers the bridge and loads the URL from the intent. Each instance stays in a shared
 * companion list from creation until onDestroy.
 */
package com.norrinix.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.umeng.socialize.UMShareAPI
import com.norrinix.R
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils

open class BusinessWebActivity : BaseWebActivity() {
    @JvmField
    var url: String? = null
    @JvmField
    var params: String? = ""
    @JvmField
    var title: String? = ""

    /**
     * A nonzero value set before onCreate is used as it is; 0 makes initLayout choose the layout.
     */
    @JvmField
    var layout: Int? = 0

    /**
     * initView overwrites this from the "style" extra, which defaults to 1.
     */
    @JvmField
    var style: Int? = 1

    /**
     * Back action from the latest toolbar config; onBackPressed runs it while the current URL
     * contains its url.
     */
    var back: MenuItem? = null

    /**
     * Type codes compared with MenuItem.type in onMenuClick; == on Int? compares values, not
     * references.
     */
    @JvmField
    var MENU_ACTION_ACTIVITY: Int? = 1

    @JvmField
    var MENU_ACTION_URL: Int? = 2

    @JvmField
    var MENU_ACTION_WEB_ACTIVITY: Int? = 3

    @JvmField
    var MENU_ACTION_INVOKE_NATIVE: Int? = 4

    @JvmField
    var MENU_ACTION_JS: Int? = 5

    @JvmField
    var cancelable : Boolean = false
    @JvmField
    var hide : Boolean = false

    /**
     * Created on first read with mContext and handler, so the bridge registered on the WebView and
     * the reflective calls in onMenuClick share one instance.
     */
    private var interfaze: BaseInterface? = null
        get() {
            if (field == null) {
                field = BaseInterface(mContext, handler)

            }
            return field
        }

    // receives the toolbar configuration (JSON) posted from the JS interface
    var handler: Handler? = object : Handler() {
        // Handler() binds to the Looper of the thread that builds the activity, so configToolbar
        // runs there even when the bridge posts from another thread; msg.obj must be a String or
        // the cast throws.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val config = msg.obj as String
            configToolbar(config)
        }
    }

    fun configToolbar(config: String) {
        synchronized(this) {
            // Malformed JSON ends the call with the toolbar left as it was.
            val options = try {
                Gson().fromJson(config, OptionMenu::class.java)
            } catch (e: Exception) {
                return
            }
            // The back item is replaced only when a config carries one, so an earlier one stays in
            // force across later configs.
            if (options?.back != null) {
                back = options.back!!
            }
            if (options?.show!!) {
                // An empty title keeps the title already shown.
                if (!TextUtils.isEmpty(options?.title)) {
                    setTitle(options?.title)
                }
                fl_toolbar?.visibility = View.VISIBLE
                synchronized(this) {
                    // The rebuild is posted to the view's queue, and removeAllViews runs first so
                    // repeated configs replace the icons instead of stacking them.
                    ll_options?.post {
                        ll_options?.removeAllViews()
                        if (options?.menu == null || options.menu?.isEmpty()!!) {
                            return@post
                        }
                        // more than two items: show the first one and put the rest into a popup
                        if (options.menu?.size!! > 2) {
                            this.inflateMenu(options.menu!!.get(0))
                            val icon = ImageView(this)
                            this.initIconLayout(icon)
                            // Glide throws when a load starts for a destroyed activity, so loads
                            // are skipped once it is finishing or destroyed.
                            if (!isDestroyed && !isFinishing) {
                                Glide.with(this).load(R.drawable.icon_more).into(icon)
                            }
                            icon.setOnClickListener {
                                // The popup content is rebuilt on every tap from the options
                                // captured when the config was applied.
                                it.post{
                                    val cont = this
                                    val mView = LayoutInflater.from(cont).inflate(R.layout.menu_business_web, null)
                                    for (i in 1 until options?.menu?.size!!) {
                                        val menuItem = options.menu?.get(i)!!
                                        val menu = LayoutInflater.from(cont).inflate(R.layout.item_menu_business_web, null)
                                        val tv_title = menu.findViewById<TextView>(R.id.tv_title)
                                        tv_title?.text = menuItem.name
                                        if (!isDestroyed && !isFinishing) {
                                            Glide.with(this).load(menuItem.icon).into(menu.findViewById<ImageView>(R.id.iv_icon))
                                        }
                                        menu.setOnClickListener { this@BusinessWebActivity.onMenuClick(menuItem) }
                                        val ll = mView.findViewById<LinearLayout>(R.id.ll)
                                        ll?.addView(menu)
                                    }
                                    val window = PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                                    // The popup is shifted left by its root view's current width
                                    // and drops 2 × 3dp below the anchor icon.
                                    window.showAsDropDown(it, -(mView?.width!!), (UiUtil.dp2px(cont, 3) * 2).toInt())
                                }

                            }

                            ll_options?.addView(icon)
                        }else{
                            for (item in options.menu!!) {
                                this.inflateMenu(item)
                            }
                        }


                    }
                }
            } else {
                fl_toolbar?.visibility = View.GONE
            }
        }

    }

    /**
     * Adds one icon for the item, sized by initIconLayout and loaded by Glide; a tap goes to
     * onMenuClick.
     */
    private fun inflateMenu(i: MenuItem) {
        val icon = ImageView(this)
        this.initIconLayout(icon)
        if (!isDestroyed && !isFinishing) {
            Glide.with(this).load(i.icon).into(icon)
        }
        icon.setOnClickListener { this.onMenuClick(i) }
        ll_options?.addView(icon)
    }

    /**
     * Example: a 36dp square with 8dp padding on every side leaves 20dp for the image, and the 6dp
     * right margin spaces neighbouring icons.
     */
    private fun initIconLayout(icon: ImageView) {
        var width = UiUtil.dp2px(mContext, 36).toInt()
        var padding = UiUtil.dp2px(mContext, 8).toInt()
        var margin = UiUtil.dp2px(mContext, 6).toInt()
        var mParam = LinearLayout.LayoutParams(width,width)
        mParam.setMargins(0,0,margin, 0)
        icon.layoutParams = mParam
        icon.setPadding(padding, padding, padding, padding)
    }

    /**
     * Any type not matched below, including null, falls through to the final toast.
     */
    private fun onMenuClick(i: MenuItem) {
        val type = i.type
        if (type == MENU_ACTION_ACTIVITY) {
            // A missing action_id throws here.
            BusinessWebActivity.openNativeView(i.action_id!!, i.params)
        } else if (type == MENU_ACTION_URL) {
            webview?.loadUrl(i.path!!)
        } else if (type == MENU_ACTION_WEB_ACTIVITY) {

        } else if (type == MENU_ACTION_INVOKE_NATIVE) {
            // calls the BaseInterface method named by the menu item, if it is exposed to JavaScript
            val method = i.method!!
            var m = try {
                // Only a public method taking exactly one String matches, and the item's params
                // are passed as that argument.
                BaseInterface::class.java.getMethod(method, String::class.java)
            } catch (e: NoSuchMethodException) {
                null
            }
            if (m != null && m.isAnnotationPresent(JavascriptInterface::class.java)) {
                m.invoke(interfaze,i.params)
            }
        } else if (type == MENU_ACTION_JS) {
            // Example: method "refresh" with params abc gives javascript:refresh("abc"); Gson adds
            // the quotes and escapes, and null params become the string "null".
            val url = "javascript:" + i.method + "(" + Gson().toJson(i.params.toString()) + ")"
            // evaluateJavascript exists only from KitKat, so older versions run the script through
            // loadUrl.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webview?.loadUrl(url)
            } else {
                webview?.evaluateJavascript(url) { }
            }
        } else {
            T.show("您的应用版本过低,无法响应此操作")
        }
    }

    /**
     * The bridge is added before initView loads the URL, so the page can use it from its first
     * load; the JavaScript object name is whatever interfaze.toString() returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initLayout()
        super.onCreate(savedInstanceState)
        webview?.addJavascriptInterface(interfaze!!, interfaze.toString())
        initView()
        addWebActivity(this)
    }

    private fun initView() {
        title = intent.getStringExtra("title")
        style = intent.getIntExtra("style", 1)
        url = intent.getStringExtra("url")
        // A missing "url" extra throws here.
        webview?.loadUrl(url!!)
    }

    private fun initLayout() {
        if (layout == 0) {
            LogUtils.e("TAGStyle=====" + style)
            // Every style value maps to activity_base_web.
            layout = when (style) {
                0 -> R.layout.activity_base_web
                1 -> R.layout.activity_base_web
                2 -> R.layout.activity_base_web
                else -> R.layout.activity_base_web
            }
        }
        setContentView(layout!!)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        // Light mode is used for plain layouts and dark mode for layouts with a transparent status
        // bar.
        when (layout) {
            R.layout.activity_base_web -> {
                StatusBarUtil.setLightMode(this)
            }
            R.layout.activity_base_web_trans_status -> {
                StatusBarUtil.setDarkMode(this)
            }
            R.layout.activity_base_web_optional_toolbar -> {
                StatusBarUtil.setLightMode(this)
            }
            R.layout.activity_base_web_trans_status_toolbar -> {
                StatusBarUtil.setDarkMode(this)
            }
            else -> StatusBarUtil.setLightMode(this)
        }
    }

    override fun setTitle(title: CharSequence?) {
        tv_title?.text = title
    }

    override fun onBackPressed() {
        // Example: with back.url "/pages/home" and a page URL that contains it, the back item's
        // action runs instead of normal back handling.
        if (back != null && webview?.url?.contains(back?.url!!)!!) {
            onMenuClick(back!!)
            return
        }
        // The course list page closes the activity; other pages get the base class's back
        // handling.
        if (webview?.url?.contains("/pages/course/list")!!) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any progress dialog still open on return to this screen.
        dismissProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results to UMShareAPI so its share and login flows receive their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        // Drops queued toolbar messages and the handler, so no configToolbar call runs after
        // destruction.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        removeWebActivity(this)
        super.onDestroy()
    }


    companion object {
        /**
         * Created on first add; the newest activity is inserted at index 0.
         */
        var addedWebView: ArrayList<BusinessWebActivity>? = null

        fun addWebActivity(activity: BusinessWebActivity) {
            if (addedWebView == null) {
                addedWebView = ArrayList()
            }
            addedWebView?.add(0, activity)
        }

        fun removeWebActivity(activity: BusinessWebActivity) {
            addedWebView?.remove(activity)
        }

        fun openNativeView(action_id: Int, prams: String?) {
        }

        /**
         * Example: {"type":"certificateJoin","close":"true"} opens CertificateActivity and then
         * finishes context, which must be an Activity; an unknown non-empty type still honours
         * close.
         */
        fun openNativeView(prams: String, context: Context) {
            LogUtils.e("1LOG================" + prams)
            val configMap = Gson().fromJson<HashMap<String,String>>(prams, OpenNativeViewTypeToken().type)
            if (configMap != null && configMap.size > 0) {
                val type = configMap["type"] as String?
                val close = configMap.contains("close") && (configMap["close"] as String) == "true"
                if (!TextUtils.isEmpty(type)){
                    LogUtils.e("LOG================" + type)
                    when(type) {
                        "certificateJoin" -> (context as Activity).startActivity(Intent(context,CertificateActivity::class.java))
                    }
                    if (close) {
                        (context as Activity).finish()
                    }
                }
            }

        }
    }
}
