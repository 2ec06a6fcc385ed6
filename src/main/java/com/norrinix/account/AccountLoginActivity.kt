/*
 * Shows an account-and-password login screen and sends the user to the next screen based on the
 * server's reply. onCreate loads the stored visitor state and wires every listener. Text watchers
 * keep the clear icons and the activated state of bt_login in step with the two input fields. A
 * touch listener on bt_login either sends the login request or first opens showPrivacyDialog.
 * Agreeing in that dialog sends the same request, and the reply is routed the same way, to
 * LoginActivity, ProfessionTypeSelectActivity or MainActivityV2, depending on the returned user
 * data.
 */
package com.norrinix.account

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jaeger.library.StatusBarUtil
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.ForgetPassActivity
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.ProfessionTypeSelectActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.UserInfo
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.WebClickSpan

class AccountLoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before any listener is registered, so onClick can use it without a
     * check.
     */
    lateinit var cache: SharedPreferences
    /**
     * Class id stored for visitor mode; 0 means none is stored and decides which screen the
     * visitor button opens.
     */
    var class_id = 0
    /**
     * Read from the launching intent; when true, the visitor entry is hidden, because the user is
     * presumably already browsing as a visitor.
     */
    var isVisiter = false
    /**
     * One watcher instance is added to both the account and the password fields, so editing either
     * one re-evaluates the button state.
     */
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Safe call because the wrapper is only assigned partway through onCreate; any text
            // change before that does nothing.
            procotolWapper?.initButtonStatus()
        }
    }
    var procotolWapper: ProcotolWapper? = null
    /**
     * Handles the clear icons, the phone-login link and the visitor entry; bt_login and
     * tv_retrieve use their own listeners set in onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Clearing the field also fires its text watchers, which hide this icon again and
            // deactivate bt_login.
            R.id.iv_clean_account -> findViewById<EditText>(R.id.et_account).setText("")
            R.id.iv_clean_pass -> findViewById<EditText>(R.id.et_password).setText("")
            // Opens LoginActivity on top of this screen without finishing it, so Back returns
            // here.
            R.id.tv_tel_login -> {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_visiter -> {
                //访客模式
                if (class_id == 0) {
                    // Overwrites the saved token and then marks the visitor flag in preferences
                    // before choosing a profession type.
                    App.saveToken("")
                    cache.edit().putBoolean(Const.SP.IS_VISITER, true).apply()
                    // This activity stays open here, unlike the stored-class branch, which
                    // finishes it.
                    startActivity(
                        Intent(mContext, ProfessionTypeSelectActivity::class.java)
                    )
                } else {
                    // With a stored class, the visitor goes straight to the main screen with that
                    // class and a count of 0.
                    startActivity(
                        Intent(mContext, MainActivityV2::class.java)
                            .putExtra("class_id", class_id)
                            .putExtra("count", 0)
                    )
                    finish()
                }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_login)
        cache = getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        // Defaults to 0 when nothing has been saved, which sends a visitor to profession
        // selection.
        class_id = cache.getInt(Const.SP.VISITER_CLASS_ID, 0)
        isVisiter = intent.getBooleanExtra("isVisiter", false)
        if (isVisiter) findViewById<TextView>(R.id.tv_visiter).visibility =
            View.INVISIBLE else findViewById<TextView>(R.id.tv_visiter).visibility = View.VISIBLE
        // initButtonStatus only checks whether both fields are non-empty; the checkbox passed to
        // the wrapper is cb_protocol2, while the login path checks cb_protocol.
        procotolWapper = object : ProcotolWapper(findViewById(R.id.cb_protocol2)) {
            override fun initButtonStatus() {
                findViewById<Button>(R.id.bt_login).isActivated =
                    !TextUtils.isEmpty(findViewById<EditText>(R.id.et_account).text.toString()) &&
                            !TextUtils.isEmpty(findViewById<EditText>(R.id.et_password).text.toString())
            }
        }
        // A passed-in account pre-fills the field and moves focus to the password field, so only
        // the password has to be typed.
        val username = intent?.getStringExtra("account")
        if (username != null) {
            if (username.isNotEmpty()) {
                findViewById<EditText>(R.id.et_account).setText(username)
                findViewById<EditText>(R.id.et_password).requestFocus()
                // Shown explicitly because setText runs before the icon watcher is attached below,
                // so that watcher does not fire for this text.
                findViewById<ImageView>(R.id.iv_clean_account).visibility = View.VISIBLE
            }
        }


        // Unchecked restores TYPE_CLASS_TEXT with the password variation. Checked uses
        // TYPE_CLASS_TEXT with the visible-password variation.
        findViewById<CheckBox>(R.id.cb_show).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            } else {
                findViewById<EditText>(R.id.et_password).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
        }

        // Registered only after procotolWapper is assigned, so each change recalculates the button
        // state.
        findViewById<EditText>(R.id.et_account).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_password).addTextChangedListener(textWatcher)
        findViewById<TextView>(R.id.tv_tel_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clean_account).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clean_pass).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visiter).setOnClickListener(this)
        // Second watcher on the account field; it shows the clear icon only while the field has
        // text.
        findViewById<EditText>(R.id.et_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) findViewById<ImageView>(R.id.iv_clean_account).visibility =
                    View.VISIBLE else findViewById<ImageView>(R.id.iv_clean_account).visibility = View.GONE
            }
        })
        // Same as the account watcher, but for the password's clear icon.
        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) findViewById<ImageView>(R.id.iv_clean_pass).visibility =
                    View.VISIBLE else findViewById<ImageView>(R.id.iv_clean_pass).visibility = View.GONE
            }

        })

        // The login runs from a touch listener instead of a click listener. It acts only on
        // ACTION_UP and returns true for every event, so the button's own click handling never
        // receives the touch.
        findViewById<Button>(R.id.bt_login).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!=null&&event.action == MotionEvent.ACTION_UP){
                    // Both values are trimmed, so input made only of spaces counts as empty and is
                    // also trimmed before being sent.
                    val account = findViewById<EditText>(R.id.et_account).text.toString().trim()
                    val pass = findViewById<EditText>(R.id.et_password).text.toString().trim()
                    // A toast asks the user to fill in both username and password; no request is
                    // sent.
                    if (account.length == 0 || pass.length == 0) {
                        showToast("请正确填写用户名和密码")
                    }else{
                        val cb=findViewById<CheckBox>(R.id.cb_protocol)
                        // If the agreement checkbox is unchecked, the dialog takes over, and its
                        // positive button sends the request itself.
                        if (!cb.isChecked){
                            showPrivacyDialog(this@AccountLoginActivity)

                        }else {
                            // Deactivated while the request runs and reactivated in onCompleted or
                            // onError.
                            findViewById<Button>(R.id.bt_login).isActivated = false
                            // Request body: the trimmed credentials, fixed type "1" and
                            // device_type "4", and the device registration id from App.
                            val map = HashMap<String, String>()
                            map["username"] = account
                            map["password"] = pass
                            map["type"] = "1"
                            map["device"] = App.registration_id
                            map["device_type"] = "4"
                            LogUtils.e("App============" + App.registration_id)
                            // applySchedulers is applied before subscribing; the subscriber
                            // callbacks below touch views and dialogs.
                            Net.getInstance().apiService.accountLogin(map)
                                .compose(RxUtil.applySchedulers())
                                .subscribe(object :
                                    NESubscriber<BR<UserInfo>>(this@AccountLoginActivity) {
                                    override fun onStart() {
                                        LogUtils.e("TAG=========start")
                                        super.onStart()
                                        // Shows the progress dialog when the subscription starts;
                                        // it is dismissed in both onCompleted and onError.
                                        showProgressDialog("正在登录", true)
                                    }

                                    override fun onCompleted() {
                                        LogUtils.e("11TAG=========completed")
                                        super.onCompleted()
                                        dismissProgressDialog()
                                        findViewById<Button>(R.id.bt_login).isActivated = true
                                    }

                                    override fun onError(e: Throwable?) {
                                        LogUtils.e("11TAG=========error")
                                        super.onError(e)
                                        findViewById<Button>(R.id.bt_login).isActivated = true
                                        dismissProgressDialog()

                                    }

                                    // The routing below runs only when the reply has non-null
                                    // data; otherwise nothing happens and the screen stays.
                                    override fun onSuccess(t: BR<UserInfo>?) {
                                        LogUtils.e("TAG=========success")
                                        if (t?.data != null) {
                                            // An account with no name goes to LoginActivity with
                                            // pageNo 2 and the returned ticket, and this method
                                            // returns before any token is saved.
                                            if (TextUtils.isEmpty(t.data?.name)) {
                                                val intent =
                                                    Intent(mContext, LoginActivity::class.java)
                                                        .putExtra("pageNo", 2)
                                                startActivity(
                                                    intent.putExtra(
                                                        "token",
                                                        t.data!!.user_ticket
                                                    )
                                                )
                                                finish()
                                                return
                                            }
                                            // class_id 0 means no class is set yet, so the user
                                            // picks a profession type. Any other value opens the
                                            // main screen with that class.
                                            if (t.data?.class_id == 0) {
                                                App.saveToken(t.data?.user_ticket)
                                                startActivity(
                                                    Intent(
                                                        mContext,
                                                        ProfessionTypeSelectActivity::class.java
                                                    )
                                                )
                                                finish()
                                            } else {
                                                App.saveToken(t.data?.user_ticket)
                                                val intent = Intent(mContext, MainActivityV2::class.java).putExtra(
                                                    "class_id", t.data?.class_id
                                                ).putExtra("count",t.data?.ihma_count)
                                                    .putExtra("class_name", t.data?.class_name)
                                                // The result fields are added only when result_id is
                                                // positive. For example, result_id 5 adds result_id,
                                                // is_mock and cert_id, while 0 adds none of them.
                                                if (t?.data?.result_id!! > 0) {
                                                    intent.putExtra("result_id", t?.data?.result_id!!)
                                                    intent.putExtra("is_mock", t?.data?.is_mock)
                                                    intent.putExtra("cert_id",t?.data?.cert_id!!)

                                                }
                                                startActivity(intent)
                                                finish()
                                            }
                                        }
                                    }
                                })
                        }
                    }
                }
                // Returned for every action, including ACTION_DOWN, so the button keeps receiving
                // the gesture up to ACTION_UP.
                return true
            }

        })


        // Opens ForgetPassActivity with a title and Const.URL.FORGET_PASSWORD_URL as extras.
        findViewById<TextView>(R.id.tv_retrieve).setOnClickListener {
            startActivity(
                Intent(mContext, ForgetPassActivity::class.java)
                    .putExtra("title", "忘记密码")
                    .putExtra("url", Const.URL.FORGET_PASSWORD_URL)
            )
        }
    }

    override fun initStatusBar() {
        // Makes the status bar translucent through the StatusBarUtil library.
        StatusBarUtil.setTranslucent(this)
    }

    /**
     * Builds a notice dialog whose text has two tappable agreement links. Its positive button
     * ticks cb_protocol and sends the login request without returning to the touch listener.
     */
    private fun showPrivacyDialog(context: BaseActivity){
        val privacyStart = "为了更好地保障您的合法权益，请您阅读并同意《用户协议》 和《隐私保护政策》 内的所有条款。"
        // Span positions are found with indexOf on the same text. 《用户协议》 starts at index 21 and
        // spans 6 characters (21 to 27), and 《隐私保护政策》 starts at 29 and spans 8 (29 to 37).
        val privacyStart1 = privacyStart.indexOf("《用户协议》")
        val privacyStart2= privacyStart.indexOf("《隐私保护政策》")
        val tempews = SpannableString(privacyStart);
        // Each WebClickSpan gets the same colour and its own agreement URL; the end offset is
        // exclusive, so each span covers exactly the bracketed title.
        tempews.setSpan(WebClickSpan("#0085FE", Const.URL.AGREEMENT_REGISTER),
            privacyStart1,
            privacyStart1 + "《用户协议》".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tempews.setSpan(WebClickSpan("#0085FE", Const.URL.AGREEMENT_PRIVACY),
            privacyStart2,
            privacyStart2 + "《隐私保护政策》".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The order matters: the first entry labels the left button and the second the right
        // button.
        val btnText = java.util.ArrayList<String>()
        btnText.add("不同意") //左侧判定
        btnText.add("同意") //右侧判定
        var dialog = DialogFrag4Notice.newInstance(
            "服务协议及隐私保护", tempews, btnText, false,
            R.layout.dialog_new_tips, 3
        )


        // One ClickProxy handles both buttons by view id; any other id does nothing.
        dialog.setClick(ClickProxy {
            when(it.id){
                R.id.positive->{
                    // Ticking the box here means later taps on bt_login skip this dialog.
                    findViewById<CheckBox>(R.id.cb_protocol).isChecked=true
                    findViewById<Button>(R.id.bt_login).isActivated = false
                    // The fields are read again at this point; empty values are not checked on
                    // this path, so they are sent as they are.
                    val account = findViewById<EditText>(R.id.et_account).text.toString().trim()
                    val pass = findViewById<EditText>(R.id.et_password).text.toString().trim()
                    val map = HashMap<String, String>()
                    map["username"] = account
                    map["password"] = pass
                    map["type"] = "1"
                    map["device"] = App.registration_id
                    map["device_type"] = "4"
                    LogUtils.e("App============" + App.registration_id)
                    // Same request and reply routing as the touch listener, with the same progress
                    // dialog and button-state handling.
                    Net.getInstance().apiService.accountLogin(map)
                        .compose(RxUtil.applySchedulers())
                        .subscribe(object :
                            NESubscriber<BR<UserInfo>>(this@AccountLoginActivity) {
                            override fun onStart() {
                                LogUtils.e("TAG=========start")
                                super.onStart()
                                showProgressDialog("正在登录", true)
                            }

                            override fun onCompleted() {
                                LogUtils.e("11TAG=========completed")
                                super.onCompleted()
                                dismissProgressDialog()
                                findViewById<Button>(R.id.bt_login).isActivated = true
                            }

                            override fun onError(e: Throwable?) {
                                LogUtils.e("11TAG=========error")
                                super.onError(e)
                                findViewById<Button>(R.id.bt_login).isActivated = true
                                dismissProgressDialog()

                            }

                            override fun onSuccess(t: BR<UserInfo>?) {
                                LogUtils.e("TAG=========success")
                                if (t?.data != null) {
                                    if (TextUtils.isEmpty(t.data?.name)) {
                                        val intent =
                                            Intent(mContext, LoginActivity::class.java)
                                                .putExtra("pageNo", 2)
                                        startActivity(
                                            intent.putExtra(
                                                "token",
                                                t.data!!.user_ticket
                                            )
                                        )
                                        finish()
                                        return
                                    }
                                    if (t.data?.class_id == 0) {
                                        App.saveToken(t.data?.user_ticket)
                                        startActivity(
                                            Intent(
                                                mContext,
                                                ProfessionTypeSelectActivity::class.java
                                            )
                                        )
                                        finish()
                                    } else {
                                        App.saveToken(t.data?.user_ticket)
                                        val intent = Intent(mContext, MainActivityV2::class.java).putExtra(
                                            "class_id", t.data?.class_id
                                        ).putExtra("count",t.data?.ihma_count)
                                            .putExtra("class_name", t.data?.class_name)
                                        // As in the touch path, the extra result fields are
                                        // attached only when result_id is greater than 0.
                                        if (t?.data?.result_id!! > 0) {
                                            intent.putExtra("result_id", t?.data?.result_id!!)
                                            intent.putExtra("is_mock", t?.data?.is_mock)
                                            intent.putExtra("cert_id",t?.data?.cert_id!!)

                                        }
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                            }
                        })
                    // Dismissed right after subscribing, so the progress dialog takes its place
                    // while the request runs.
                    dialog.dismiss()
                }
                R.id.negative->{
                    dialog.dismiss()
                }
            }
        })
        // Shown through the caller's fragment manager under the tag "privacy".
        dialog.show(context.supportFragmentManager, "privacy")
    }
}
