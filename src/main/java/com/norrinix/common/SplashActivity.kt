/*
 * Decides which screen follows the splash screen and shows a skip countdown meanwhile. On create
 * it fetches the agreement version, and if it differs from the one stored in SharedPreferences,
 * the consent dialog must be accepted before init() runs; when it matches, or the request fails,
 * init() runs at once. init() starts a one-second timer and lets distribute() pick jumpIntent from
 * the stored token, visitor flag and class id. It then either waits out the countdown while
 * loading banner and configs, or logs in with the token and leaves at once. tokenLogin() refines
 * jumpIntent from the returned user info, and jump() leaves the splash screen.
 */
package com.norrinix.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.umeng.commonsdk.UMConfigure
import com.google.gson.JsonObject
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.account.PRIVACY
import com.norrinix.account.USER_PROTOCOL
import com.norrinix.account.LoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.SPLASH_WAIT_TIME
import com.norrinix.ykt.mvp.constract.SplashConstract
import com.norrinix.ykt.mvp.presenter.SplashPresenter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.ProfessionTypeSelectActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.AD
import com.norrinix.ykt.net.bean.SplashAD
import com.norrinix.ykt.net.bean.UserInfo
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.BaseApplication
import edu.melvora.swant.baselib.common.base.BaseMVPActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.WebClickSpan
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.Timer
import java.util.TimerTask
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SplashActivity : BaseMVPActivity<SplashPresenter>(), SplashConstract.View {
    /**
     * Unsubscribed in onDestroy so the version callback cannot call init() or show the dialog
     * after the activity is gone.
     */
    private var versionSubscription: Subscription? = null
    var sp: SharedPreferences? = null
    var timer: Timer? = null
    /**
     * Seconds left on the skip button, starting at SPLASH_WAIT_TIME; each timer tick subtracts
     * one, and jump() runs when it reaches zero, so the splash lasts that many seconds unless
     * skipped.
     */
    var time: Int = SPLASH_WAIT_TIME
    var isVisiter = false
    var class_id = 0
    /**
     * Read from the launching intent in init(), defaulting to true; true means countdown mode,
     * false means quick mode, where the next screen opens as soon as token login answers.
     */
    var wait = true
    override fun initStatusBar() {
        StatusBarUtil.setTranslucent(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = getSharedPreferences(CACHE, Context.MODE_PRIVATE)

        setContentView(R.layout.activity_splash)
        versionSubscription = Net.getInstance().apiService.getApplyVersion()
            .compose(RxUtil.applySchedulers())
            .subscribe(object: NESubscriber<BR<JsonObject>>(this@SplashActivity){
                override fun onSuccess(t: BR<JsonObject>?) {
                    // A missing agreement_version gives null and skips the dialog; a new install
                    // has no stored version, so any non-empty server version shows it.
                    val newVersion = t?.data?.get("agreement_version")?.asString
                    val oldVersion = sp?.getString(Const.SP.LAST_APPLY_VERSION, "")
                    if(newVersion != null && newVersion != oldVersion){
                        showPrivacyDialog(this@SplashActivity, newVersion)
                    }else{
                        init()
                    }
                }

                // A failed version request does not block startup; the consent check is skipped
                // and init() runs.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    init()
                }

            })
    }

    fun showPrivacyDialog(context: BaseActivity, newVersion:String){
        val txt = "感谢您选择示例学堂！\n我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在使用我们的产品前，请务必审慎阅读$USER_PROTOCOL 和$PRIVACY 内的所有条款。"
        // Both names are inserted into txt from the same constants, so indexOf finds them, and
        // each clickable span covers exactly one name, from its first occurrence.
        val s1 = txt.indexOf(USER_PROTOCOL)
        val s2 = txt.indexOf(PRIVACY)
        val span = SpannableString(txt)
        span.setSpan(WebClickSpan("#0085FE", Const.URL.AGREEMENT_REGISTER), s1, s1 + USER_PROTOCOL.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(WebClickSpan("#0085FE", Const.URL.AGREEMENT_PRIVACY), s2, s2 + PRIVACY.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val fragment = DialogFrag4Notice.newInstance(
                "用户协议与隐私保护",
                span,
                arrayListOf("退出", "同意并继续"), false,R.layout.dialog_new_tips, 3)
        // Clicking the content is only logged; agreeing stores the version, initialises analytics
        // and continues with init(); declining finishes the activity, so nothing else starts.
        fragment.setClick(ClickProxy { v ->
            if(v.id == R.id.content){
                T.debug("click content")
            }else if(v.id == R.id.positive){
                // Storing the accepted version makes later launches skip the dialog until the
                // server reports a different version.
                sp?.edit()?.putString(Const.SP.LAST_APPLY_VERSION, newVersion)?.apply()
                // The analytics SDK is initialised here, after the user has agreed.
                UMConfigure.init(BaseApplication.instance, null, null,UMConfigure.DEVICE_TYPE_PHONE, "")
                fragment.dismiss()
                init()
            }else if(v.id ==R.id.negative){
                context.finish()
            }
        })
        fragment.show(context.supportFragmentManager, "privacy")
    }

    fun init() {
        // The presenter is created only here, so banner and config requests cannot start before
        // consent is settled.
        presenter = SplashPresenter(this)
        if(intent!=null){
            wait = intent.getBooleanExtra("wait", true)
        }
        timer = Timer()
        // Moves the skip button below the translucent status bar: top margin is 12dp plus the
        // status bar height on API 19 and above. At density 3 with a 72px bar this gives 36 + 72 =
        // 108px top and 36px right.
        val lp = (tv_skip?.layoutParams as FrameLayout.LayoutParams)
        val px = UiUtil.dp2px(this, 12).toInt()
        lp.setMargins(0, px + if(Build.VERSION.SDK_INT>=19) UiUtil.getStatusBarHeight(getContext()) else 0, px, 0)
        // Default target; distribute() and tokenLogin() may replace it before jump() uses it.
        jumpIntent =  Intent(mContext, MainActivityV2::class.java);
        isVisiter = App.sp!!.getBoolean(Const.SP.IS_VISITER, false)
        class_id = App.sp!!.getInt(Const.SP.VISITER_CLASS_ID,0)
        // The task runs on the Timer's background thread, first after one second and then every
        // second, so jump() is called from that thread while the label update is posted to the UI
        // thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                time--
                if (time <=0) {
                    jump()
                }
                this@SplashActivity.runOnUiThread { tv_skip.text = "跳过($time)" }
            }
        }, 1000, 1000)
        distribute()
        if(wait){
            tv_skip.visibility = View.VISIBLE
            tv_skip.text = "跳过($time)"
            tv_skip.setOnClickListener {
                jump()
            }
            // Banner and configs are requested only in countdown mode, since quick mode leaves
            // before they could show.
            presenter?.getBannerData()
            presenter?.getConfigs()
        }else{
            tv_skip.visibility = View.GONE
            // Quick mode forwards this bundle to the next screen and logs in with the stored token
            // immediately.
            data = intent.getBundleExtra("data")
            tokenLogin(App.token!!, true)
        }
    }

    var jumpIntent: Intent? = null
    var tokenLoginSuccess = false
    /**
     * Without a token: the first launch shows the intro once and clears FIRST_TIME; a visitor goes
     * to profession selection when class_id is 0, otherwise to the main screen with that class id;
     * anyone else goes to account login. With a token, countdown mode starts the login here so the
     * result is ready when the countdown ends.
     */
    private fun distribute() {
        val firstTime = App.sp!!.getBoolean(Const.SP.FIRST_TIME, true)
        if (TextUtils.isEmpty(App.token)) {
            if (firstTime) {
                App.sp!!.edit().putBoolean(Const.SP.FIRST_TIME, false).apply()
                startActivity(Intent(mContext, Introduce2Activity::class.java))
                overridePendingTransition(R.anim.anim_in_fade, R.anim.anim_out_fade)
                finish()
                return
            } else if (isVisiter) {
                if(class_id==0){
                    jumpIntent = Intent(mContext, ProfessionTypeSelectActivity::class.java)
                    return
                }else{
                    jumpIntent = Intent(mContext, MainActivityV2::class.java).putExtra("class_id", class_id)
                    return;
                }
            } else {
                jumpIntent = Intent(mContext, AccountLoginActivity::class.java)
                return
            }
        }
        // In quick mode init() calls tokenLogin() itself, so calling it here as well would send
        // the request twice.
        if (wait) tokenLogin(App.token!!, false)
    }
    var subscribtion: Subscription? = null

    var data: Bundle?=null

    fun tokenLogin(token: String, quickLogin: Boolean) {
        // Until this becomes true, jump() sends a user who is not a visitor to AccountLoginActivity
        // regardless of jumpIntent.
        tokenLoginSuccess = false
        subscribtion = Net.getInstance().apiService.tokenLogin(token)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<UserInfo>>(this@SplashActivity) {
                    override fun onSuccess(t: BR<UserInfo>?) {
                        if (t?.data != null) {
                            tokenLoginSuccess = true
                            // An empty or null name sends the user to LoginActivity with pageNo 2;
                            // class_id 0 sends them to profession selection; otherwise the main
                            // screen gets the class id plus optional extras.
                            if (t!!.data!!.name != null && t.data!!.name != "") {
                                if(t!!.data!!.class_id==0){
                                    jumpIntent = Intent(mContext, ProfessionTypeSelectActivity::class.java)
                                }else {
                                    jumpIntent = Intent(mContext, MainActivityV2::class.java).putExtra("class_id", t.data?.class_id)
                                    val ihma = t.data?.ihma_count
                                    // The count extra is added only when ihma_count is above zero,
                                    // and the mock result extras only when result_id is above
                                    // zero.
                                    if(ihma!!.toInt() >0){
                                        jumpIntent?.putExtra("count", ihma)
                                    }
                                    val result_id = t.data?.result_id
                                    if(result_id!! > 0){
                                        jumpIntent?.putExtra("is_mock", t.data?.is_mock)
                                                ?.putExtra("result_id",result_id)?.putExtra("cert_id",t.data?.cert_id)
                                    }
                                }
                            } else {
                                jumpIntent = Intent(mContext, LoginActivity::class.java).putExtra("pageNo", 2)
                            }
                        }
                        // In quick mode the next screen opens right away. If data was null, the
                        // login screen opens, as jump() does, unless a visitor's jumpIntent is set.
                        if (quickLogin) {
                            timer?.cancel()
                            if (!tokenLoginSuccess && !isVisiter) jumpIntent = Intent(mContext, AccountLoginActivity::class.java)
                            if(data!=null){
                                jumpIntent?.putExtra("data",data)
                            }
                            startActivity(jumpIntent)
                            overridePendingTransition(R.anim.anim_in_fade, R.anim.anim_out_fade)
                            finish()
                        }
                    }

                    // The progress dialog covers the login request and is dismissed in
                    // onCompleted.
                    override fun onStart() {
                        super.onStart()
                        showProgressDialog()
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        dismissProgressDialog()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)

                        // tokenLoginSuccess stays false, so jump() already sends non-visitors to
                        // account login; for a visitor this replaces jumpIntent, and they are sent
                        // there too.
                        jumpIntent = Intent(mContext, AccountLoginActivity::class.java)
                    }
                })
    }

    /**
     * Loading is posted to iv_bg so it runs after layout. A click on the ad acts only after a
     * successful token login: jump() starts the next screen, then the web view opens on top of it
     * with the ad link.
     */
    override fun onGetBannerDataSuccess(ad: SplashAD) {
        if (!TextUtils.isEmpty(ad.image)) {
            if(iv_bg != null) {
                iv_bg.post {
                    Glide.with(this).load(ad.image).into(iv_bg)
                    // Impressions and clicks are reported only when the banner is an AD.
                    if(ad is AD) presenter?.adIsShowing(ad)
                    if (!TextUtils.isEmpty(ad.link)) {
                        iv_bg.setOnClickListener {
                            if(tokenLoginSuccess) {
                                if(ad is AD) presenter?.adIsEntered(ad)
                                jump()
                                startActivity(Intent(mContext, BaseWebViewActivity::class.java).putExtra("title", "活动详情").putExtra("url", ad.link))
                                overridePendingTransition(R.anim.anim_in_fade, R.anim.anim_out_fade)
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onGetBannerData2Success(banners: MutableList<AD>?) {

    }

    /**
     * Image requests are paused while the splash screen is hidden.
     */
    override fun onStop() {
        Glide.with(this).pauseRequests()
        super.onStop()

    }

    /**
     * Cancelling the timer stops later ticks from calling jump() after destroy, and both pending
     * requests are unsubscribed so their callbacks cannot touch the finished activity.
     */
    override fun onDestroy() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (subscribtion != null) {
            subscribtion!!.unsubscribe()
        }
        versionSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * The timer is cancelled first so later ticks cannot call jump() again. A successful login or
     * visitor status uses jumpIntent; any other user goes to account login, whatever jumpIntent
     * holds.
     */
    private fun jump() {
        timer?.cancel()
        if (tokenLoginSuccess || isVisiter) {
            finish()
            startActivity(jumpIntent)
            overridePendingTransition(R.anim.anim_in_fade, R.anim.anim_out_fade)
        } else {
            finish()
            startActivity(Intent(mContext, AccountLoginActivity::class.java))
            overridePendingTransition(R.anim.anim_in_fade, R.anim.anim_out_fade)
        }
    }



}
