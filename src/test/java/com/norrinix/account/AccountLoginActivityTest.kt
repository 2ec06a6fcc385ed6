/*
 * Drives the account-and-password login screen against the local PlatformServer. Each test fills
 * the fields, sets the protocol box and presses login. It then checks the screen's next intent and
 * its extras, the toasts, the saved prefs and the requests the server recorded. The AppTestBase
 * extensions post, register and shownDialog are also used by the other test files. post and
 * register reach the server directly, as another client would, to build users and check stored
 * state; shownDialog waits for a tagged dialog fragment to appear.
 */
package com.norrinix.account

import android.app.Dialog
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.ForgetPassActivity
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.ProfessionTypeSelectActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.util.WebClickSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Posts a form to the server stand-in, as another client would, and returns its answer's data. */
fun AppTestBase.post(path: String, vararg fields: Pair<String, String>): JsonObject {
    // Fields go into the form in the given order, and a repeated name is added twice.
    val body = okhttp3.FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
    val text = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(AppTestBase.server.url() + "/" + path).post(body).build())
        .execute().body!!.string()
    // When the answer has a "data" object, only that object is returned; otherwise the whole
    // answer is returned. For example, {"data":{"user_ticket":"t"}} gives {"user_ticket":"t"}.
    return JsonParser.parseString(text).asJsonObject.let { if (it["data"]?.isJsonObject == true) it["data"].asJsonObject else it }
}

/** Registers [mobile] through the server's SMS code and returns its token: a user with no name, password or class. */
fun AppTestBase.register(mobile: String): String {
    // The code must be requested first, because register reads it back from the server with
    // smsCode.
    post("user/mobile_verify_code", "mobile" to mobile)
    return post("authorization/client/register", "mobile" to mobile, "code" to AppTestBase.server.smsCode(mobile))["user_ticket"].asString
}

/** Waits for the dialog fragment [tag] of [screen] to show, and returns its dialog. */
fun AppTestBase.shownDialog(screen: FragmentActivity, tag: String): Dialog {
    var shown: DialogFragment? = null
    // The lambda stores the fragment as it polls, so the fragment found on the last, successful
    // poll is the one returned.
    waitUntil { shown = screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?; shown?.dialog?.isShowing == true }
    return shown!!.dialog!!
}

@RunWith(RobolectricTestRunner::class)
class AccountLoginActivityTest : AppTestBase() {

