/*
 * Runs a phone-number sign-in flow across three pages of an UnscrollableViewpager. Page 0 takes
 * the number, page 1 takes the SMS code in a segmented input, and page 2 collects profile details.
 * User actions call LoginPresenter (validMobile, sendVerifyCode, checkSMS, SMSLogin,
 * saveUserInfo), and the presenter answers through the LoginConstract.View callbacks here. The
 * flag stored in validResult by onValidMobileSuccess decides whether a code goes to checkSMS or
 * SMSLogin, and which sms_type a VerifyCodeRequest carries, so a number must be validated before
 * any code can be submitted. One shared Timer drives a 60-second resend countdown that toggles
 * sendable.
 */
package com.norrinix.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jaeger.library.StatusBarUtil
import com.jyn.vcview.VerificationCodeView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.LoginConstract
import com.norrinix.ykt.mvp.presenter.LoginPresenter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.ProfessionTypeSelectActivity
import com.norrinix.ykt.mvp.view.fragment.CaptchaDialog
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.bean.ValidMobileData
import com.norrinix.ykt.net.bean.VerifyCodeRequest
import com.norrinix.ykt.wiget.address.CityPickerActivity2
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.adapter.ViewsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.BaseMVPActivity
import edu.melvora.swant.baselib.common.widget.UnscrollableViewpager
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.WebClickSpan
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

/**
 * The activity itself is the click, focus and page-change listener, so every view wired below
 * reports back into onClick, onFocusChange or onPageSelected.
 */
class LoginActivity : BaseMVPActivity<LoginPresenter>(), View.OnClickListener, LoginConstract.View, View.OnFocusChangeListener, ViewPager.OnPageChangeListener {
    lateinit var infoView: View
    /**
     * Last built code request; the resend button and the captcha dialog both reuse it, so it must
     * exist before either can send.
     */
    var request: VerifyCodeRequest? = null
    /**
     * Set by onValidMobileSuccess; its flag value "5011" or "5012" picks the server call for a
     * typed code, and any other flag makes code submission do nothing.
     */
    var validResult: ValidMobileData? = null
    var vpAdapter: ViewsPagerAdapter? = null
    var dialog: AlertDialog?  = null
    var pvTime: TimePickerView? = null
    /**
     * Parts of the city picker result after splitting on "_"; stays null until a city is picked
     * and is passed to saveUserInfo as is.
     */
    var address: List<String>? = null
    /**
     * URL from the last image upload; stays empty when no picture was uploaded and is still sent
     * to saveUserInfo.
     */
    var userpic = ""
    /**
     * Filled by the date picker in yyyy-MM-dd form, for example "1990-01-01".
     */
    var birthday = ""
    var items: Array<String>? = null
    /**
     * Derived on every read as "00" plus the entry of items at position, so an entry "86" gives
     * "0086"; reading it before onCreate loads items throws on items!!.
     */
    var country: String? = null
        get() {
            return "00"+items!![position]
        }
    /**
     * Index into items chosen in the region dialog; 0 selects the first entry until the user picks
     * another.
     */
    var position = 0
    lateinit var loginView: View
    lateinit var checkView: View
    /**
     * Seconds left in the resend countdown, decremented once per timer tick on the main thread.
     */
    var seconds = 0
    /**
     * One Timer for the activity's lifetime; once cancelled in onDestroy it cannot schedule new
     * tasks.
     */
    var resendTimer = Timer()

    override fun onDestroy() {
        // Cancelling before super stops pending ticks, which would otherwise keep posting updates
        // to this activity's views.
        resendTimer.cancel()
        super.onDestroy()
    }
    var api: IWXAPI? = null

