/*
 * Robolectric tests for UserInfoEntrySettingActivity, which edits one profile field chosen by the
 * type extra, a Const.ORDER value. Other extras such as title, hint, max_length and content set up
 * the screen. entry saves the token and opens the screen, and detail reads the profile back from
 * the server, so each change is checked where it is stored. All tests but the last register their
 * own account. They cover the signature and gender, binding a new phone with an image captcha and
 * SMS code, a password change, and the keyboard for the name pinyin.
 */
package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.post
import com.norrinix.account.register
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.wiget.CaptchaCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserInfoEntrySettingActivityTest : AppTestBase() {

    /** The entry screen as the profile opens it for [type], signed in as [token]. */
    private fun entry(token: String, type: Int, extras: Intent.() -> Unit = {}): UserInfoEntrySettingActivity {
        App.saveToken(token)
        return open(UserInfoEntrySettingActivity::class.java, Intent().putExtra("type", type).apply(extras))
    }

    /**
     * Used as screen.type. setText replaces the field's whole text, so typing again overwrites the
     * earlier value.
     */
    private fun UserInfoEntrySettingActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun UserInfoEntrySettingActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun detail(token: String) = post("mv2/user/info/detail", "user_ticket" to token)

    @Test
    fun theSignatureAndTheGenderAreChanged() {
        val token = register("13900000101")
        var screen = entry(token, Const.ORDER.SIGN) { putExtra("title", "编辑签名").putExtra("max_length", 20).putExtra("hint", "请输入签名内容") }
        // Saving an empty signature is refused with a toast.
        screen.click(R.id.tv_right)
        waitForToast("请选输入您的签名")
        screen.type(R.id.et_content, "天天向上")
        screen.click(R.id.tv_right)
        waitForToast("修改成功")
        assertTrue(screen.isFinishing)

        // content "3" preselects rb_man. Choosing rb_women is saved as gender "2", which detail
        // shows below.
        screen = entry(token, Const.ORDER.SEX) { putExtra("title", "设置性别").putExtra("content", "3") }
        assertTrue(screen.findViewById<RadioButton>(R.id.rb_man).isChecked)
        screen.findViewById<RadioButton>(R.id.rb_women).isChecked = true
        screen.click(R.id.tv_right)
        waitUntil { screen.isFinishing }
        assertEquals(listOf("天天向上", "2"), detail(token).let { listOf(it["signature"].asString, it["gender"].asString) })
    }

    @Test
    fun aNewPhoneIsBoundWithTheImageCaptchaAndItsSmsCode() {
        val token = register("13900000102")
        val screen = entry(token, Const.ORDER.TEL) { putExtra("strict", true).putExtra("title", "修改手机号") }
        val image = screen.findViewById<CaptchaCodeView>(R.id.iv_code)
        // server.captcha can answer only once the view holds a captcha key from the server.
        waitUntil { image.captcha_key.isNotEmpty() }
        // A ten-digit number fails the format check. A valid number without the image code asks
        // for the missing info. With the right answer, the SMS is sent and the button counts down.
        screen.type(R.id.et_phone, "1390000010")
        screen.click(R.id.tv_send)
        waitForToast("请填写正确格式的手机号")
        screen.type(R.id.et_phone, "13900000103")
        screen.click(R.id.tv_send)
        waitForToast("请完善信息")
        screen.type(R.id.et_image, server.captcha(image.captcha_key))
        screen.click(R.id.tv_send)
        waitForToast("短信验证码发送成功!")
        waitUntil { screen.findViewById<TextView>(R.id.tv_send).text.matches(Regex("重新发送\\(\\d+s\\)")) }
        // The SMS code request is sent with sms_type "8".
        assertEquals("8", server.requests("user/mobile_verify_code").last().params["sms_type"])

        val code = server.smsCode("13900000103")
        // The wrong code is picked so it always differs from the real one: 111111 if the real code
        // is 000000, otherwise 000000.
        screen.type(R.id.et_sms, if (code == "000000") "111111" else "000000")
        screen.click(R.id.tv_right)
        waitForToast("验证码错误")
        // A rejected code leaves the bound phone unchanged.
        assertEquals("13900000102", detail(token)["phone"].asString)
        screen.type(R.id.et_sms, code)
        screen.click(R.id.tv_right)
        waitUntil { screen.isFinishing }
        assertEquals("13900000103", detail(token)["phone"].asString)
    }

    @Test
    fun thePasswordChangesOnlyWithTheRightOldOneAndThenSignsIn() {
        val token = register("13900000104")
        // Sets the password to old123 at the server so the old password is known.
        post("authorization/client/resetpassword", "user_ticket" to token, "type" to "2", "newPassword" to "old123")
        val screen = entry(token, Const.ORDER.PASSWORD) { putExtra("title", "修改密码").putExtra("hint", "新密码").putExtra("havepwd", true) }
        // The checks run in this order: a missing old password asks for the info, an old password
        // equal to the new one is refused, and a wrong old password gets the server's error while
        // the screen stays open. The right old password succeeds, and the new one then signs in.
        screen.type(R.id.et_content, "new123")
        screen.click(R.id.tv_right)
        waitForToast("请完善信息")
        screen.type(R.id.et_present, "new123")
        screen.click(R.id.tv_right)
        waitForToast("新密码不能与旧密码相同")
        screen.type(R.id.et_present, "old124")
        screen.click(R.id.tv_right)
        waitForToast("原密码错误")
        assertFalse(screen.isFinishing)
        screen.type(R.id.et_present, "old123")
        screen.click(R.id.tv_right)
        waitForToast("修改成功")
        assertTrue(screen.isFinishing)
        assertTrue(post("authorization/client/login", "username" to "13900000104", "password" to "new123").has("user_ticket"))
    }

    @Test
    fun theNamePinyinIsTypedOnALetterKeyboard() {
        val screen = entry(TOKEN, Const.ORDER.NAME) { putExtra("for_result", true).putExtra("title", "姓名拼音").putExtra("input_type", 192) }
        // Only the class bits of the input type are checked, and they must be TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT, screen.findViewById<EditText>(R.id.et_content).inputType and InputType.TYPE_MASK_CLASS)
    }
}
