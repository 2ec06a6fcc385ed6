/*
 * Drives the question-and-answer screens through Robolectric against the server that AppTestBase
 * records requests on. It asks a question on ProblemEditActivity, finds it through
 * ProblemsListActivity, opens ProblemDetialActivity and answers it on AnswerActivity. Each test
 * saves a token first, because the rows the lists show depend on which user is signed in. The
 * helpers run in a fixed order: myList returns the Intent that the first row starts, and detail
 * opens that Intent and waits until the expected texts appear. pickPicture is also used by other
 * tests that attach pictures; it hands a selector result straight back to the screen.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.fragment.ProblemsListFragment
import com.norrinix.ykt.mvp.view.mine.ProblemsListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Taps [opener] on [screen] and picks a picture named [name] in the picture selector it opens. The
 * selector ignores a tap within 0.8 s of its last one, by a clock each test starts again: a fresh process.
 */
internal fun pickPicture(screen: Activity, opener: View, name: String) {
    // Setting the static lastClickTime to 0 through reflection makes the opener's click count
    // whatever time an earlier click left stored; without it, the tap could be swallowed and no
    // activity would be started for a result.
    DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    opener.performClick()
    // The picked file must exist and hold some bytes so the upload has something to send; its name
    // is what the upload assertions compare later.
    val file = File(screen.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
    // The selector never runs here. The intent it was started with is answered with RESULT_OK and
    // a one-item LocalMedia list built by putIntentResult, as the selector's own result would be.
    shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
        PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.path })))
}

/** Questions and answers: ask, my questions and answers, a question's detail, answer it. */
@RunWith(RobolectricTestRunner::class)
class ProblemDetialActivityTest : AppTestBase() {

    /** My questions (page 0) or my answers (page 1), loaded, and the detail its first row opens. */
    private fun myList(page: Int, shows: String): Intent {
        val list = open(ProblemsListActivity::class.java)
        // The tab is chosen by a touch-down event on rb_left for page 0 and rb_right for any other
        // page, matching the adapter item read on the next line.
        list.findViewById<View>(if (page == 0) R.id.rb_left else R.id.rb_right).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The cast fails if the adapter holds anything other than a ProblemsListFragment at that
        // page.
        val recycler = (list.adapter.getItem(page) as ProblemsListFragment).v.findViewById<RecyclerView>(R.id.recycler)
        // Waiting for the expected text, rather than for any row, makes sure row 0 is the server's
        // row and not the empty-data row before it is tapped.
        waitUntil { texts(recycler).contains(shows) }
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return nextStarted(list)
    }

    private fun detail(intent: Intent, shows: List<String>): ProblemDetialActivity {
        val detail = open(ProblemDetialActivity::class.java, intent)
        val answers = detail.findViewById<RecyclerView>(R.id.recycler)
        // Scrolling to the last item on each poll gets later answers laid out, because texts can
        // only read views that exist.
        waitUntil { answers.scrollToPosition(answers.adapter!!.itemCount - 1); texts(detail.window.decorView).containsAll(shows) }
        return detail
    }

    @Test
    fun aQuestionAskedWithAPictureIsListedUnderMyQuestionsAndItsDetailHasNoAnswerYet() {
        App.saveToken(TOKEN)
        // Course 1 and lecture 102 are what the detail later shows as the course and lecture line,
        // and what the row of my questions passes back.
        val ask = open(ProblemEditActivity::class.java, Intent().putExtra("course_id", 1).putExtra("lecture_id", 102))
        ask.findViewById<EditText>(R.id.et_content).setText("借方和贷方怎么区分?")
        pickPicture(ask, ask.findViewById(R.id.tv_select), "question.png")
        ask.findViewById<View>(R.id.bt_submit).performClick()
        // Finishing is the only signal waited on; the assertions that follow read requests the
        // server has already recorded.
        waitUntil { ask.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ask).resultCode)
        assertEquals(listOf("question.png"), server.requests("mv2/index/images-upload").last().files)
        // picture[] carries the uploaded path, which ends with the picked file's name.
        assertTrue(server.requests("mv2/user/problem/save").last().params["picture[]"]!!.endsWith("question.png"))