    var bottomSheetDialog: BottomSheetDialog? = null
    lateinit var picker: ImagePicker
    var pageNo = 0
    var token: String? = null
    var resendTask: TimerTask? = null
    /**
     * Gates the get-code link: false while a countdown runs, true again at zero or after a send
     * failure.
     */
    var sendable = true
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // pageNo 2 opens straight on the profile page; any other value, including the default
            // 0, starts with all three pages.
            pageNo = intent.getIntExtra("pageNo", 0)
            // Missing extra leaves token as an empty string rather than null.
            token = if (intent.hasExtra("token")) intent.getStringExtra("token") else ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // Extras must be read before the pages are built, because pageNo decides which views
            // get inflated.
            onNewIntent(intent)
        }
        setContentView(R.layout.activity_login)
        picker = ImagePickerForLogin(this)
        UiUtil.setStatusBarHeight(this,findViewById(R.id.ll_permission))
        // Must run before country is read, because the getter indexes this array.
        items = resources.getStringArray(R.array.mobile_country_list_values)
        presenter = LoginPresenter(this)
        api = WXAPIFactory.createWXAPI(this, Const.WX.appID)
        vpAdapter = ViewsPagerAdapter()
        // In this mode only infoView exists, so loginView and checkView stay uninitialised and any
        // path touching them would throw; setting currentItem to 2 on a one-page adapter is
        // clamped by ViewPager to that single page.
        if (pageNo == 2) {
            initInfoView()
            vpAdapter?.addView(infoView, "third")
        } else {
            initLoginView()
            initCheckView()
            initInfoView()
            vpAdapter?.addView(loginView, "first")
            vpAdapter?.addView(checkView, "second")
            vpAdapter?.addView(infoView, "third")
        }
        findViewById<UnscrollableViewpager>(R.id.vp_login).adapter = vpAdapter
        findViewById<UnscrollableViewpager>(R.id.vp_login).addOnPageChangeListener(this)
        findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem = pageNo
        initSheetDialog()
    }

    override fun initStatusBar() {
        StatusBarUtil.setTransparent(this)
    }

    fun initLoginView() {
        loginView = layoutInflater.inflate(R.layout.activity_login_first, null)
        val wapper = ProtocolWrapper(this, loginView.findViewById(R.id.cb_protocol2))
        val wapper2 = ProtocolWrapper2(this)
        wapper.initButtonStatus()
        loginView.findViewById<EditText>(R.id.et_tel).addTextChangedListener(PhoneTextWatcher(wapper, wapper2, this))
        loginView.findViewById<EditText>(R.id.et_code).addTextChangedListener(CodeTextWatcher(wapper))
        loginView.findViewById<ImageView>(R.id.iv_clean).setOnClickListener(this)
        loginView.findViewById<TextView>(R.id.tv_get_code).setOnClickListener(this)
        loginView.findViewById<Button>(R.id.bt_sure).setOnClickListener(this)
        loginView.findViewById<TextView>(R.id.tv_account_login).setOnClickListener(this)
        loginView.findViewById<TextView>(R.id.tv_country).setOnClickListener(this)
        loginView.findViewById<ImageView>(R.id.iv_wechat).setOnClickListener(this)
    }

    fun initCheckView() {
        checkView = layoutInflater.inflate(R.layout.activity_login_second, null)
        // Width of each code cell: the screen minus 40dp, split six ways, minus padding on both
        // sides; a 1080px screen at density 3 gives (1080 − 120) / 6 = 160, then 160 − 2 × 10 =
        // 140 with a padding of 10.
        val etWidth = (UiUtil.getScreenWidth(mContext)- UiUtil.dp2px(mContext, 40)).toInt()/6- checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).childHPadding*2
        checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).setmEtWidth(etWidth)
        checkView.findViewById<Button>(R.id.bt_resend).setOnClickListener(this)
        // Fires once all cells are filled and submits the code without a button press, with the
        // same flag routing as bt_sure; the phone number is passed twice, as the first and the
        // fourth argument.
        checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).setOnCodeFinishListener { code ->
            if (validResult == null || validResult!!.flag == null) return@setOnCodeFinishListener
            if (validResult!!.flag.equals("5011")) {
                presenter?.checkSMS(loginView.findViewById<EditText>(R.id.et_tel).text.toString(), loginView.findViewById<EditText>(R.id.et_tel).text.toString(), "3", country!!, code)
            } else if (validResult!!.flag.equals("5012")) {
                presenter?.SMSLogin(loginView.findViewById<EditText>(R.id.et_tel).text.toString(), code, country!!, loginView.findViewById<EditText>(R.id.et_tel).text.toString())
            }
        }
    }

    fun initInfoView() {
        infoView = layoutInflater.inflate(R.layout.activity_login_third, null)
        infoView.findViewById<ImageView>(R.id.iv_icon).setOnClickListener(this)
        infoView.findViewById<TextView>(R.id.tv_continue).setOnClickListener(this)
        infoView.findViewById<EditText>(R.id.et_address).setOnClickListener(this)
        // The birthday field opens its picker on focus, not on click, so focus must move off it
        // and back before the picker shows again.
        infoView.findViewById<EditText>(R.id.et_birthday).onFocusChangeListener = this
        UiUtil.setEditTextInhibitInputSpeChat(infoView.findViewById<EditText>(R.id.et_name))
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus && v != null && v.id == R.id.et_birthday) {
            // The picker is built once and reused on later focus events, so the date range below
            // is fixed at its first build.
            if (pvTime == null) {
                val startDate = Calendar.getInstance()
                val endDate = Calendar.getInstance()
                val selectedDate = Calendar.getInstance()
                // Kotlin maps this index assignment to Calendar.set(year, month, day); month 0 is
                // January, so the initial pick is 1 January 1990.
                selectedDate[1990, 0] = 1
                startDate[1950, 0] = 1
                // The range runs from 1 January 1950 to the moment the picker is built, and
                // setType shows only the year, month and day columns.
                pvTime = TimePickerBuilder(this) { date, v ->
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    birthday = format.format(date)
                    infoView.findViewById<EditText>(R.id.et_birthday).setText(birthday)
                }.setType(booleanArrayOf(true, true, true, false, false, false))
                        .setCancelText("取消")
                        .setSubmitText("确认")
                        .setTitleSize(20)
                        .setTitleText("生日")
                        .setOutSideCancelable(false)
                        .isCyclic(false)
                        .setTitleColor(Color.BLACK)
                        .setSubmitColor(Color.BLACK)
                        .setCancelColor(Color.BLACK)
                        .setTitleBgColor(Color.WHITE)
                        .setBgColor(Color.WHITE)
                        .setDate(selectedDate)
                        .setRangDate(startDate, endDate)
                        .setLabel("年", "月", "日", "时", "分", "秒")
                        .isCenterLabel(true)
                        .isDialog(false)
                        .build()
            }
            pvTime?.show()
        }
    }

    override fun onClick(v: View?) {
        // A null view, or one not listed below, matches no branch and is ignored.
        when (v?.id) {
            R.id.iv_clean  -> loginView.findViewById<EditText>(R.id.et_tel).setText("")
            R.id.iv_wechat ->{
                // Sends an authorisation request through the SDK client created in onCreate with
                // Const.WX.appID; nothing here waits for its answer.
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                api?.sendReq(req)
            }
            R.id.tv_country -> {
                // Built once. The choice is posted onto tv_country so position and the "+" label
                // change together on the UI thread; picking entry 2 shows "+" plus items[2], and
                // country then reads "00" plus the same entry.
                if (dialog == null) {
                    dialog = AlertDialog.Builder(mContext).setTitle("地区选择").setItems(R.array.mobile_country_list, DialogInterface.OnClickListener { dialog, which ->
                        loginView.findViewById<TextView>(R.id.tv_country).post {
                            position = which
                            loginView.findViewById<TextView>(R.id.tv_country).text = "+" + items!![which]
                        }
                        dialog.dismiss()
                    }).create()
                }
                dialog?.show()
            }
            R.id.tv_get_code   ->
                if (sendable) {
                    val mobile = loginView.findViewById<EditText>(R.id.et_tel).text.toString()
                    if (mobile.isEmpty()) return
                    // The check gets the country label, for example "+86", together with the
                    // number, so validation can depend on the chosen region.
                    if (SUtil.isMobileNO(loginView.findViewById<TextView>(R.id.tv_country).text.toString(), mobile)) {
                        // With the agreement box unchecked, the privacy dialog opens with isLogin
                        // false; agreeing there ticks the box and continues with validMobile.
                        if (findViewById<CheckBox>(R.id.cb_protocol).isChecked) {
                            presenter?.validMobile(loginView.findViewById<EditText>(R.id.et_tel).text.toString(), country!!)
                        } else {
                            showPrivacyDialog(this,false)
                        }
                    } else {
                        showToast("号码格式不正确!")
                    }
                }
            R.id.bt_resend     -> {
                if (request != null) {
                    // Clears any earlier captcha answer so a plain resend does not submit a stale
                    // one.
                    request!!.captcha = null
                    presenter?.sendVerifyCode(request!!)
                } else {
                    showToast("数据错误,建议您退出重试")
                }
            }
            R.id.bt_sure       -> {
                // Returns unless the button has been marked activated, so a submit before that
                // state is set does nothing.
                if (!findViewById<Button>(R.id.bt_sure).isActivated) return
                val mobile = loginView.findViewById<EditText>(R.id.et_tel).text.toString()
                if (findViewById<CheckBox>(R.id.cb_protocol).isChecked) {
                    if (SUtil.isMobileNO(loginView.findViewById<TextView>(R.id.tv_country).text.toString(), mobile)) {
                        // trim with it <= ' ' drops spaces and control characters at both ends of
                        // the typed code.
                        val code = loginView.findViewById<EditText>(R.id.et_code).text.toString().trim { it <= ' ' }
                        // No validated number means there is no flag to route the code, so
                        // submission stops with an error toast.
                        if (validResult == null || validResult!!.flag == null) {
                            showToast("验证码错误")
                            return
                        }
                        if (validResult!!.flag.equals("5011")) {
                            presenter?.checkSMS(loginView.findViewById<EditText>(R.id.et_tel).text.toString(), loginView.findViewById<EditText>(R.id.et_tel).text.toString(), "3", country!!, code)
                        } else if (validResult!!.flag.equals("5012")) {
                            presenter?.SMSLogin(loginView.findViewById<EditText>(R.id.et_tel).text.toString(), code, country!!, loginView.findViewById<EditText>(R.id.et_tel).text.toString())
                        }
                    } else {
                        showToast("号码格式不正确!")
                    }
                } else {
                    showPrivacyDialog(this,true)
                }
            }
            R.id.tv_account_login -> {
                val intent = Intent(mContext, AccountLoginActivity::class.java)
                val account = loginView.findViewById<EditText>(R.id.et_tel).text.toString()
                // The account extra is only added when the field holds text, so the next screen
                // can tell a blank field from a prefilled one.
                if (account.isNotEmpty()) {
                    intent.putExtra("account", account)
                }
                startActivity(intent)
            }
            R.id.et_address   -> {
                // Request code 2 is the one onActivityResult matches to fill in the address.
                startActivityForResult(Intent(mContext, CityPickerActivity2::class.java), 2)
            }
            R.id.iv_icon    -> {
                showSheetDialog()
            }
            R.id.tv_continue -> {
                val name = infoView.findViewById<EditText>(R.id.et_name).text.toString().trim { it <= ' ' }
                // Sex code: "1" when the man button is checked, "2" when women is checked, "3"
                // when neither is; it is parsed to Int before saving.
                val sex = if (infoView.findViewById<RadioButton>(R.id.rb_man).isChecked) "1" else if (infoView.findViewById<RadioButton>(R.id.rb_women).isChecked) "2" else "3"
                // Only the name is required; birthday, address and picture may still be empty or
                // null when saving.
                if (name.isEmpty() ) {
                    showToast("请完善信息")
                    return
                }
                // token is either the one from the launch intent or the user_ticket set by
                // onRegistSuccess or onLoginSuccess.
                presenter?.let { presenter?.saveUserInfo(token, name, Integer.parseInt(sex), userpic,address, birthday) }
            }
        }
    }

    private fun showPrivacyDialog(context: BaseActivity,isLogin: Boolean) {
        var text: CharSequence = "为了更好地保障您的合法权益，请您阅读并同意《用户协议》 和《隐私保护政策》 内的所有条款。"
        // The span ends add each title's length: 《用户协议》 is 6 characters and 《隐私保护政策》 is 8, so each
        // link covers its bracketed title exactly.
        var index_1 = text.indexOf("《用户协议》")
        var index_2 = text.indexOf("《隐私保护政策》")
        val spannableString = SpannableString(text)
//设置点击事件
        spannableString.setSpan(WebClickSpan("#0085FE", Const.URL.AGREEMENT_REGISTER), index_1, index_1 + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(WebClickSpan("#0085FE", Const.URL.AGREEMENT_PRIVACY), index_2, index_2 + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val list = arrayListOf<String>("不同意","同意")
        val builder = DialogFrag4Notice.newInstance("服务协议及隐私保护", spannableString,list,false,R.layout.dialog_new_tips,3)
        // The choice is handled in a click proxy: the negative button only closes the dialog,
        // while the positive one also resumes the action that opened it.
        builder.setClick(ClickProxy { v ->
        when(v.id){
        R.id.negative -> builder.dismiss()
        R.id.positive -> {
            // Agreeing ticks the box first, so the action resumed below, and any later one, passes
            // the agreement check.
            findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
            // isLogin false resumes the get-code path; true repeats bt_sure's flag routing with
            // the current code field.
            if (!isLogin) {
                presenter?.validMobile(loginView!!.findViewById<EditText>(R.id.et_tel).text.toString(), country!!)
            } else {
                val code = loginView!!.findViewById<EditText>(R.id.et_code).getText().toString().trim({ it <= ' ' })
                if (validResult == null || validResult!!.flag == null) {
                    showToast("验证码错误")
                } else if (validResult!!.flag.equals("5011")) {
                    presenter?.checkSMS(loginView!!.findViewById<EditText>(R.id.et_tel).text.toString(), loginView!!.findViewById<EditText>(R.id.et_tel).text.toString(), "3", country!!, code)
                } else if (validResult!!.flag.equals("5012")) {
                    presenter?.SMSLogin(loginView!!.findViewById<EditText>(R.id.et_tel).text.toString(), code, country!!, loginView!!.findViewById<EditText>(R.id.et_tel).text.toString())
                }
            }
            builder.dismiss()
        }
        }
        })
        builder.show(context.supportFragmentManager, "privacy")
    }


    /**
     * Stores the result, then builds a fresh request: flag 5011 gives sms_type "2", 5012 gives
     * "7", and any other flag leaves sms_type unset. It then adds the country and a timestamp and
     * asks for the code.
     */
    override fun onValidMobileSuccess(data: ValidMobileData) {
        validResult = data
        if (data == null) {
            showToast("发送失败,请联系客服")
            return
        }
        request = VerifyCodeRequest()
        request!!.mobile = loginView.findViewById<EditText>(R.id.et_tel).text.toString()
        if (validResult == null) {
            showToast("数据错误")
            return
        }
        if (validResult!!.flag.equals("5011")) {
            request!!.sms_type = "2"
        } else if (validResult!!.flag.equals("5012")) {
            request!!.sms_type = "7"
        }
        request!!.country = country
        // Timestamp as epoch milliseconds in decimal text.
        request!!.time = System.currentTimeMillis().toString()
        if (request != null) {
            presenter?.sendVerifyCode(request!!)
        } else {
            showToast("数据错误,建议您退出重试")
        }
    }

    /**
     * The server error code is read from the cause's message. "5118" or "5101" opens the captcha
     * dialog and re-enables sending; any other 4-character code changes nothing; codes of other
     * lengths only re-enable sending. A null cause or an empty message is ignored.
     */
    override fun onSendVerigyCodeFaild(e: Throwable) {
        if (e.cause!=null){
            val code = e.cause!!.message
            LogUtils.e("TAG==============$code")
            if (!TextUtils.isEmpty(code)) {
                when(code!!.length){
                4->
                   when (code) {
                        "5118", "5101" -> {
                            showCaptchaDialog()
                            loginView.findViewById<TextView>(R.id.tv_get_code).text = "重新发送"
                            sendable = true
                        }
                    }
                else->{
                    loginView.findViewById<TextView>(R.id.tv_get_code).text = "重新发送"
                    sendable = true
                    }
                    }
                }

        }
    }

    /**
     * Clears the code cells, sets seconds to 60 and disables resend, then restarts the countdown.
     * The old task is cancelled first so two countdowns never tick at once.
     */
    override fun onSendVerigyCodeSuccess(result: BR<Objects>) {
        checkView.post {
            checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).clean()
            seconds = 60
            checkView.findViewById<Button>(R.id.bt_resend).isEnabled = false
        }
        if (resendTask != null) {
            resendTask!!.cancel()
        }
        resendTask = object : TimerTask() {
            override fun run() {
                // The timer runs on its own thread, so each tick posts to the UI thread, and
                // seconds and the views are only touched there. The first tick runs at once and
                // shows 59; the sixtieth reaches 0.
                loginView.findViewById<TextView>(R.id.tv_get_code).post {
                    seconds--
                    if (seconds == 0) {
                        sendable = true
                        loginView.findViewById<TextView>(R.id.tv_get_code).text = "重新发送"
                        checkView.findViewById<Button>(R.id.bt_resend).text = "重新发送"
                        checkView.findViewById<Button>(R.id.bt_resend).isEnabled = true
                        // Here cancel() resolves to the enclosing TimerTask, so only this task
                        // stops; the shared Timer stays usable for the next send.
                        cancel()
                    } else {
                        sendable = false
                        loginView.findViewById<TextView>(R.id.tv_get_code).text = "重新发送($seconds s)"
                        checkView.findViewById<Button>(R.id.bt_resend).text = "重新发送($seconds s)"
                    }
                }
            }
        }
        // Delay 0 and period 1000 ms: the first tick fires immediately, then one per second.
        resendTimer.schedule(resendTask!!, 0, 1000)
    }

    /**
     * An empty answer keeps the dialog's flow at a toast. Otherwise the answer and the image's
     * captcha_key are attached to the stored request and the code is sent again.
     */
    private fun showCaptchaDialog() {
        val dialog = CaptchaDialog()
        dialog.setPositive(DialogInterface.OnClickListener { di, which ->
            val result = dialog.et_result.text.toString()
            if (result.isEmpty()) {
                showToast("请输入正确的验证码!")
                return@OnClickListener
            }
            if (request != null) {
                request!!.captcha = result
                request!!.captcha_key = dialog.iv_code.captcha_key
                presenter?.sendVerifyCode(request!!)
            } else {
                showToast("数据错误,建议您退出重试")
            }
        })
        dialog.show(fragmentManager, "captcha")
    }

    /**
     * Keeps the returned ticket as token for saveUserInfo, then clears the code cells and moves to
     * the profile page on the UI thread.
     */
    override fun onRegistSuccess(data: UserInfo?) {
        try {
            token = data?.user_ticket
            showToast("注册成功!来完一下善信息吧!")
            checkView.post {
                checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).clean()
                findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem = 2
            }
        } catch (e: Exception) {
            showToast(e.message!!)
        }
    }

    /**
     * Routing: an empty name goes to the profile page without saving the token; class_id 0 saves
     * the token and opens profession selection; any other class_id saves it and opens the main
     * screen. Result extras are added there only when result_id is above 0. A null data does
     * nothing.
     */
    override fun onLoginSuccess(data: UserInfo?) {
        if (data != null) {
            if (TextUtils.isEmpty(data.name)) { //跳转到完善信息界面
                findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem = 2
                token = data.user_ticket
                checkView.post { checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).clean() }
            } else if (data.class_id == 0) {
                App.saveToken(data.user_ticket)
                startActivity(Intent(mContext, ProfessionTypeSelectActivity::class.java))
                finish()
            } else {
                App.saveToken(data.user_ticket)
                val intent = Intent(mContext, MainActivityV2::class.java).putExtra("class_id", data.class_id).putExtra("count", data.ihma_count).putExtra("class_name", data.class_name)
                if (data.result_id > 0) {
                    intent.putExtra("result_id", data.result_id) //测评id
                    intent.putExtra("is_mock", data.is_mock) //是否是模拟考试
                    intent.putExtra("cert_id", data.cert_id)
                }
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onLoginFaild(e: Throwable?) {
        // Clearing the cells lets the user type a new code, which fires the finish listener again.
        checkView.findViewById<VerificationCodeView>(R.id.verificationcodeview).clean()
    }

    /**
     * When launched on the profile page alone, back leaves at once; otherwise back from page 1 or
     * 2 returns to page 0, and back from page 0 leaves.
     */
    override fun onBackPressed() {
        if (pageNo == 2) {
            super.onBackPressed()
        } else if (findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem == 1 || findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem == 2) {
            findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem = 0
        } else {
            super.onBackPressed()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    /**
     * Every time page 1 is selected, a new request is built and a code is sent; a null validResult
     * stops with a toast before any request goes out.
     */
    override fun onPageSelected(pageIndex: Int) {
        if (pageIndex == 1) {
            request = VerifyCodeRequest()
            request!!.mobile = loginView!!.findViewById<EditText>(R.id.et_tel).text.toString()
            if (validResult == null) {
                showToast("数据错误")
                return
            }
            if (validResult!!.flag.equals("5011")) {
                request!!.sms_type = "2"
            } else if (validResult!!.flag.equals("5012")) {
                request!!.sms_type = "7"
            }
            request!!.country = country
            request!!.time = System.currentTimeMillis().toString()
            if (request != null) {
                presenter?.sendVerifyCode(request!!)
                // The resend button stays disabled with a sending label until
                // onSendVerigyCodeSuccess starts the countdown; a failure does not re-enable it
                // here.
                checkView.findViewById<Button>(R.id.bt_resend).post {
                    checkView.findViewById<Button>(R.id.bt_resend).text = "短信发送中..."
                    checkView.findViewById<Button>(R.id.bt_resend).isEnabled = false
                }
            } else {
                showToast("数据错误,建议您退出重试")
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
    /**
     * The token parameter, not the field, is saved, because it shadows the field of the same name.
     */
    override fun onSaveUserInfoSuccess(data: UserInfo?, token: String?) {
        showToast("保存成功")
        App.saveToken(token)
        startActivity(Intent(mContext, ProfessionTypeSelectActivity::class.java))
        finish()
    }

    override fun onUpdataFileSuccess(data: ArrayList<String>) {
        // Uses only the first uploaded URL and shows it as a circle, falling back to
        // default_portrait if loading fails; an empty list leaves the old picture.
        if (data.size>0&&data[0].isNotEmpty()) {
            LogUtils.e("TAG==============" + data[0])
            userpic = data[0]
            Glide.with(this).load(userpic).apply(RequestOptions().circleCrop().error(R.drawable.default_portrait)).into(infoView.findViewById(R.id.iv_icon))
        }
        if (data.size > 0) {
            userpic = data[0]
            Glide.with(this).load(userpic).apply(RequestOptions().circleCrop()).into(infoView.findViewById(R.id.iv_icon))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the picker first, whatever its request code, so camera and
        // gallery results reach it before the address check.
        picker.handleResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.e("yuanasyuiTTYAG==========$requestCode")
            when (requestCode) {
                2 -> if (data != null) {
                    address =
                            data.getStringExtra("result")!!.split("_")
                    infoView.findViewById<EditText>(R.id.et_address)
                            .setText(data.getStringExtra("address"))
                }
            }
        }
    }


    override fun onStop() {
        super.onStop()
        // Pausing on stop means image loads for the profile picture wait until requests are
        // resumed.
        Glide.with(this).pauseRequests()
    }
    private fun initSheetDialog() {
        // Built once from onCreate; showSheetDialog sets the row listeners again on each show, and
        // each setOnClickListener call replaces the previous listener.
        bottomSheetDialog = BottomSheetDialog(this)
        val dialogView = View.inflate(this, R.layout.select_photo_dialog_bottom_sheet, null)
        bottomSheetDialog?.setContentView(dialogView)
    }

    private fun showSheetDialog() {
        bottomSheetDialog?.apply {
            findViewById<LinearLayout>(R.id.rl_bottom_layout)?.apply {
                findViewById<LinearLayout>(R.id.ll_take)?.setOnClickListener {
                    takePhoto()
                    bottomSheetDialog?.dismiss()
                }
                findViewById<TextView>(R.id.tv_select)?.setOnClickListener {
                    // Picks from storage only after every file permission is granted; the sheet
                    // closes right away, without waiting for the permission answer.
                    PermissionUtils.proxyRequestFilePermission(this@LoginActivity,
                            object : PermissionResultCallBack {
                                override fun onPermissionAllGranted() {
                                    picker.pickImage(true)
                                }
                            }, RxPermissions(this@LoginActivity))
                    bottomSheetDialog?.dismiss()
                }
                findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                    bottomSheetDialog?.dismiss()
                }
            }
        }
        bottomSheetDialog?.show()
    }
    private fun takePhoto() {
        // The camera opens only from onPermissionAllGranted, so a refused permission leaves the
        // sheet closed and nothing is taken.
        PermissionUtils.proxyRequestTakePicturePermissions(this, object : PermissionResultCallBack {
            override fun onPermissionAllGranted() {
                picker.takePicture(true)
            }
        }, RxPermissions(this), false, true)
    }

    /**
     * An empty handler: a failed number check gives the user no feedback, and validResult keeps
     * its earlier value.
     */
    override fun onValidMobilefaild(message: String) {}

}
