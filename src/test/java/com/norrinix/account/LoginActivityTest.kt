/*
 * Tests the SMS-code login: sending codes, the resend countdown, registration, the profile page
 * and its pickers. The top-level helpers are shared with the profile tests. pickRegion and
 * pickPicture follow the same chain: a click makes the screen start an activity, nextStarted takes
 * that intent, and receiveResult hands the answer back to the screen as its activity result.
 * askCode ticks the protocol box and asks for a code; the signIn extension types a code and
 * confirms it. wrong gives a code that cannot match the real one.
 */
package com.norrinix.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.ProfessionTypeSelectActivity
import com.norrinix.ykt.mvp.view.fragment.CaptchaDialog
import com.norrinix.ykt.wiget.address.CityPickerActivity2
import edu.melvora.swant.baselib.common.widget.UnscrollableViewpager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The region dictionary the splash stores, from the server stand-in. */
fun AppTestBase.regionsCached() =
    prefs.edit().putString(Const.SP.PROVINCE, post("mv2/index/get-config")["province"].toString()).apply()

/** Drags a wheel far up, to its last item. */
fun WheelView.turnToLast() = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -3000f, MotionEvent.ACTION_UP to -3000f)
    .forEach { dispatchTouchEvent(MotionEvent.obtain(0, 0, it.first, 0f, it.second, 0)) }

/** Picks the region that [from] asked the city picker for: the last province, and hands the picker's answer back. */
fun AppTestBase.pickRegion(from: Activity) {
    // The province list is stored before the picker is created, as the splash does on a normal
    // start.
    regionsCached()
    val ask = nextStarted(from)
    // The picker is built from the very intent the screen started, so it gets the screen's extras.
    val picker = open(CityPickerActivity2::class.java, ask)
    // Only the first wheel is turned; the other wheels are left where the picker puts them.
    picker.findViewById<WheelView>(R.id.wheelview1).turnToLast()
    picker.findViewById<View>(R.id.tv_sure).performClick()
    // The result is delivered against the original request intent, so the screen sees its own
    // request code.
    shadowOf(from).receiveResult(ask, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
}

/** With the permissions granted, [choose] opens the picture picker of [from], which answers with one image file. */
fun AppTestBase.pickPicture(from: Activity, choose: () -> Unit): File {
    // Permissions are granted first, so the picker opens without a permission prompt.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_EXTERNAL_STORAGE)
    // The content is three arbitrary bytes; the checks only look at the file's name.
    val file = File.createTempFile("portrait", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    val media = LocalMedia().apply { path = file.path; realPath = file.path }
    choose()
    // The started picker intent is taken and answered with RESULT_OK and a list holding the one
    // LocalMedia.
    return file.also { shadowOf(from).receiveResult(nextStarted(from), Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media))) }
}

