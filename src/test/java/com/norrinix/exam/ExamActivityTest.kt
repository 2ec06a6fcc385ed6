/*
 * Drives the exam screen under Robolectric against a stub platform server, which is restarted
 * before each test so the seed user's exam chances start fresh. The top-level helpers call the
 * server directly over OkHttp to set up or check state, such as starting a paper, handing in
 * answers or handing in a course test. The UI helpers find the dialogs and alerts the screen
 * raises. Each test opens ExamActivity with the extras a caller would send, then taps through
 * pages, the answer card or the back button. It then reads what the server recorded under
 * save-answer, auto-save-answer or save-test-result, and exams opened here are kept so their
 * timers can be cancelled afterwards.
 */
package com.norrinix.exam

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import edu.melvora.swant.baselib.common.base.net.BaseNet
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.PlatformServer

/** Exams change what the seed user may still take: each test of the exam screens starts from the seed. */
internal fun freshServer() {
    // The old server is stopped before a new one starts, and the system property is rewritten with
    // the new instance's url so app calls made through BaseNet reach the fresh seed.
    AppTestBase.server.stop()
    AppTestBase.server = PlatformServer.start()
    System.setProperty(BaseNet.SERVER, AppTestBase.server.url())
}

/** Posts [fields] to the server stand-in for [token]'s user, as the app does; the answer as sent. */
internal fun post(path: String, vararg fields: Pair<String, Any>, token: String = AppTestBase.TOKEN): String {
    // The ticket is added first and every field is sent as its toString, so an Int such as 1
    // arrives as "1"; the body is read once as text, and a missing body throws on the non-null
    // assertion.
    val body = FormBody.Builder().add("user_ticket", token).apply { fields.forEach { add(it.first, it.second.toString()) } }.build()
    return OkHttpClient().newCall(Request.Builder().url(AppTestBase.server.url() + "/" + path).post(body).build()).execute().body!!.string()
}

/** The data of [post]'s answer. */
internal fun call(path: String, vararg fields: Pair<String, Any>, token: String = AppTestBase.TOKEN): JsonElement =
    JsonParser.parseString(post(path, *fields, token = token)).asJsonObject["data"]

/** Certificate 1's paper answered right. */
internal const val ALL_RIGHT = """{"501":"1","502":"1,2","503":"1","504":"1","505":"2"}"""

/** Starts certificate 1's mock (1) or formal (0) exam; its result id. */
internal fun startExam(mock: Int) = call("mv2/user/exam/start-test", "cert_id" to 1, "paper_id" to 1, "is_mock" to mock).asJsonObject["resultId"].asInt

/** Takes certificate 1's mock or formal exam and hands in [answers]; its result id. */
internal fun sit(mock: Int, answers: String = "{}") = startExam(mock).also { call("mv2/user/exam/save-answer", "result_id" to it, "question_data" to answers) }

/** Hands in course [course]'s after-class test with [answers]; its record id. */
internal fun test(course: Int, answers: String) =
    call("mv2/user/course/save-test-result", "cert_id" to 1, "course_id" to course, "times" to 30, "question_data" to answers).asJsonObject["record_id"].asInt

/** The dialog of the DialogFrag4Notice shown under [tag], once it shows. */
internal fun AppTestBase.notice(activity: FragmentActivity, tag: String): Dialog {
    var dialog: Dialog? = null
    // The fragment may not be added yet, or its dialog not shown yet, so both are rechecked on
    // each poll and the dialog captured by the last check is returned.
    waitUntil { dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog; dialog?.isShowing == true }
    return dialog!!
}

internal fun Dialog.message() = findViewById<TextView>(R.id.content).text.toString()

/** Presses a button of an alert dialog; its listener runs from the main looper. */
internal fun AlertDialog.press(which: Int) {
    // Clicking only posts the listener to the main looper; idling the looper runs the listener
    // before the test checks anything.
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The alert dialog showing [message], once it shows. */
internal fun AppTestBase.alert(message: String): AlertDialog {
    // Matching on the message as well as on the latest dialog keeps an earlier alert from being
    // taken for the one awaited.
    waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message == message } == true }
    return ShadowAlertDialog.getLatestAlertDialog()
}

