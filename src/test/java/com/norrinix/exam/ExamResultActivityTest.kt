/*
 * Checks the result screen for formal exams and course tests against the restarted stub server.
 * Each test first hands in answers through the shared helpers, then opens ExamResultActivity with
 * the extras its callers pass and waits until the question list has loaded. It then follows the
 * buttons and rows to the screens they start: the review, the retake rules, the certificate, the
 * test history or a retest. The retest path also runs an ExamActivity and feeds its result back by
 * hand.
 */
package com.norrinix.exam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExamResultActivityTest : AppTestBase() {

    @Before
    fun signedIn() {
        freshServer()
        App.token = TOKEN
    }

    /**
     * Collects the type of every MessageEvent posted on the default EventBus while this object is
     * registered.
     */
    class Scores {
        val got = ArrayList<MessageType>()

        @Subscribe
        fun on(event: MessageEvent) {
            got.add(event.type)
        }
    }

    private fun result(intent: Intent): ExamResultActivity {
        val result = open(ExamResultActivity::class.java, intent)
        // The question list fills only after the server answers, so checks wait until it is
        // non-empty.
        waitUntil { result.question!!.isNotEmpty() }
        return result
    }

    private fun ExamResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ExamResultActivity.heads(vararg ids: Int) = ids.map { head.findViewById<TextView>(it).text.toString() }

    /** The row at [position], scrolled into view. */
    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView binds only rows near the screen, so the list is scrolled to the row and
        // the row is awaited before its view is taken.
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun ExamActivity.page(n: Int): View {
        val pager = findViewById<ViewGroup>(R.id.vp)
        return (0 until pager.childCount).map(pager::getChildAt).first { it.findViewById<TextView>(R.id.tv_title).text.startsWith("$n、") }
    }

    /**
     * A drawable loaded twice gives two different objects, so the option's index background is
     * compared with the given drawable by constant state.
     */
    private fun View.marked(option: Int, drawable: Int) = findViewById<ViewGroup>(R.id.ll_options).getChildAt(option).findViewById<View>(R.id.tv_index)
        .background.constantState == ContextCompat.getDrawable(context, drawable)!!.constantState

    @Test
    fun aFailedFormalExamShowsItsScoreOpensEachQuestionAndMistakeForReviewAndOffersTheRetake() {
        // 501 is answered wrong, 502 and 503 right, and 504 and 505 are left blank: two right,
        // three wrong, score 40.
        val id = sit(0, """{"501":"2","502":"1,2","503":"1"}""")
        val result = result(Intent().putExtra("cert_id", 1).putExtra("is_mock", 0).putExtra("id", id))
        assertEquals("考试结果", result.text(R.id.result_title))
        assertEquals("本次考试未通过，继续加油吧！", result.text(R.id.tv_message))
        assertEquals(listOf(" 答对: 2", " 答错: 3", "40"), result.heads(R.id.tv_right, R.id.tv_fault, R.id.tv_average))
        val grid = result.findViewById<RecyclerView>(R.id.recycler)
        // Grid position 2 opens the review at playing_position 1.
        grid.row(2).performClick()
        val review = nextStarted(result)
        assertEquals(listOf(true, 1, id), listOf(review.getBooleanExtra("is_result", false), review.getIntExtra("playing_position", -1), review.getIntExtra("result_id", 0)))
        // Scrolling to grid position 6 brings the footer's mistake list into view; its row 2 opens
        // the review at playing_position 3.
        grid.row(6)
        result.foot.row(2).performClick()
        assertEquals(3, nextStarted(result).getIntExtra("playing_position", -1))

        // In the review the submit control is hidden and the pager starts on index 1. Question 1's
        // picked option 1 is marked wrong, next to option 0 marked right.
        val exam = open(ExamActivity::class.java, review)
        waitUntil { exam.findViewById<ViewGroup>(R.id.vp).childCount == 5 }
        assertEquals(View.GONE, exam.tv_right!!.visibility)
        assertEquals(1, exam.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp).currentItem)
        assertTrue(texts(exam.page(2)).contains("参考答案: A,B"))
        assertTrue(exam.page(1).marked(1, R.drawable.exam_result_fault) && exam.page(1).marked(0, R.drawable.exam_result_right))
        // The review screen still runs the exam timer, so it is cancelled here.
        exam.timer.cancel()

        val retake = result.findViewById<TextView>(R.id.bt)
        assertEquals("补考", retake.text.toString())
        // A failed formal exam offers a retake, which opens the formal rules for the same
        // certificate and closes the result screen.
        retake.performClick()
        val rules = nextStarted(result)
        assertEquals(ExamNoticeActivity::class.java.name, rules.component!!.className)
        assertEquals(listOf(0, 1), listOf(rules.getIntExtra("is_mock", -1), rules.getIntExtra("cert_id", 0)))
        assertTrue(result.isFinishing)
    }

    @Test
    fun aPassedFormalExamLeadsToTheCertificateAndAMissingResultCloses() {
        val id = sit(0, ALL_RIGHT)
        val result = result(Intent().putExtra("cert_id", 1).putExtra("is_mock", 0).putExtra("id", id))
        assertEquals("恭喜您已顺利通过考试！", result.text(R.id.tv_message))
        assertTrue(result.text(R.id.info).contains("考试成绩: 100分"))
        // A pass leads to the certificate detail screen for the same certificate instead.
        result.findViewById<View>(R.id.bt).performClick()
        val cert = nextStarted(result)
        assertEquals(CertificateDetialActivity::class.java.name, cert.component!!.className)
        assertEquals(1, cert.getIntExtra("cert_id", 0))

        // With is_mock 1 and no id the screen finds no result, so it toasts and closes.
        val none = open(ExamResultActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("is_mock", 1))
        waitForToast("获取数据出错")
        assertTrue(none.isFinishing)
    }

    @Test
    fun aTestsResultTellsItsScoreLeadsToTheHistoryAndARetestReloadsIt() {
        // One question right out of three; 33 is passed in as that score.
        test(1, """{"1101":"3"}""")
        // Registered only while the screen opens, so got holds just the events from opening, one
        // after event.
        val scores = Scores().also { EventBus.getDefault().register(it) }
        val result = result(Intent().putExtra("course_id", 1).putExtra("cert_id", 1).putExtra("front_back", 1).putExtra("is_continue", 0)
            .putExtra("type_identify", 2).putExtra("score", 33).putExtra("classroom_course_id", 0))
        EventBus.getDefault().unregister(scores)
        assertEquals(listOf(MessageType.after), scores.got)
        assertEquals("测试结果", result.text(R.id.result_title))
        assertEquals(listOf(" 答对: 1", "1/1"), result.heads(R.id.tv_right, R.id.tv_times))
        result.findViewById<View>(R.id.iv_histroy).performClick()
        val history = nextStarted(result)
        assertEquals(TestRecordActivity::class.java.name, history.component!!.className)
        assertEquals(listOf(1, 1, 0), listOf("course_id", "front_back", "is_continue").map { history.getIntExtra(it, -1) })

        // The retest is started for a result under GO_RETEST_EXAM, and its intent carries
        // from_result.
        result.findViewById<View>(R.id.bt).performClick()
        val again = shadowOf(result).nextStartedActivityForResult
        assertEquals(Const.REQUEST_CODE.GO_RETEST_EXAM, again.requestCode)
        assertTrue(nextStarted(result).getBooleanExtra("from_result", false))
        val exam = open(ExamActivity::class.java, again.intent)
        waitUntil { exam.findViewById<ViewGroup>(R.id.vp).childCount == 3 }
        exam.findViewById<View>(R.id.tv_right).performClick()
        notice(exam, "submit_notice").findViewById<View>(R.id.negative).performClick()
        // Because it came from the result screen, the handed-in retest finishes without opening
        // another result.
        waitUntil { exam.isFinishing }
        exam.timer.cancel()
        assertEquals(null, shadowOf(exam).nextStartedActivity)
        // Feeding the retest's result back makes the screen reload with the new record id, so the
        // attempts read 2/2.
        shadowOf(result).callOnActivityResult(again.requestCode, shadowOf(exam).resultCode, shadowOf(exam).resultIntent)
        val record = shadowOf(exam).resultIntent.getIntExtra("record_id", 0).toString()
        waitUntil { server.requests("mv2/user/course/test-result").last().params["record_id"] == record }
        waitUntil { result.heads(R.id.tv_times) == listOf("2/2") }
        // Back returns RESULT_OK with the course id.
        result.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
        assertEquals(1, shadowOf(result).resultIntent.getIntExtra("course_id", 0))
    }
}
