/*
 * Edits a single profile field on one screen, set up from Intent extras that onCreate reads into
 * the fields below. setToolbar then shows the widgets for the chosen type: plain text, gender
 * radio buttons, a phone number with area code and SMS code, or a password pair. The toolbar's
 * confirm text drives onClick. When for_result is set, the checked value goes back to the caller
 * through setResult under "result". Otherwise the value is sent to the server through Net, and the
 * screen finishes on success. Phone verification shares state between the area dialog (position),
 * the send-code request and a Timer that counts getCodeSecond down, and onDestroy cancels that
 * timer.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.Log
import android.view.View

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.bean.VerifyCodeRequest

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil

import kotlinx.android.synthetic.main.activity_user_info_entry_setting.*

import java.io.Serializable
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements View.OnClickListener, so one onClick method branches on the view id for every
 * clickable view registered in onCreate and setToolbar, including the confirm text.
 */
class UserInfoEntrySettingActivity : BaseBarActivity(), View.OnClickListener {

    /**
     * When true, the entered value goes back to the caller instead of being saved to the server by
     * this screen, except in the strict phone case, which does both.
     */
    var for_result = false//是否返回结果
    /**
     * Only matters for the TEL type: it shows the phone, image captcha and SMS code fields, and
     * hides the confirm button until a code has been sent.
     */
    var strict = false//是否开启校验
    /**
     * For TEL without strict, edits a phone number with an area prefix; content is expected as
     * "<00 plus area> <number>", e.g. "0086 12345678".
     */
    var multi = false
    /**
     * Compared against the Const.ORDER constants in setToolbar and onClick; 1 is used when the
     * extra is absent.
     */
    var type = 1
    /**
     * Zero or less means no LengthFilter is installed.
     */
    var max_length = 0
    /**
     * Zero keeps the layout's input type, 192 selects the letters-only key listener, and any other
     * value is applied directly as et_content.inputType.
     */
    var input_type = 0
    /**
     * Set in onCreate from the "content" extra, or to "" when it is absent; setToolbar reads it,
     * so it must run after that assignment.
     */
    lateinit var content: String
    var title_str: String? = ""
    var hint = ""
    /**
     * When true, the current-password field is shown and updatePassword is sent type "1";
     * otherwise it is sent "2".
     */
    var havepwd = false
    /**
     * Values from mobile_country_list_values, while the area dialog lists mobile_country_list; the
     * same index picks from both, so the two arrays must share order and length.
     */
    var items: Array<String>? = null
    /**
     * Index into items of the chosen area; it stays 0 until the dialog is used, so requests use
     * the first entry by default.
     */
    var position = 0//地区下标
    /**
     * Built on the first tap on the area and reused for later taps.
     */
    var dialog: AlertDialog? = null
    /**
     * A new Timer replaces this one on each successful code send; it is cancelled when the
     * countdown reaches zero and in onDestroy.
     */
    var timer: Timer? = null
    /**
     * Seconds left before sending is allowed again; reset to 60 on each successful send and
     * lowered once per second on the timer thread.
     */
    var getCodeSecond = 60


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_entry_setting)
        items = resources.getStringArray(R.array.mobile_country_list_values)
        if (intent != null) {
            for_result = intent.getBooleanExtra("for_result", false)
            strict = intent.getBooleanExtra("strict", false)
            multi = intent.getBooleanExtra("multi", false)
            max_length = intent.getIntExtra("max_length", 0)
            input_type = intent.getIntExtra("input_type", 0)
            type = intent.getIntExtra("type", 1)
            havepwd = intent.getBooleanExtra("havepwd", false)
            content = if (intent.hasExtra("content")) {
                intent.getStringExtra("content")!!
            } else {
                ""
            }
            Log.d("content", content)
            if (intent.hasExtra("title")) {
                title_str = intent.getStringExtra("title")
            }
            if (intent.hasExtra("hint")) {
                hint = intent.getStringExtra("hint")!!
            }
        }
        if (input_type != 0) {
            if (input_type == 192) {
                // Accepts only ASCII letters and reports TYPE_CLASS_TEXT, so the keyboard still
                // shows a text layout.
                val regular = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                et_content.keyListener = object : DigitsKeyListener() {
                    override fun getAcceptedChars(): CharArray {
                        return regular.toCharArray()

                    }

                    override fun getInputType(): Int {
                        return InputType.TYPE_CLASS_TEXT
                    }

                }
            } else {
                et_content.inputType = input_type
            }
        }
        // Puts the cursor after the prefilled text, e.g. content "abc" gives selection 3.
        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content)
            et_content.setSelection(content.length)
        }
        bt_clean.setOnClickListener(this)
        bt_clean_present.setOnClickListener(this)
        // Each clear button follows its field: visible while the field holds text, gone when it is
        // empty.
        et_present.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    bt_clean_present.visibility = View.VISIBLE
                } else {
                    bt_clean_present.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Registered after the setText above, so that first text does not change bt_clean; the
        // setText calls in setToolbar do trigger it.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    bt_clean.visibility = View.VISIBLE
                } else {
                    bt_clean.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })
        // The overridden setToolbar reads title_str, hint, max_length, type and content, so it
        // must be called after the intent is parsed.
        setToolbar(findViewById(R.id.toolbar))
        tv_area.setOnClickListener(this)
    }

    /**
     * Besides installing the bar, configures the field widgets for each type; the confirm text
     * "确定" uses this activity as its click listener.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setRightText("确定", this)
        setTitle(title_str)
        // The text field container is shown only when a hint is given; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(hint)) {
            fl_et.visibility = View.VISIBLE
            et_content.hint = hint
        }
        // E.g. max_length 20 caps et_content at 20 characters.
        if (max_length > 0) {
            et_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(max_length))
        }

        if (type == Const.ORDER.NAME) {
            UiUtil.setEditTextInhibitInputSpeChat(et_content)
            if (!content.isNullOrEmpty()) {
                et_content.setText(content)
            }
        } else if (type == Const.ORDER.SIGN) {
            if (!content.isNullOrEmpty()) {
                et_content.setText(content)
            }
        } else if (type == Const.ORDER.SEX) {
            rg.visibility = View.VISIBLE
            // Only "2" checks rb_women; any other content, including "", checks rb_man.
            if (content == "2") {
                rb_women.isChecked = true
            } else {
                rb_man.isChecked = true
            }
        } else if (type == Const.ORDER.TEL) {
            // Swaps the plain field for the phone, captcha image and SMS fields, and hides the
            // confirm text until the send-code call succeeds and shows it again.
            if (strict) {
                fl_et.visibility = View.GONE
                fl_phone.visibility = View.VISIBLE
                et_phone.hint = "请输入手机号"
                if (content != null) {
                    et_phone.setText(content)
                }
                fl_yzm.visibility = View.VISIBLE
                fl_dx.visibility = View.VISIBLE
                getTv_right()?.visibility = View.INVISIBLE
                tv_send.setOnClickListener(this)
                iv_code.setOnClickListener(this)
                iv_code.initImage()
            } else if (multi) {
                fl_et.visibility = View.GONE
                fl_phone.visibility = View.VISIBLE
                et_phone.hint = "请输入手机号"
                if (content != null) {
                    // Example: "0086 12345678" splits into "0086" and "12345678"; substring(2)
                    // drops the first two characters, so tv_area shows "+86".
                    if (content.contains(" ")) {
                        val content_phone = content.split(" ")
                        if (!TextUtils.isEmpty(content_phone[0])) {
                            tv_area.text = "+" + content_phone[0].substring(2)//+86
                        }
                        et_phone.setText(content_phone[1])
                    } else {
                        et_phone.setText(content)
                    }
                }


            } else {
                // Switches to numeric input only when there is existing content; an empty field
                // keeps the earlier input type.
                if (content.isNotEmpty()) {
                    et_content.inputType = InputType.TYPE_CLASS_NUMBER
                    et_content.setText(content)
                }
            }
        } else if (type == Const.ORDER.PASSWORD) {
            if (havepwd) {
                et_present.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                fl_present.visibility = View.VISIBLE
                et_present.hint = "当前密码"
            }
            et_content.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT

        }
    }

    /**
     * Branches on the view id; a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_clean -> {
                et_content.setText("")
            }
            R.id.tv_right -> {
                // Result mode checks the value and hands it back; only the strict phone case
                // contacts the server first.
                if (for_result) {
                    val phone = et_phone.text.toString().trim()
                    if (type == Const.ORDER.TEL) {//电话
                        if (strict) {//验证码
                            // isMobileNO gets both the area text and the number, so whether a
                            // number passes depends on the selected area.
                            if (SUtil.isMobileNO(tv_area.text.toString().trim(), phone)) {
                                val map = hashMapOf<String, String>()
                                map["country"] = "00" + this.items?.get(this.position)
                                map["mobile"] = et_phone.text.toString().trim()
                                map["code"] = et_sms.text.toString().trim()
                                // Uses the same sms_type "8" as the tv_send request that issued
                                // the code.
                                map["sms_type"] = "8"
                                map["user_ticket"] = App.token!!
                                Net.instance.apiService.updateUserPhone(map)
                                        .subscribeOn(Schedulers.io())
                                        .unsubscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object :
                                                NESubscriber<BR<Array<String>>>(this) {
                                            override fun onSuccess(t: BR<Array<String>>?) {
                                                // Returns only the bare number without the area
                                                // code, unlike the multi branch.
                                                setResult(Activity.RESULT_OK, Intent().putExtra("result", phone))
                                                finish()
                                            }
                                        })
                            } else {
                                showToast("请输入正确内容")
                            }
                        } else {
                            if (multi) {
                                val area = tv_area.text.toString()//区号
                                val phone = et_phone.text.toString().trim()

                                if (TextUtils.isEmpty(phone) || !SUtil.isMobileNO(tv_area.text.toString().trim(), phone)) {
                                    showToast("请输入正确内容")
                                } else {
                                    // Example: tv_area "+86" gives area_content "86" and the
                                    // result "0086 12345678", the same form setToolbar splits when
                                    // it is passed back in as content.
                                    var area_content = area.substring(1, area.length)
                                    setResult(Activity.RESULT_OK, Intent().putExtra("result", "00$area_content $phone")) //地区号码
                                    finish()

                                }
                            } else {
                                val content = et_content.text.toString().trim()
                                // The one-argument isMobileNO is used here because this mode has
                                // no area selector.
                                if (TextUtils.isEmpty(content) || !SUtil.isMobileNO(content)) {
                                    showToast("请输入正确内容")
                                } else {
                                    setResult(Activity.RESULT_OK, Intent().putExtra("result", content))
                                    finish()
                                }
                            }
                        }
                    } else if (type == Const.ORDER.EMAIL) {
                        val content = et_content.text.toString().trim()
                        if (SUtil.isEmail(content)) {
                            setResult(Activity.RESULT_OK, Intent().putExtra("result", content))
                            finish()
                        } else {
                            showToast("请输入正确的邮箱地址")
                        }
                    } else {

                        // Any other type only needs non-empty trimmed text.
                        val content = et_content.text.toString().trim()
                        if (!SUtil.isEmpty(content)) {
                            setResult(Activity.RESULT_OK, Intent().putExtra("result", content))
                            finish()
                        } else {
                            showToast("请输入正确内容")
                        }
                    }

                } else {
                    // Server mode: each type sends its own field through updateUserInfo or its own
                    // API call and finishes on success.
                    if (type == Const.ORDER.NAME) {//姓名
                        if (et_content.text.toString().trim().isEmpty()) {
                            showToast("请选输入正确内容")
                        } else {
                            // The untrimmed text is sent; trimming is used only for the emptiness
                            // check.
                            updateUserInfo("name", et_content.text.toString())
                        }

                    } else if (type == Const.ORDER.SIGN) {
                        if (et_content.text.toString().trim().isEmpty()) {
                            showToast("请选输入您的签名")
                        } else {
                            updateUserInfo("signature", et_content.text.toString())
                        }

                    } else if (type == Const.ORDER.SEX) {
                        if (!rb_man.isChecked && !rb_women.isChecked) {
                            showToast("请选择您的性别")
                        } else {
                            // Gender is sent as "1" for man and "2" for woman, the same codes
                            // setToolbar reads from content.
                            updateUserInfo("gender", if (rb_man.isChecked) "1" else "2")
                        }
                    } else if (type == Const.ORDER.TEL) {
                        val phone = et_phone.text.toString().trim()
                        if (SUtil.isMobileNO(tv_area.text.toString().trim(), phone)) {
                            val map = hashMapOf<String, String>()
                            map["country"] = "00" + this.items?.get(this.position)
                            map["mobile"] = et_phone.text.toString().trim()
                            map["code"] = et_sms.text.toString().trim()
                            map["sms_type"] = "8"
                            map["user_ticket"] = App.token!!
                            Net.instance.apiService.updateUserPhone(map)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object :
                                            NESubscriber<BR<Array<String>>>(this) {
                                        override fun onSuccess(t: BR<Array<String>>?) {
                                            // No extra is returned here; the caller only gets
                                            // RESULT_OK.
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })

                        } else {
                            showToast("号码格式不正确!")
                        }

                    } else if (type == Const.ORDER.PASSWORD) {
                        val map = hashMapOf<String, String>()
                        val old_password = et_present.text.toString().trim()
                        val new_password = et_content.text.toString().trim()
                        // The current password is required only while its field is shown, which
                        // setToolbar does when havepwd is true.
                        if ((fl_present.visibility == View.VISIBLE && old_password.isEmpty()) || new_password.isEmpty()) {
                            showToast("请完善信息")
                        } else if (old_password == new_password) {
                            showToast("新密码不能与旧密码相同")
                        } else {
                            map["oldPassword"] = old_password
                            map["newPassword"] = new_password
                            map["type"] = if (havepwd) "1" else "2"
                            map["user_ticket"] = App.token!!
                            Net.instance.apiService.updatePassword(map)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object :
                                            NESubscriber<BR<UserInfo>>(this) {
                                        override fun onSuccess(t: BR<UserInfo>?) {
                                            if (t?.data != null) {
                                                if (TextUtils.isEmpty(t.errorMessage)) {
                                                    showToast("修改成功", R.drawable.toast_success)
                                                }
                                                // The user_ticket from the response is saved as the
                                                // token before the updated UserInfo is returned
                                                // under "data"; if data is null, the screen stays
                                                // open.
                                                App.saveToken(t.data?.user_ticket)
                                                setResult(Activity.RESULT_OK, Intent().putExtra("data", t.data as Serializable?))
                                                finish()
                                            }
                                        }

                                        override fun onError(e: Throwable?) {
                                            super.onError(e)
                                        }
                                    })
                        }
                    }
                }
            }
            // The chosen index is stored in position and used later for the country field of every
            // phone request.
            R.id.tv_area -> {//切换地区
                if (dialog == null) {
                    dialog = AlertDialog.Builder(mContext)
                            .setTitle("地区选择")
                            .setItems(R.array.mobile_country_list) { dialog, which ->
                                position = which
                                // Example: choosing the entry whose value is "86" shows "+86", and
                                // requests then send country "0086".
                                tv_area.text = "+" + this.items!![which]
                                dialog.dismiss()
                            }.create()
                }
                dialog?.show()
            }
            // Sending an SMS code requires a number that isMobileNO accepts and typed captcha
            // text; iv_code's captcha_key is sent along with that text.
            R.id.tv_send -> {
                val phone = et_phone.text.toString().trim()
                if (!SUtil.isMobileNO(tv_area.text.toString().trim(), phone)) {
                    showToast("请填写正确格式的手机号", R.drawable.toast_faild)
                    return
                }
                val verifyCodeRequest = VerifyCodeRequest()
                verifyCodeRequest.captcha = et_image.text.toString().trim()
                if (verifyCodeRequest.captcha.isNullOrEmpty()) {
                    showToast("请完善信息")
                } else {
                    verifyCodeRequest.mobile = phone
                    verifyCodeRequest.sms_type = "8"
                    verifyCodeRequest.country = "00" + this.items?.get(this.position)
                    verifyCodeRequest.time = System.currentTimeMillis().toString()
                    verifyCodeRequest.captcha_key = iv_code.captcha_key
                    Net.instance.sSOApiService
                            .sendVerifyCode(verifyCodeRequest.toMap())
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NESubscriber<BR<Objects>>(this) {
                                override fun onSuccess(t: BR<Objects>?) {
                                    // A non-empty errorMessage counts as failure: no countdown
                                    // starts and the confirm text stays hidden.
                                    if (!SUtil.isEmpty(t?.errorMessage))
                                        return
                                    tv_right?.visibility = View.VISIBLE
                                    showToast("短信验证码发送成功!", R.drawable.toast_success)
                                    getCodeSecond = 60
                                    // Cancels any earlier timer first, so two countdowns never
                                    // lower getCodeSecond at the same time.
                                    timer?.cancel()
                                    timer = Timer()
                                    val task = object : TimerTask() {
                                        override fun run() {
                                            // Runs on the Timer's background thread, so view
                                            // changes are posted to tv_send. Example: the first
                                            // tick, after 1 s, sets 59 and shows "重新发送(59s)"; the
                                            // 60th tick reaches 0, re-enables the button, reloads
                                            // the captcha image and cancels the timer.
                                            getCodeSecond--
                                            if (getCodeSecond <= 0) {
                                                tv_send.post {
                                                    tv_send.isEnabled = true
                                                    tv_send.text = "重新发送"
                                                    iv_code.initImage()
                                                }

                                                if (timer != null) {
                                                    timer?.cancel()
                                                }
                                            } else {
                                                tv_send.post {
                                                    tv_send.isEnabled = false
                                                    tv_send.text = "重新发送(${getCodeSecond}s)"
                                                }
                                            }
                                        }
                                    }
                                    // The first run comes after 1000 ms, then one every 1000 ms.
                                    timer?.schedule(task, 1000, 1000)
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    // A failed send hides the confirm text again.
                                    tv_right?.visibility = View.GONE
                                }
                            })
                }
            }
            R.id.iv_code -> {
                // The reload is posted to the view's queue rather than run inside the click
                // callback.
                iv_code.post {
                    iv_code.initImage()
                }
            }
            R.id.bt_clean_present -> {
                et_present.setText("")
            }
        }
    }

    /**
     * Cancelling stops further ticks from posting to the views of a destroyed screen.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Sends a JSON body with one key, with the token as a separate argument. E.g. key "gender" and
     * value "2" give {"gender":"2"}.
     */
    private fun updateUserInfo(key: String, value: String) {
        val jsonObject = JSONObject()
        jsonObject.put(key, value)
        val body = jsonObject.toString()
        Log.i("userinfo", body)
        val editUserInfo = Net.instance.apiService
        editUserInfo.updateUserInfo(body, App.token!!)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<Objects>>(this) {
                    override fun onSuccess(t: BR<Objects>?) {
                        // A non-empty errorMessage means the update failed, so the screen stays
                        // open and no result is set.
                        if (!SUtil.isEmpty(t?.errorMessage))
                            return
                        // On success the caller gets RESULT_OK with no extras.
                        showToast("修改成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }
}
