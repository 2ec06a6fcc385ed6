/*
 * Tests ExamListActivity, the exam overview, with the mock exam in slot 1 and the formal exam in
 * slot 2. Before each test the exam server is reset and a token is set. The tests build exam
 * history with the exam package helpers sit, startExam, call and markPaid, then open the overview.
 * They check each slot's texts and what each button starts. The click helper taps a view and
 * returns the Intent the activity started.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.exam.ALL_RIGHT
import com.norrinix.exam.ExamNoticeActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.exam.call
import com.norrinix.exam.freshServer
import com.norrinix.exam.sit
import com.norrinix.exam.startExam
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.ykt.mvp.view.course.offline
import com.norrinix.wxapi.WXPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.net.bean.OrderResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExamListActivityTest : AppTestBase() {

    @Before
    fun signedIn() {
        freshServer()
        App.token = TOKEN
    }

    /** The overview as LearnFragment opens it, once the exam list has come. */
    private fun overview(): ExamListActivity {
        // The exam list arrives asynchronously, so the test waits for data; before it arrives the
        // buttons start nothing, as the last test shows.
        val list = open(ExamListActivity::class.java, Intent().putExtra("cert_classify", "").putExtra("cert_id", 1).putExtra("examable", true))
        waitUntil { list.data != null }
        return list
    }

    private fun ExamListActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ExamListActivity.click(id: Int): Intent {
        findViewById<View>(id).performClick()
        return nextStarted(this)
    }

    @Test
    fun theOverviewStartsTheMockOrTheFormalExamAndOpensTheRecords() {
        val list = overview()
        assertEquals("初级会计职业能力证书模拟考试", list.text(R.id.tv_title_1))
        // With no attempts yet, one attempt remains.
        assertEquals("剩余考试次数: 1", list.text(R.id.tv_info_1))
        assertEquals("开始考试", list.text(R.id.bt_action_1))
        assertEquals("开始考试", list.text(R.id.bt_action_2))
        val mock = list.click(R.id.bt_action_1)
        assertEquals(ExamNoticeActivity::class.java.name, mock.component!!.className)
        assertEquals(1, mock.getIntExtra("cert_id", 0))
        assertEquals(1, mock.getIntExtra("is_mock", 0))
        // -1 as the default tells a missing extra apart from an is_mock of 0.
        assertEquals(0, list.click(R.id.bt_action_2).getIntExtra("is_mock", -1))
        val records = list.click(R.id.tv_right)
        assertEquals(ExamRecordActivity::class.java.name, records.component!!.className)
        assertEquals(1, records.getIntExtra("cert_id", 0))
    }

    @Test
    fun gradedExamsShowTheirScoreAndSealAndOpenTheirResults() {
        // sit returns the id of the graded attempt; here the mock attempt scores 0 and one formal
        // attempt is sat.
        val mockId = sit(1)
        sit(0)
        var list = overview()
        assertEquals("查看成绩", list.text(R.id.bt_action_1))
        assertEquals("0分", list.text(R.id.tv_score_1))
        // The seal is shown for this 0-point mock, while the 100-point formal result below hides
        // it.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.iv_seal_1).visibility)
        val mock = list.click(R.id.bt_action_1)
        assertEquals(ExamResultActivity::class.java.name, mock.component!!.className)
        assertEquals(listOf(1, 1, mockId), listOf(mock.getIntExtra("cert_id", 0), mock.getIntExtra("is_mock", 0), mock.getIntExtra("id", 0)))
        // The overview asks the result screen for more_option true, whereas the records screen
        // passes false.
        assertEquals(true, mock.getBooleanExtra("more_option", false))
        assertEquals("补考", list.text(R.id.bt_action_2))
        // After one graded formal attempt, slot 2 offers a retake and still shows one attempt
        // left.
        assertEquals("剩余考试次数: 1", list.text(R.id.tv_info_2))
        assertEquals(ExamNoticeActivity::class.java.name, list.click(R.id.bt_action_2).component!!.className)

        // ALL_RIGHT answers every question correctly, so the formal attempt scores 100.
        val passed = sit(0, ALL_RIGHT)
        list = overview()
        assertEquals("查看成绩", list.text(R.id.bt_action_2))
        assertEquals("100分", list.text(R.id.tv_score_2))
        assertEquals(View.GONE, list.findViewById<View>(R.id.iv_seal_2).visibility)
        val formal = list.click(R.id.bt_action_2)
        assertEquals(ExamResultActivity::class.java.name, formal.component!!.className)
        assertEquals(listOf(0, passed), listOf(formal.getIntExtra("is_mock", -1), formal.getIntExtra("id", 0)))
    }

    @Test
    fun aBlockedExamSaysWhyAndARetakeIsBoughtThroughOneOrder() {
        // A mock that is started but not sat stays in grading, so slot 1 shows grading and tapping
        // it only toasts.
        startExam(1)
        sit(0)
        // Two graded formal attempts leave slot 2 offering to buy a retake.
        sit(0)
        var list = overview()
        assertEquals("正在评卷", list.text(R.id.bt_action_1))
        list.findViewById<View>(R.id.bt_action_1).performClick()
        waitForToast("试卷正在评卷中,请耐心等待")
        assertEquals("购买补考", list.text(R.id.bt_action_2))
        val pay = list.click(R.id.bt_action_2)
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        // The purchase starts WXPayEntryActivity with order_type 17 and an OrderResult carrying
        // the order number.
        assertEquals(17, pay.getIntExtra("order_type", 0))
        val order = (pay.getSerializableExtra("data") as OrderResult).order_num!!
        // single() proves that exactly one reset order, with source "6", was created.
        assertEquals("6", server.requests("mv2/user/order/reset").single().params["source"])
        val again = list.click(R.id.bt_action_2)
        assertEquals(OrderPayEntryActivity::class.java.name, again.component!!.className)
        // A second tap does not create a new order; it reopens the same order number with
        // product_type "24".
        assertEquals(listOf(order, "24"), listOf(again.getStringExtra("num"), again.getStringExtra("product_type")))

        server.markPaid(order)
        sit(0)
        // Each paid order allows one more sitting; the second order is created and paid directly
        // through call before that sitting.
        server.markPaid(call("mv2/user/order/reset", "cert_id" to 1, "source" to 6).asJsonObject["order_num"].asString)
        sit(0)
        list = overview()
        // After both bought retakes have been used, slot 2 reports no retake eligibility and only
        // toasts.
        assertEquals("无补考资格", list.text(R.id.bt_action_2))
        list.findViewById<View>(R.id.bt_action_2).performClick()
        waitForToast("无补考资格")

        // A different account's token: its mock button toasts that certificate study has expired.
        App.token = "tk13800000009"
        list = overview()
        list.findViewById<View>(R.id.bt_action_1).performClick()
        waitForToast("证书学习已过期")
    }

    @Test
    fun aTapWithoutTheListDoesNothing() = offline {
        val list = open(ExamListActivity::class.java, Intent().putExtra("cert_id", 1))
        list.findViewById<View>(R.id.bt_action_1).performClick()
        list.findViewById<View>(R.id.bt_action_2).performClick()
        assertNull(shadowOf(list).nextStartedActivity)
    }
}
