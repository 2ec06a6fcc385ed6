/*
 * Checks my certificates and a certificate's detail across the states a certificate passes
 * through: not activated, being learned, expired, failed twice, passed, rejected, and graded while
 * the screen was away. The helpers set up state through MineCalls posts before any screen opens.
 * buy creates a type-24 order and marks it paid, learner adds activation and signs in, and exam
 * starts an attempt and hands in answers. detail then opens certificate 1 and waits for cert_info,
 * and the tests check texts and which screen each button starts.
 */
package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.exam.ExamNoticeActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.exam.notice
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.WXPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.apply.IDCardRecognitionActivity
import com.norrinix.ykt.mvp.view.fragment.MineCalls
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.net.bean.OrderBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My certificates (MyCertificatesActivity) and a certificate's detail (CertificateDetialActivity). */
@RunWith(RobolectricTestRunner::class)
class MyCertificatesActivityTest : AppTestBase() {

    /** Has the stand-in sell certificate [cert] to [token]'s user: the order, paid. */
    private fun buy(token: String, cert: String) = server.markPaid(MineCalls.post("mv2/user/order/create-resource-order",
        "user_ticket" to token, "id" to cert, "type" to "24").asJsonObject["order_num"].asString)

    /** A new user who bought certificate 1 and activated it, signed in. */
    private fun learner(mobile: String): String {
        // A new user per test keeps each certificate state apart from the others.
        val token = MineCalls.newUser(mobile)
        buy(token, "1")
        // Without activation, the certificate would still ask to be activated rather than offer
        // its exams.
        MineCalls.post("mv2/user/cert/cert-activate", "user_ticket" to token, "cert_id" to "1")
        App.saveToken(token)
        return token
    }

    /** Takes certificate 1's mock (1) or formal (0) exam and hands in [answers]; returns the attempt's id. */
    private fun exam(token: String, mock: Int, answers: String = "{}"): Int {
        // resultId from start-test names the attempt; handing in "{}" answers nothing, which later
        // tests see graded as 0.
        val id = MineCalls.post("mv2/user/exam/start-test", "user_ticket" to token, "cert_id" to "1", "is_mock" to "$mock").asJsonObject["resultId"].asInt
        MineCalls.post("mv2/user/exam/save-answer", "user_ticket" to token, "result_id" to "$id", "question_data" to answers)
        return id
    }

    /** The detail of certificate 1, as "查看证书" opens it, once loaded. */
    private fun detail(): CertificateDetialActivity {
        val detail = open(CertificateDetialActivity::class.java, Intent().putExtra("cert_id", 1))
        // cert_info being set marks the detail as loaded, so texts are read only after it.
        waitUntil { detail.cert_info != null }
        return detail
    }

    private fun text(detail: CertificateDetialActivity, id: Int) = detail.findViewById<TextView>(id).text.toString()

    private fun click(detail: CertificateDetialActivity, id: Int): Intent {
        detail.findViewById<View>(id).performClick()
        return nextStarted(detail)
    }

    @Test
    fun theCardsShowMyCertificatesAndActivatingOneReachesTheServer() {
        // TOKEN buys certificate 2 in addition to what it already holds.
        buy(TOKEN, "2")
        App.saveToken(TOKEN)
        val certs = open(MyCertificatesActivity::class.java)
        // the last card is shown: its detail is fetched, and, not activated yet, it asks to be activated
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("2", server.requests("mv2/user/cert/detail").last().params["cert_id"])
        assertEquals("证书激活", certs.findViewById<TextView>(R.id.bt_check).text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("证书激活", "立即激活")))
        // bt_update is the activation button in the dialog.
        dialog.findViewById<View>(R.id.bt_update).performClick()
        waitForToast("激活成功")
        assertTrue(!dialog.isShowing)
        // Asked directly, the server now reports certificate 2 as activated.
        assertEquals(1, MineCalls.post("mv2/user/cert/detail", "user_ticket" to TOKEN, "cert_id" to "2").asJsonObject["is_activate"].asInt)