    /**
     * agreed defaults to true, and the screen is returned without waiting, so each caller waits
     * for the outcome it expects.
     */
    private fun signIn(account: String, password: String, agreed: Boolean = true): AccountLoginActivity {
        val screen = open(AccountLoginActivity::class.java)
        screen.findViewById<EditText>(R.id.et_account).setText(account)
        screen.findViewById<EditText>(R.id.et_password).setText(password)
        screen.findViewById<CheckBox>(R.id.cb_protocol).isChecked = agreed
        // The button gets a bare ACTION_UP touch event at (0,0) rather than performClick, so it is
        // driven through its touch handling.
        screen.findViewById<View>(R.id.bt_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        return screen
    }

    @Test
    fun theSeedUserSignsInToTheMainScreenOfTheirClassAndTheTokenIsSaved() {
        val next = nextStarted(signIn("13800000000", "123456"))
        assertEquals(MainActivityV2::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("class_id", 0))
        assertEquals("财会金融", next.getStringExtra("class_name"))
        // The server records the login request with type "1".
        assertEquals("1", server.requests("authorization/client/login").last().params["type"])
        val token = prefs.getString(Const.SP.TOKEN, "")!!
        // The saved token is checked by asking the server who it belongs to, not just by checking
        // that it is set.
        assertEquals("张三", post("mv2/user/index/login-info", "user_ticket" to token)["name"].asString)
    }

    @Test
    fun emptyFieldsAWrongPasswordAndTheUntickedProtocolAreStoppedAndTheDialogsAgreeSignsIn() {
        // A password of one space counts as not filled in.
        signIn("13800000000", " ")
        waitForToast("请正确填写用户名和密码")
        signIn("13800000000", "654321")
        waitForToast("用户名或密码错误")

        val screen = signIn("13800000000", "123456", agreed = false)
        // With the box unticked, the privacy dialog appears instead of a login; its positive
        // button ticks the box and the login goes ahead.
        shownDialog(screen, "privacy").findViewById<View>(R.id.positive).performClick()
        assertTrue(screen.findViewById<CheckBox>(R.id.cb_protocol).isChecked)
        assertEquals(MainActivityV2::class.java.name, nextStarted(screen).component!!.className)
    }

    @Test
    fun anAccountWithNoNameCompletesItsProfileOneWithNoClassChoosesItAndAnUnfinishedExamIsHandedOn() {
        // A fresh user has no password, so one is set through resetpassword with type "2" before
        // signing in with it.
        val token = register("13900000021")
        post("authorization/client/resetpassword", "user_ticket" to token, "type" to "2", "newPassword" to "pw2021")
        var next = nextStarted(signIn("13900000021", "pw2021"))
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // A user with no name is sent to LoginActivity on page 2 with its token, and that token is
        // used to save the name.
        assertEquals(2, next.getIntExtra("pageNo", 0))
        assertEquals("张三丰", post("mv2/user/info/save", "user_ticket" to next.getStringExtra("token")!!, "name" to "张三丰")["name"].asString)

        // Once it has a name, the same user has no class and is sent to class choice.
        assertEquals(ProfessionTypeSelectActivity::class.java.name, nextStarted(signIn("13900000021", "pw2021")).component!!.className)

        // Starting a mock exam for the seed user leaves it unfinished, so the next sign-in carries
        // result_id, is_mock and cert_id.
        post("mv2/user/exam/start-test", "user_ticket" to TOKEN, "cert_id" to "1", "is_mock" to "1")
        next = nextStarted(signIn("13800000000", "123456"))
        assertTrue(next.getIntExtra("result_id", 0) > 0)
        assertEquals(1, next.getIntExtra("is_mock", 0))
        assertEquals(1, next.getIntExtra("cert_id", 0))
    }

    @Test
    fun aVisitorChoosesAClassFirstOrGoesToTheStoredOne() {
        var screen = open(AccountLoginActivity::class.java)
        screen.findViewById<View>(R.id.tv_visiter).performClick()
        assertEquals(ProfessionTypeSelectActivity::class.java.name, nextStarted(screen).component!!.className)
        assertTrue(prefs.getBoolean(Const.SP.IS_VISITER, false))
        // Visitor mode stores an empty token: the "x" default would be returned if no token were
        // stored at all.
        assertEquals("", prefs.getString(Const.SP.TOKEN, "x"))

        // With a stored visitor class, the visitor goes straight to the main screen of that class,
        // here class 3.
        prefs.edit().putInt(Const.SP.VISITER_CLASS_ID, 3).apply()
        screen = open(AccountLoginActivity::class.java)
        screen.findViewById<View>(R.id.tv_visiter).performClick()
        val next = nextStarted(screen)
        assertEquals(MainActivityV2::class.java.name, next.component!!.className)
        assertEquals(3, next.getIntExtra("class_id", 0))
    }

    @Test
    fun theAgreementLinksThePhoneLoginAndForgotPasswordOpenTheirScreens() {
        val screen = open(AccountLoginActivity::class.java)
        val box = screen.findViewById<CheckBox>(R.id.cb_protocol2)
        // The links are the WebClickSpans inside the agreement checkbox text, in text order: the
        // register agreement, then privacy.
        val links = (box.text as Spanned).let { it.getSpans(0, it.length, WebClickSpan::class.java) }
        assertEquals(listOf(Const.URL.AGREEMENT_REGISTER, Const.URL.AGREEMENT_PRIVACY), links.map { it.url })
        // The span's onClick is called directly, because a click on the checkbox would toggle it
        // rather than follow a span.
        links[1].onClick(box)
        var next = nextStarted(screen)
        assertEquals(BaseWebViewActivity::class.java.name, next.component!!.className)
        assertEquals(Const.URL.AGREEMENT_PRIVACY, next.getStringExtra("url"))

        screen.findViewById<View>(R.id.tv_tel_login).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(screen).component!!.className)
        // The same screen is reused, since each nextStarted call takes one started intent.
        screen.findViewById<View>(R.id.tv_retrieve).performClick()
        next = nextStarted(screen)
        assertEquals(ForgetPassActivity::class.java.name, next.component!!.className)
        assertEquals(Const.URL.FORGET_PASSWORD_URL, next.getStringExtra("url"))
    }
}