@RunWith(RobolectricTestRunner::class)
class ExamActivityTest : AppTestBase() {
    /**
     * Holds every ExamActivity this class opens, so stopClocks can cancel each one's timer;
     * otherwise those timer threads would outlive the test.
     */
    private val opened = ArrayList<ExamActivity>()

    @Before
    fun signedIn() {
        // The server restarts before the token is set, so each test begins with the seed's
        // untouched exam and test records.
        freshServer()
        App.token = TOKEN
    }

    /** The clock of an exam runs on a timer thread of its own. */
    @After
    fun stopClocks() = opened.forEach { it.timer.cancel() }

    /**
     * Questions load from the server after the screen is created, so this waits until the pager
     * holds exactly [questions] pages; the count passed must match the paper.
     */
    private fun exam(intent: Intent, questions: Int): ExamActivity {
        val exam = open(ExamActivity::class.java, intent).also { opened.add(it) }
        waitUntil { exam.findViewById<ViewGroup>(R.id.vp).childCount == questions }
        return exam
    }

    /** As ExamNoticeActivity opens the formal exam. */
    private fun formal() = exam(Intent().putExtra("is_mock", 0).putExtra("cert_id", 1).putExtra("paper_id", 1).putExtra("flag", 7200), 5)

    /**
     * Pager children need not be in question order, so a page is found by its title prefix:
     * question 3's title begins with "3、".
     */
    private fun ExamActivity.page(n: Int): View {
        val pager = findViewById<ViewGroup>(R.id.vp)
        return (0 until pager.childCount).map(pager::getChildAt).first { it.findViewById<TextView>(R.id.tv_title).text.startsWith("$n、") }
    }

    /** Taps the options (from 0) of question [n]. */
    private fun ExamActivity.pick(n: Int, vararg options: Int) = options.forEach {
        // Option indexes start at 0 while the answer ids sent start at 1, so tapping option 0 of
        // question 1 is sent as "501":"1".
        page(n).findViewById<ViewGroup>(R.id.ll_options).getChildAt(it).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ExamActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Joins the current number with the total view; together they read "1/5" on the first of five
     * pages.
     */
    private fun ExamActivity.at() = findViewById<TextView>(R.id.text_exam_num).text.toString() + findViewById<TextView>(R.id.text_exam_all).text

    /**
     * The card is started by the exam, so the started intent is taken and the card is opened with
     * a copy of it. The intent is returned too, so a test can reopen the card with the same data.
     */
    private fun openCard(exam: ExamActivity): Pair<Intent, SubmitCardActivity> {
        exam.tap(R.id.cl_submit_card)
        val intent = nextStarted(exam)
        return intent to open(SubmitCardActivity::class.java, Intent(intent))
    }

    @Test
    fun anExamIsAnsweredPageByPageAndHandedInWithItsGapsThenScored() {
        // Tapping one option on a single-choice question moves on by itself (1/5 to 2/5), while a
        // multi-choice question waits for the next button.
        val exam = formal()
        waitUntil { exam.title.startsWith("倒计时 ") }
        assertEquals("1/5", exam.at())
        exam.pick(1, 0)
        assertEquals("2/5", exam.at())
        exam.pick(2, 0, 1)
        exam.tap(R.id.tv_next)
        assertEquals("3/5", exam.at())
        exam.pick(3, 1)
        exam.tap(R.id.tv_pre)
        assertEquals("2/5", exam.at())
        // Questions 4 and 5 are left untouched, so the notice counts 2 gaps; in this notice it is
        // the negative button that hands the paper in.
        exam.tap(R.id.tv_right)
        val gaps = notice(exam, "submit_notice")
        assertEquals("您还有2题未作答,确认现在提交试卷?", gaps.message())
        gaps.findViewById<View>(R.id.negative).performClick()
        alert("提交成功").press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Activity.RESULT_OK, shadowOf(exam).resultCode)
        assertTrue(exam.isFinishing)
        val sent = server.requests("mv2/user/exam/save-answer").single().params
        // Unanswered questions are sent with empty answers. Against ALL_RIGHT only 501 and 502
        // match, two of five, and the stored score is expected to be 40.
        assertEquals("""{"501":"1","502":"1,2","503":"2","504":"","505":""}""", sent["question_data"])
        assertEquals(40, call("mv2/user/exam/result", "cert_id" to 1, "is_mock" to 0, "id" to sent["result_id"]!!).asJsonObject["score"].asInt)
    }