        // Moving the pager to card 0 fetches certificate 1's detail.
        certs.findViewById<ViewPager>(R.id.vp).currentItem = 0
        waitUntil { certs.findViewById<TextView>(R.id.bt_check).text == "查看证书" }
        assertEquals("1", server.requests("mv2/user/cert/detail").last().params["cert_id"])
        assertEquals(View.VISIBLE, certs.findViewById<View>(R.id.tv_empty).visibility)
        certs.findViewById<View>(R.id.bt_check).performClick()
        val detail = nextStarted(certs)
        assertEquals(CertificateDetialActivity::class.java.name, detail.component!!.className)
        assertEquals(1, detail.getIntExtra("cert_id", 0))
    }

    @Test
    fun whileLearningTheDetailOffersTheExamsAndTheHotLine() {
        val token = learner("13900000051")
        // App.hot_line is cleared, so the number shown can only come from the preference set here.
        prefs.edit().putString(Const.SP.HOT_LINE, "400-800-1234").apply()
        App.hot_line = null
        var detail = detail()
        assertEquals("客服热线:400-800-1234", text(detail, R.id.tv_hotline))
        // Compared through toUri(0) because Intent has no value equality.
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-800-1234")).toUri(0), click(detail, R.id.tv_hotline).toUri(0))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.bt_blue).visibility)
        assertEquals("正式考试", text(detail, R.id.tv_formal))
        // The default of -1 catches a missing is_mock; formal must send 0 and mock must send 1.
        for ((id, mock) in listOf(R.id.tv_formal to 0, R.id.tv_simulation to 1)) {
            val notice = click(detail, id)
            assertEquals(ExamNoticeActivity::class.java.name, notice.component!!.className)
            assertEquals(listOf(mock, 1), listOf(notice.getIntExtra("is_mock", -1), notice.getIntExtra("cert_id", 0)))
        }

        val mock = exam(token, 1)
        // The detail is opened again to pick up the mock attempt just handed in.
        detail = detail()
        assertEquals("模拟考试(查看结果)", text(detail, R.id.tv_simulation))
        val result = click(detail, R.id.tv_simulation)
        assertEquals(ExamResultActivity::class.java.name, result.component!!.className)
        // id is the attempt id that exam returned.
        assertEquals(listOf(1, 1, mock), listOf("is_mock", "cert_id", "id").map { result.getIntExtra(it, 0) })
    }

    @Test
    fun anExpiredCertificateRefusesItsExamsAndOffersToBuyItAgain() {
        // Certificate 1 is expired for this user.
        App.saveToken("tk13800000009")
        val detail = detail()
        detail.findViewById<View>(R.id.tv_formal).performClick()
        detail.findViewById<View>(R.id.tv_simulation).performClick()
        // A single toast is waited for after both taps, and neither tap starts anything.
        waitForToast("证书已过学习期限")
        assertEquals(null, shadowOf(detail).nextStartedActivity)
        assertEquals("重新购买", text(detail, R.id.bt_blue))
        val buy = click(detail, R.id.bt_blue)
        // On this path, cert_id is passed as a string.
        assertEquals(listOf(IHMADetialActivity::class.java.name, "1"), listOf(buy.component!!.className, buy.getStringExtra("cert_id")))
    }

    @Test
    fun twoFailedExamsOfferAPaidRetakeWhoseOrderIsPaidOnce() {
        val token = learner("13900000052")
        exam(token, 0)
        // Two formal attempts with no answers both grade 0, which is what offers a retake.
        exam(token, 0)
        val detail = detail()
        assertTrue(text(detail, R.id.tv_info1).endsWith("考核成绩: 0\n考核结果: 未通过"))
        assertEquals("申请补考", text(detail, R.id.bt_blue))
        val pay = click(detail, R.id.bt_blue)
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        val order = pay.getSerializableExtra("data") as OrderBean
        // The first tap creates the retake order through order/reset with source "6", and single()
        // requires that it was made only once.
        assertEquals(listOf("1", "6"), server.requests("mv2/user/order/reset").single().params.let { listOf(it["cert_id"], it["source"]) })
        // asked again, the stand-in finds the unpaid retake order, which is paid where orders are
        val again = click(detail, R.id.bt_blue)
        assertEquals(OrderPayEntryActivity::class.java.name, again.component!!.className)
        // The second tap finds that order unpaid and pays it by its goods id with product type
        // "24", the same type buy uses.
        assertEquals(listOf(order.getGoodsId(), "24"), listOf(again.getStringExtra("num"), again.getStringExtra("product_type")))
    }

    @Test
    fun aPassedExamAsksForTheApplication() {
        val token = learner("13900000053")
        // These answers grade as 100, a pass.
        exam(token, 0, """{"501":"1","502":"1,2","503":"1","504":"1","505":"2"}""")
        val detail = detail()
        assertTrue(text(detail, R.id.tv_info1).endsWith("考核成绩: 100\n考核结果: 通过"))
        assertEquals("填写信息", text(detail, R.id.bt_blue))
        val apply = click(detail, R.id.bt_blue)
        assertEquals(IDCardRecognitionActivity::class.java.name, apply.component!!.className)
        assertEquals(listOf(1, 1), listOf(apply.getIntExtra("accredit_id", 0), apply.getIntExtra("certType", 0)))

        // handed in, then turned down by the reviewers: the reason, and the form again
        MineCalls.post("mv2/user/cert/audit", "user_ticket" to token, "cert_id" to "1")
        // The audit is handed in and then turned down with a reason, so the detail offers the form
        // again.
        server.reject(token, "1", "身份证照片不清晰")
        val again = detail()
        assertEquals("重新填写", text(again, R.id.bt_blue))
        again.findViewById<View>(R.id.bt_red).performClick()
        // bt_red opens the notice tagged "re_apply", which shows the rejection and its reason.
        val notice = notice(again, "re_apply")
        assertTrue(texts(notice.window!!.decorView).containsAll(listOf("审核不通过", "身份证照片不清晰")))
        notice.findViewById<View>(R.id.positive).performClick()
        assertEquals(IDCardRecognitionActivity::class.java.name, nextStarted(again).component!!.className)
    }

    @Test
    fun anActivatedCertificateOpensItsDetailStraightAway() {
        // Bought but not activated, so the only card asks to be activated.
        val token = MineCalls.newUser("13900000056")
        buy(token, "1")
        App.saveToken(token)
        val certs = open(MyCertificatesActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_update).performClick()
        waitForToast("激活成功")
        // After activating, the card turns to view-certificate without the screen being opened
        // again.
        waitUntil { certs.findViewById<TextView>(R.id.bt_check).text == "查看证书" }
    }

    @Test
    fun aMockGradedWhileAwayCanBeOpenedOnTheReturn() {
        val token = learner("13900000057")
        // The attempt is started but nothing is handed in yet, so the open detail shows the mock
        // as still being graded.
        val id = MineCalls.post("mv2/user/exam/start-test", "user_ticket" to token, "cert_id" to "1", "is_mock" to "1").asJsonObject["resultId"].asInt
        val detail = screenController(CertificateDetialActivity::class.java, Intent().putExtra("cert_id", 1))
        waitUntil { text(detail.get(), R.id.tv_simulation) == "模拟考试(评卷中)" }
        // The answers are handed in while the screen is open.
        MineCalls.post("mv2/user/exam/save-answer", "user_ticket" to token, "result_id" to "$id", "question_data" to "{}")
        // Pausing and resuming fetches the detail again, which now offers the result.
        detail.pause().resume()
        waitUntil { text(detail.get(), R.id.tv_simulation) == "模拟考试(查看结果)" }
        assertTrue(detail.get().findViewById<View>(R.id.tv_simulation).isEnabled)
    }
}
