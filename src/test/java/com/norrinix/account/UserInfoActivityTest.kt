/*
 * Tests the profile screen against the local PlatformServer. It checks how the seed user is shown,
 * editing the name through UserInfoEntrySettingActivity, and saving a region, a birthday and an
 * avatar. It also covers account deletion through a notice page and an SMS confirmation. profile
 * saves the token with App.saveToken before opening the screen, so the screen shows that token's
 * user. opened returns both the started intent and the activity built from it, because the intent
 * is needed later to hand the result back with receiveResult.
 */
package com.norrinix.account

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.mine.UserInfoEntrySettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest : AppTestBase() {

    private fun profile(token: String): UserInfoActivity {
        App.saveToken(token)
        return open(UserInfoActivity::class.java)
    }

    private fun UserInfoActivity.shown(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The pair is (intent, activity), and the intent is what receiveResult needs to match the
     * screen's request.
     */
    private fun <T : Activity> opened(type: Class<T>, from: Activity) = nextStarted(from).let { it to open(type, it) }

    @Test
    fun theProfileShowsTheUserAndANameEditIsSavedAndShown() {
        val screen = profile(TOKEN)
        waitUntil { screen.shown(R.id.et_name) == "张三" }
        // The seed user's signature, sex, birthday, region and phone, in that order.
        assertEquals(listOf("学无止境", "男", "1990-01-01", "北京市 北京市 朝阳区", "13800000000"),
            listOf(R.id.et_sign, R.id.et_sex, R.id.et_birthday, R.id.et_address, R.id.et_phone).map { screen.shown(it) })
        screen.findViewById<View>(R.id.fl_name).performClick()
        val (ask, edit) = opened(UserInfoEntrySettingActivity::class.java, screen)
        assertEquals("张三", edit.findViewById<EditText>(R.id.et_content).text.toString())
        // Content of one space is refused like empty content.
        edit.findViewById<EditText>(R.id.et_content).setText(" ")
        edit.findViewById<View>(R.id.tv_right).performClick()
        waitForToast("请选输入正确内容")
        edit.findViewById<EditText>(R.id.et_content).setText("张小三")
        edit.findViewById<View>(R.id.tv_right).performClick()
        waitForToast("修改成功")
        // The edit screen finishes itself after saving, and only then are its result code and
        // intent read.
        waitUntil { edit.isFinishing }
        shadowOf(screen).receiveResult(ask, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitUntil { screen.shown(R.id.et_name) == "张小三" }
    }

    @Test
    fun aRegionABirthdayAndAnAvatarAreSavedAndShown() {
        val token = register("13900000071")
        val screen = profile(token)
        screen.findViewById<View>(R.id.fl_city).performClick()
        pickRegion(screen)
        waitUntil { screen.shown(R.id.et_address) == "上海市 上海市 浦东新区" }
        screen.findViewById<View>(R.id.fl_birthday).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确认")
        // The freshly registered user has no birthday, so confirming the dialog unchanged gives
        // today's date in the screen's format.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        waitUntil { screen.shown(R.id.et_birthday) == today }

        screen.findViewById<View>(R.id.fl_portrait).performClick()
        val file = pickPicture(screen) { clickText(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选择") }
        // The server stores the avatar under a name ending in "-" plus the file name, so the
        // server is polled for that ending.
        waitUntil { post("mv2/user/info/detail", "user_ticket" to token)["userpic"].asString.endsWith("-" + file.name) }
        waitForToast("修改成功!")
    }

    @Test
    fun theAccountIsDeletedWithItsSmsCodeAndThenTheServersNoticeShows() {
        val screen = profile(register("13900000081"))
        waitUntil { screen.shown(R.id.et_phone) == "13900000081" }
        screen.findViewById<View>(R.id.fl_delete_account).performClick()
        val (ask, notice) = opened(DeleteAccountActivity::class.java, screen)
        assertEquals(Const.URL.DELETE_ACCOUNT, shadowOf(notice.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        notice.findViewById<View>(R.id.bt_agree).performClick()
        shownDialog(notice, "make sure").findViewById<View>(R.id.positive).performClick()

        val (ask2, confirm) = opened(AccountDeleteConfirmActivity::class.java, notice)
        // The phone is masked to its first three and last four digits with four stars between, so
        // 13900000081 shows as 139****0081.
        assertEquals("139****0081", confirm.findViewById<TextView>(R.id.tv).text.toString())
        confirm.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { confirm.findViewById<TextView>(R.id.tv_send).text.matches(Regex("重新发送\\(\\d+ s\\)")) }
        val code = server.smsCode("13900000081")
        val typed = confirm.findViewById<EditText>(R.id.et_code)
        // With five digits typed, the confirm button stays disabled.
        typed.setText(code.substring(1))
        assertFalse(confirm.findViewById<Button>(R.id.bt).isEnabled)
        // Any code other than the real one is refused, and the confirm screen stays open.
        typed.setText(if (code == "000000") "111111" else "000000")
        confirm.findViewById<View>(R.id.bt).performClick()
        waitForToast("验证码错误")
        assertFalse(confirm.isFinishing)
        typed.setText(code)
        confirm.findViewById<View>(R.id.bt).performClick()
        waitUntil { confirm.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)

        // Results are handed back up the chain: confirm to notice, which then finishes with
        // RESULT_OK itself, and notice to profile.
        shadowOf(notice).receiveResult(ask2, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(notice).resultCode)
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null)
        // After the deletion request, the profile reloads with cancel status 1, and a second try
        // shows the already-submitted notice instead.
        waitUntil { screen.info?.cancel?.status == 1 }
        screen.findViewById<View>(R.id.fl_delete_account).performClick()
        assertTrue(texts(shownDialog(screen, "can't delete again").window!!.decorView).contains("账号注销申请已提交,将在7个工作日内处理"))
    }

    @Test
    fun withoutABoundPhoneDeletionAsksToBindOne() {
        // This token's user has no bound phone.
        val screen = profile("tkwx10002")
        waitUntil { screen.shown(R.id.et_name) == "微信用户" }
        screen.findViewById<View>(R.id.fl_delete_account).performClick()
        waitForToast("请先完成手机号绑定")
    }
}