        val opened = myList(0, "借方和贷方怎么区分?")
        // The extras are read with a default of 0, so a missing extra shows up as 0 and fails the
        // comparison.
        assertEquals(listOf(1, 102, 1), listOf("course_id", "lecture_id", "is_user_reply").map { opened.getIntExtra(it, 0) })
        val detail = detail(opened, listOf("借方和贷方怎么区分?", "会计基础入门 | 1.2 借贷记账法", "暂无答案"))
        // The bottom bar starts the answer screen for the same question id that the list row
        // passed.
        detail.findViewById<View>(R.id.fl_bottom).performClick()
        assertEquals(opened.getIntExtra("id", 0), nextStarted(detail).getIntExtra("id", 0))
    }

    @Test
    fun aQuestionWithoutAPictureIsAskedToo() {
        App.saveToken(TOKEN)
        val ask = open(ProblemEditActivity::class.java, Intent().putExtra("course_id", 1).putExtra("lecture_id", 102))
        ask.findViewById<EditText>(R.id.et_content).setText("什么是会计分录?")
        ask.findViewById<View>(R.id.bt_submit).performClick()
        waitUntil { ask.isFinishing }
        // Without a picture, the question is still saved with its content.
        assertEquals("什么是会计分录?", server.requests("mv2/user/problem/save").last().params["content"])
    }

    @Test
    fun anAnonymousAnswerWithAPictureJoinsTheAnswersOfTheQuestion() {
        App.saveToken(TOKEN)
        // Page 1 is my answers; its first row leads to a question that already has an answer from
        // another user.
        val opened = myList(1, "收入和利得有什么区别?")
        detail(opened, listOf("张三", "收入来自日常活动,利得来自非日常活动。"))

        val answer = open(AnswerActivity::class.java, Intent().putExtra("id", opened.getIntExtra("id", 0)))
        answer.findViewById<EditText>(R.id.et_content).setText("利得不属于收入")
        // A checked anonymity box is sent as is_public "0", and the reloaded detail shows the
        // anonymous label instead of a name.
        answer.findViewById<CheckBox>(R.id.cb_anonymity).isChecked = true
        // The first cell of the answer's picture grid is the opener for the selector.
        pickPicture(answer, answer.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView, "answer.png")
        answer.findViewById<View>(R.id.bt_send).performClick()
        waitUntil { answer.isFinishing }
        assertEquals(listOf("answer.png"), server.requests("mv2/index/images-upload").last().files)
        val sent = server.requests("mv2/user/problem/save-answer").last().params
        assertEquals(listOf("1", "0"), listOf(sent["problem_id"], sent["is_public"]))
        // Opening the detail again with the same intent loads the answers afresh, and detail
        // scrolls down to the new one.
        detail(opened, listOf("匿名用户", "利得不属于收入"))
    }

    @Test
    fun anEmptyAnswerIsRefusedOneWithoutPictureUploadsNothingAndNoQuestionsShowNoData() {
        App.saveToken(TOKEN)
        val answer = open(AnswerActivity::class.java, Intent().putExtra("id", 1))
        // Empty content is refused with a toast, before anything is sent.
        answer.findViewById<View>(R.id.bt_send).performClick()
        waitForToast("请填写有效回答")
        // The upload count is taken before the second send, so any upload it caused would raise
        // it.
        val uploads = server.requests("mv2/index/images-upload").size
        answer.findViewById<EditText>(R.id.et_content).setText("同问")
        answer.findViewById<View>(R.id.bt_send).performClick()
        waitUntil { answer.isFinishing }
        assertEquals(uploads, server.requests("mv2/index/images-upload").size)
        // With the box left unchecked, is_public is "1".
        assertEquals("1", server.requests("mv2/user/problem/save-answer").last().params["is_public"])

        // This user has no questions and no answers, so both pages come back empty.
        App.saveToken("tk13800000002")
        val list = open(ProblemsListActivity::class.java)
        // Both pages, 0 and 1, must show the empty-data text. Their fragments are read through the
        // adapter, as in myList.
        waitUntil { (0..1).all { texts((list.adapter.getItem(it) as ProblemsListFragment).v).contains("暂无数据") } }
    }

    @Test
    fun recreatedListsStillAskForMyQuestionsAndMyAnswers() {
        App.saveToken(TOKEN)
        // Only page-1 requests are counted, so paging does not shift the counts; type tells which
        // list asked.
        fun asked() = server.requests("mv2/user/index/problem-list").filter { it.params["page"] == "1" }.map { it.params["type"] }
        fun shown(list: ProblemsListActivity) = list.findViewById<View>(R.id.rb_left).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        val before = asked().size
        // The controller is kept so the same activity can be recreated later.
        val lists = screenController(ProblemsListActivity::class.java)
        shown(lists.get())
        // One instance asks twice, once for each list.
        waitUntil { asked().size == before + 2 }
        shown(lists.recreate().get())
        waitUntil { asked().size == before + 4 }
        // After recreate, the two new requests must still be one of each type, so the restored
        // fragments have kept their own lists.
        assertEquals(setOf("problem", "reply"), asked().drop(before + 2).toSet())
    }
}