    @Test
    fun shortAnswersAndCaseAnalysesAreTypedAndSavedPageByPage() {
        // A second seeded user, whose certificate 2 paper ends with a short-answer page and a
        // case-analysis page.
        App.token = "tk13800000009"
        val exam = exam(Intent().putExtra("is_mock", 0).putExtra("cert_id", 2).putExtra("paper_id", 2).putExtra("flag", 7200), 5)
        // Pages 1 to 3 are skipped, so they are the three gaps the notice reports later.
        repeat(3) { exam.tap(R.id.tv_next) }
        for ((n, type, text) in listOf(Triple(4, "简答题", "组织战略"), Triple(5, "案例分析题", "人员招聘"))) {
            assertEquals("$n/5", exam.at())
            assertEquals(type, exam.page(n).findViewById<TextView>(R.id.tv_type).text.toString())
            exam.page(n).findViewById<android.widget.EditText>(R.id.et).setText(text)
            // Each text page has its own save button. Saving the last page brings up the hand-in
            // notice without the submit control being tapped.
            exam.page(n).findViewById<View>(R.id.bt).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitForToast("保存成功")
        val gaps = notice(exam, "submit_notice")
        assertEquals("您还有3题未作答,确认现在提交试卷?", gaps.message())
        gaps.findViewById<View>(R.id.negative).performClick()
        alert("提交成功")
        val sent = server.requests("mv2/user/exam/save-answer").single().params
        // Text answers are sent as typed, keyed by question id, at the end of the answer map.
        assertTrue(sent["question_data"]!!.endsWith(""""604":"组织战略","605":"人员招聘"}"""))
        assertEquals(20, call("mv2/user/exam/result", "cert_id" to 2, "is_mock" to 0, "id" to sent["result_id"]!!, token = "tk13800000009").asJsonObject["score"].asInt)
        // the review shows a text question's reference answer as written, commas and all
        val review = exam(Intent().putExtra("is_result", true).putExtra("result_id", sent["result_id"]!!.toInt()), 5)
        // The review is opened with is_result and the result id alone, and it waits for the same
        // five pages before page 5 is read.
        assertTrue(texts(review.page(5)).contains("参考答案: 离职面谈,分析原因"))
    }

    @Test
    fun theAnswerCardCountsJumpsToAQuestionHandsInOrCancels() {
        val exam = formal()
        exam.pick(1, 0)
        // intent is kept so the card can be reopened later with the same data.
        var (intent, card) = openCard(exam)
        assertEquals("答题情况：已答1 未答4", card.findViewById<TextView>(R.id.tv_progress).text.toString())
        val grid = card.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_exam_status)
        waitUntil { grid.childCount == 5 }
        // Child 3 of the grid is the fourth question. The card's result is fed back by hand under
        // request code 1, which moves the exam to 4/5.
        grid.getChildAt(3).performClick()
        shadowOf(exam).callOnActivityResult(1, shadowOf(card).resultCode, null)
        assertEquals("4/5", exam.at())

        card = openCard(exam).second
        // Tapping the background closes the card with DO_NOTHING, which leaves the exam as it is.
        card.findViewById<View>(R.id.fl_bg).performClick()
        assertEquals(ExamActivity.DO_NOTHING, shadowOf(card).resultCode)
        card = open(SubmitCardActivity::class.java, Intent(intent))
        card.findViewById<View>(R.id.tv_submit).performClick()
        val gaps = notice(card, "resure")
        // Only question 1 was answered, so there are 4 gaps. Confirming sets the card's result,
        // and passing that result to the exam hands the paper in exactly once.
        assertEquals("您还有4题未作答,确认现在提交试卷?", gaps.message())
        gaps.findViewById<View>(R.id.negative).performClick()
        shadowOf(exam).callOnActivityResult(1, shadowOf(card).resultCode, null)
        alert("提交成功")
        assertEquals(1, server.requests("mv2/user/exam/save-answer").size)

        // Opened with no extras, the card has no data to show and reports this with a toast.
        open(SubmitCardActivity::class.java)
        waitForToast("数据错误")
    }

