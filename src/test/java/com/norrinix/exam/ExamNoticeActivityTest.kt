/*
 * Checks the rules screen shown before a formal or mock exam. Its text uses the length and pass
 * mark set on App, and its start button raises a confirmation notice whose positive button starts
 * ExamActivity. A mock can be taken only once: after a mock is started on the server, the rules
 * only toast.
 */
package com.norrinix.exam

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExamNoticeActivityTest : AppTestBase() {

    /** The exam length and pass mark as the dictionary gave them. */
    @Before
    fun signedIn() {
        // These are set after the server restart, and the rules text shows them as 90 minutes and
        // 60 points.
        freshServer()
        App.token = TOKEN
        App.testTime = 90
        App.passScore = 60
    }

    /** As ExamListActivity opens the rules. */
    private fun rules(mock: Int) = open(ExamNoticeActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("is_mock", mock))

    private fun ExamNoticeActivity.start(button: Int) {
        findViewById<View>(R.id.bt_start).performClick()
        // The start button raises the "exam" notice, and [button] chooses confirm or cancel within
        // it.
        notice(this, "exam").findViewById<View>(button).performClick()
    }

    @Test
    fun theFormalRulesStartThePaperTheServerHandsOut() {
        val rules = rules(0)
        assertEquals("正式考试", rules.title)
        val text = rules.findViewById<TextView>(R.id.tv_info).text.toString()
        assertTrue(text.contains("考试时长：90分钟") && text.contains("卷面成绩达60分及以上"))
        rules.start(R.id.positive)
        val exam = nextStarted(rules)
        assertEquals(ExamActivity::class.java.name, exam.component!!.className)
        assertEquals(listOf(0, 1, 1, 7200), listOf("is_mock", "cert_id", "paper_id", "flag").map { exam.getIntExtra(it, -1) })
        // The formal paper is requested from exam/test with the certificate id, and the rules
        // screen closes once the exam starts.
        assertEquals("1", server.requests("mv2/user/exam/test").single().params["cert_id"])
        assertTrue(rules.isFinishing)
    }

    @Test
    fun theMockRulesStartTheMockOnceAndCancelStaysOnTheRules() {
        var rules = rules(1)
        assertEquals("模拟考试", rules.title)
        assertTrue(rules.findViewById<TextView>(R.id.tv_info).text.contains("考试时长90分钟"))
        rules.start(R.id.negative)
        // Cancelling sends no mock request at all.
        assertTrue(server.requests("mv2/user/exam/mock").isEmpty())
        rules.start(R.id.positive)
        assertEquals(1, nextStarted(rules).getIntExtra("is_mock", -1))

        // Starting a mock on the server uses up the one mock chance, so the next start only
        // toasts, leaves the rules open and starts nothing.
        startExam(1)
        rules = rules(1)
        rules.start(R.id.positive)
        waitForToast("模拟考试只有一次机会")
        assertFalse(rules.isFinishing)
        assertEquals(null, shadowOf(rules).nextStartedActivity)
    }
}