/** Clicks the view of a dialog that shows [text]. */
fun clickText(root: View, text: String) {
    val found = ArrayList<View>()
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    // The first matching view is clicked, and first() throws if no view shows the text.
    found.first().performClick()
}

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTestBase() {

    /**
     * The default screen is created at each call; passing a screen reuses it, as the
     * malformed-number test does.
     */
    private fun askCode(mobile: String, screen: LoginActivity = open(LoginActivity::class.java)): LoginActivity {
        screen.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        screen.loginView.findViewById<EditText>(R.id.et_tel).setText(mobile)
        screen.loginView.findViewById<View>(R.id.tv_get_code).performClick()
        return screen
    }

    private fun LoginActivity.signIn(code: String) {
        loginView.findViewById<EditText>(R.id.et_code).setText(code)
        loginView.findViewById<View>(R.id.bt_sure).performClick()
    }

    /**
     * The result always differs from the real code: "000000" gives "111111", and any other code
     * gives "000000".
     */
    private fun wrong(code: String) = if (code == "000000") "111111" else "000000"

    @Test
    fun aNewNumberGetsACodeWithACountdownRegistersAndCompletesItsProfile() {
        val screen = askCode("13900000031")
        waitUntil { server.smsCode("13900000031") != null }
        // For a new number the screen's validResult flag is "5011" and the code is sent with
        // sms_type "2"; a known number uses "7", as shown below.
        assertEquals("5011", screen.validResult!!.flag)
        assertEquals("2", server.requests("user/mobile_verify_code").last().params["sms_type"])
        // While counting down, the button reads "重新发送(N s)".
        waitUntil { screen.loginView.findViewById<TextView>(R.id.tv_get_code).text.matches(Regex("重新发送\\(\\d+ s\\)")) }
        val code = server.smsCode("13900000031")
        screen.signIn(wrong(code))
        waitForToast("验证码错误")
        screen.signIn(code)
        waitForToast("注册成功!来完一下善信息吧!")
        // A successful registration moves the view pager to page 2, the profile page.
        waitUntil { screen.findViewById<UnscrollableViewpager>(R.id.vp_login).currentItem == 2 }

        // Continue with no name filled in is refused.
        screen.infoView.findViewById<View>(R.id.tv_continue).performClick()
        waitForToast("请完善信息")
        screen.infoView.findViewById<EditText>(R.id.et_name).setText("王五")
        screen.infoView.findViewById<RadioButton>(R.id.rb_women).isChecked = true
        screen.infoView.findViewById<View>(R.id.tv_continue).performClick()
        waitForToast("保存成功")
        assertEquals(ProfessionTypeSelectActivity::class.java.name, nextStarted(screen).component!!.className)
        val me = post("mv2/user/info/detail", "user_ticket" to prefs.getString(Const.SP.TOKEN, "")!!)
        assertEquals("王五", me["name"].asString)
        // The women radio button is saved as gender "2".
        assertEquals("2", me["gender"].asString)
    }

    @Test
    fun theCodePagesResendButtonCountsDownAndComesBackAtTheEnd() {
        val screen = askCode("13900000032")
        val resend = screen.checkView.findViewById<Button>(R.id.bt_resend)
        waitUntil { resend.text.matches(Regex("重新发送\\(\\d+ s\\)")) }
        assertFalse(resend.isEnabled)
        // Setting seconds to 2 cuts the countdown short, so the test only waits a couple of
        // seconds for the button to come back.
        screen.seconds = 2 // the last two seconds of the minute
        waitUntil { resend.isEnabled }
        assertEquals("重新发送", resend.text.toString())
    }

    @Test
    fun aKnownNumberSignsInWithItsCode() {
        val screen = askCode("13800000000")
        waitUntil { server.smsCode("13800000000") != null }
        assertEquals("7", server.requests("user/mobile_verify_code").last().params["sms_type"])
        screen.signIn(server.smsCode("13800000000"))
        val next = nextStarted(screen)
        assertEquals(MainActivityV2::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("class_id", 0))
        assertTrue(prefs.getString(Const.SP.TOKEN, "")!!.isNotEmpty())
    }

    @Test
    fun aMalformedNumberIsRefusedTheCountryIsPickedAndARepeatedSendTakesTheImageCaptcha() {
        val first = askCode("12345")
        waitForToast("号码格式不正确!")
        first.loginView.findViewById<View>(R.id.tv_country).performClick()
        // The second country in the list gives "+852", which is sent to validMobile as "00852".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitUntil { first.loginView.findViewById<TextView>(R.id.tv_country).text == "+852" }
        askCode("91234567", first)
        waitUntil { server.smsCode("91234567") != null }
        assertEquals("00852", server.requests("authorization/client/validMobile").last().params["country"])

        // The first send is for a different number and succeeds. The next send, for the same
        // number, gets the image captcha instead of an SMS.
        askCode("13900000041")
        waitUntil { server.smsCode("13900000041") != null }
        val screen = askCode("13900000041")
        // The fragment is looked up anew each time, because a refused captcha is replaced by a new
        // dialog.
        val captcha = { screen.fragmentManager.findFragmentByTag("captcha") as CaptchaDialog? }
        waitUntil { captcha()?.dialog?.isShowing == true }
        val refused = captcha()!!
        // Confirming with the answer left empty is refused with a toast.
        clickText(refused.dialog.window!!.decorView, "确定")
        waitForToast("请输入正确的验证码!")

        screen.loginView.findViewById<View>(R.id.tv_get_code).performClick()
        // The wait continues until a new dialog instance shows with its captcha key loaded.
        waitUntil { captcha() != refused && captcha()?.iv_code?.captcha_key?.isNotEmpty() == true }
        val key = captcha()!!.iv_code.captcha_key
        // The server gives the answer for the key, so typing it passes the captcha.
        captcha()!!.et_result.setText(server.captcha(key))
        clickText(captcha()!!.dialog.window!!.decorView, "确定")
        waitUntil { screen.loginView.findViewById<TextView>(R.id.tv_get_code).text.startsWith("重新发送(") }
        // The code request sent after the captcha carries the captcha key.
        assertEquals(key, server.requests("user/mobile_verify_code").last().params["captcha_key"])
    }

    @Test
    fun theProfilePageTakesAnAvatarARegionAndABirthdayAndTheServerKeepsThem() {
        val token = register("13900000051")
        // The screen is opened straight on the profile page with a token, the same extras the
        // password login hands on.
        val screen = open(LoginActivity::class.java, Intent().putExtra("pageNo", 2).putExtra("token", token))
        screen.infoView.findViewById<View>(R.id.iv_icon).performClick()
        // The avatar click opens a bottom sheet, and the album choice there starts the picture
        // picker.
        val file = pickPicture(screen) { clickText(screen.bottomSheetDialog!!.window!!.decorView, "从相册选择") }
        waitUntil { screen.userpic.isNotEmpty() }
        // The server records the upload under the picked file's name.
        assertEquals(listOf(file.name), server.requests("mv2/index/images-upload").last().files)

        screen.infoView.findViewById<View>(R.id.et_address).performClick()
        pickRegion(screen)
        assertEquals("上海市 上海市 浦东新区", screen.infoView.findViewById<EditText>(R.id.et_address).text.toString())
        // The date dialog is opened by giving the field focus, not by a click, and confirming it
        // unchanged gives "1990-01-01".
        screen.infoView.findViewById<View>(R.id.et_birthday).requestFocus()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确认")
        assertEquals("1990-01-01", screen.infoView.findViewById<EditText>(R.id.et_birthday).text.toString())

        screen.infoView.findViewById<EditText>(R.id.et_name).setText("赵六")
        screen.infoView.findViewById<View>(R.id.tv_continue).performClick()
        waitForToast("保存成功")
        val me = post("mv2/user/info/detail", "user_ticket" to token)
        // The server keeps exactly the userpic the screen received from the upload, and the region
        // is split into its three parts.
        assertEquals(listOf("赵六", screen.userpic, "上海市", "上海市", "浦东新区", "1990-01-01"),
            listOf("name", "userpic", "province", "city", "area", "birthday").map { me[it].asString })
    }

    @Test
    fun theWeChatButtonHasItsApiAndGoesNoFurtherWithoutWeChat() {
        val screen = open(LoginActivity::class.java)
        assertNotNull(screen.api)
        screen.loginView.findViewById<View>(R.id.iv_wechat).performClick()
        // The click starts no activity.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