    @Test
    fun aTimedExamSavesAsItGoesWarnsAtThirtyMinutesAndHandsItselfInAtZero() {
        val exam = formal()
        exam.pick(1, 0)
        // Shortens the autosave gap so that a save happens during the wait, then widens it so
        // later autosaves cannot muddle the checks.
        exam.autu_commit_spacing = 1
        waitUntil { server.requests("mv2/user/exam/auto-save-answer").any { it.params["question_data"]!!.startsWith("""{"501":"1",""") } }
        exam.autu_commit_spacing = Int.MAX_VALUE
        val id = server.requests("mv2/user/exam/auto-save-answer").last().params["result_id"]!!
        // continue-test returns what the autosave stored, which shows question 501 kept as "1".
        val kept = call("mv2/user/exam/continue-test", "is_mock" to 0, "result_id" to id).asJsonObject["already_answer"].asJsonArray
        assertEquals("1", kept.first { it.asJsonObject["question_id"].asString == "501" }.asJsonObject["answer"].asString)
        // 1801 seconds is one second over 30 minutes; the test expects the 30-minute reminder to
        // follow.
        exam.remain = 1801
        assertEquals("距离考试结束还剩30分钟", notice(exam, "remind_time").message())
        // With 1 second left the clock runs out. The exam hands itself in by sending save-answer
        // and shows the closing notice, whose positive button finishes with RESULT_OK.
        exam.remain = 1
        val end = notice(exam, "exam_close")
        assertEquals("考试已结束,系统已帮您自动交卷!", end.message())
        waitUntil { server.requests("mv2/user/exam/save-answer").isNotEmpty() }
        end.findViewById<View>(R.id.positive).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(exam).resultCode)
        assertTrue(exam.isFinishing)
    }

    @Test
    fun backAsksFirstAndConfirmingHandsTheExamIn() {
        val exam = formal()
        // The first back press asks for confirmation; the negative button keeps the exam open and
        // sends nothing.
        exam.onBackPressed()
        var ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("考试机会珍贵\n点击确认退出当前正式考试", shadowOf(ask).message)
        ask.press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(server.requests("mv2/user/exam/save-answer").isEmpty())
        exam.onBackPressed()
        ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.press(AlertDialog.BUTTON_POSITIVE)
        alert("提交成功").press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(exam.isFinishing)
    }

    @Test
    fun anUnfinishedExamResumesWithItsSavedAnswersAndAnEndedOneCloses() {
        // An exam started and partly autosaved directly on the server, then opened by its result
        // id, acts as one that was left unfinished.
        val id = startExam(0)
        call("mv2/user/exam/auto-save-answer", "result_id" to id, "question_data" to """{"501":"1","502":"1,2"}""")
        val resume = Intent().putExtra("result_id", id).putExtra("is_mock", 0).putExtra("cert_id", 1)
        val exam = exam(Intent(resume), 5)
        // Resuming reads the saved answers through continue-test with the mock flag passed on, so
        // the card counts the two saved answers.
        assertEquals("0", server.requests("mv2/user/exam/continue-test").single().params["is_mock"])
        assertEquals("答题情况：已答2 未答3", openCard(exam).second.findViewById<TextView>(R.id.tv_progress).text.toString())

        // Handing the same result in directly ends it, so opening it again only toasts and closes.
        call("mv2/user/exam/save-answer", "result_id" to id, "question_data" to "{}")
        val ended = open(ExamActivity::class.java, Intent(resume)).also { opened.add(it) }
        waitForToast("考试已结束")
        assertTrue(ended.isFinishing)
    }

    @Test
    fun anAfterClassTestIsScoredIntoTheCachedCertificateAndOpensItsResult() {
        // Caches certificate 1's course data, which the hand-in is expected to update.
        CourseLearningActivity.saveCertBean(post("mv2/user/course/learn-course", "cert_id" to 1), 1)
        // With no is_mock but with course_id and is_continue 0, the screen runs course 1's
        // three-question after-class test.
        val test = exam(Intent().putExtra("cert_id", 1).putExtra("course_id", 1).putExtra("is_continue", 0), 3)
        assertEquals("课后测试", test.title)
        // The picks are sent as 1101=3, 1102=1 and 1103=1. Only 1102 is wrong, and two right out
        // of three gives 67.
        test.pick(1, 2)
        test.pick(2, 0)
        test.pick(3, 0)
        test.tap(R.id.tv_right)
        val sure = notice(test, "submit_notice")
        assertEquals("确认现在提交试卷?", sure.message())
        // Here the positive button hands in, and the result screen opens with front_back 1.
        sure.findViewById<View>(R.id.positive).performClick()
        val result = nextStarted(test)
        assertEquals(ExamResultActivity::class.java.name, result.component!!.className)
        assertEquals(listOf(1, 1, 1, 67), listOf("course_id", "cert_id", "front_back", "score").map { result.getIntExtra(it, 0) })
        assertEquals(Activity.RESULT_OK, shadowOf(test).resultCode)
        val back = shadowOf(test).resultIntent
        assertEquals(listOf(1, 67), listOf(back.getIntExtra("course_id", 0), back.getIntExtra("score", 0)))
        val sent = server.requests("mv2/user/course/save-test-result").single().params
        assertEquals(listOf("1", "2", """{"1101":"3","1102":"1","1103":"1"}"""), listOf(sent["cert_id"], sent["type"], sent["question_data"]))
        // The record id returned to the caller is the newest entry in the course's test record.
        assertEquals(call("mv2/user/course/test-record", "course_id" to 1).asJsonArray[0].asJsonObject["record_id"].asInt, back.getIntExtra("record_id", 0))
        val course = App.cert_bean!!.lectureInfo!!.flatMap { it.courseList!! }.first { it.course_id == 1 }
        // The cached certificate now shows one after-class attempt scored 67.
        assertEquals(listOf(1, 67), listOf(course.progress!!.review_test_count, course.progress!!.review_test_score))
    }

    @Test
    fun aPreClassSelfAssessmentUsesThePreviewCallsAndScoresAnEmptyHandIn() {
        // front_back 0 makes this a two-question pre-class self assessment, fetched through
        // preview-test-question.
        val test = exam(Intent().putExtra("course_id", 2).putExtra("front_back", 0), 2)
        assertEquals("课前自评", test.title)
        assertEquals(1, server.requests("mv2/user/course/preview-test-question").size)
        test.tap(R.id.tv_right)
        // Handing in with nothing picked scores 0 and is sent through save-preview-test-result.
        notice(test, "submit_notice").findViewById<View>(R.id.negative).performClick()
        val result = nextStarted(test)
        assertEquals(listOf(2, 0, 0), listOf("course_id", "front_back", "score").map { result.getIntExtra(it, -1) })
        assertEquals(0, shadowOf(test).resultIntent.getIntExtra("front_back", -1))
        assertEquals("2", server.requests("mv2/user/course/save-preview-test-result").single().params["course_id"])
    }
}
