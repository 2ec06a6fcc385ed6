/*
 * Checks TestActivity, a certificate's courses and their after-class tests, and the figures in its
 * head. The outer recycler's position 0 is not a section, so section n sits at adapter position n
 * + 1, and each section holds an inner rv_test_data_lv2 list of courses. An untested course opens
 * ExamActivity and a tested one opens ExamResultActivity. The figures are fetched again on resume,
 * which is why tests drive pause and resume through a controller. freshServer in @Before gives
 * each test a server with no tests taken.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.exam.ExamActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.exam.alert
import com.norrinix.exam.freshServer
import com.norrinix.exam.press
import com.norrinix.exam.test
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestActivityTest : AppTestBase() {

    @Before
    fun signedIn() {
        // Without a fresh server, a test taken in an earlier case would already count, and the
        // first figures would not hold.
        freshServer()
        App.token = TOKEN
    }

    /** The row of a course: its section's (from 0) list, then the course's place in it, laid out. */
    private fun TestActivity.course(section: Int, course: Int): View {
        val sections = findViewById<RecyclerView>(R.id.recycler)
        // The inner list lays out after the outer one, so the wait is on the inner child itself;
        // the lookup is repeated below because the lambda's value is discarded.
        waitUntil { sections.findViewHolderForAdapterPosition(section + 1)?.itemView?.findViewById<RecyclerView>(R.id.rv_test_data_lv2)?.getChildAt(course) != null }
        return sections.findViewHolderForAdapterPosition(section + 1)!!.itemView.findViewById<RecyclerView>(R.id.rv_test_data_lv2).getChildAt(course)
    }

    /**
     * Reads a text from the head view, where the completion, average and time figures sit.
     */
    private fun TestActivity.figure(id: Int) = head.findViewById<TextView>(id).text.toString()

    @Test
    fun eachCourseOpensItsTestOrOnceTestedItsResultAndTheFiguresFollowOnResume() {
        val screen = screenController(TestActivity::class.java, Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestActivity::class.java).putExtra("cert_id", 1))
        val tests = screen.get()
        waitUntil { tests.data.size == 2 }
        // Before any test is taken, the average is shown as "-".
        assertEquals(listOf("0/2", "-"), listOf(tests.figure(R.id.tv_complete_count), tests.figure(R.id.tv_average)))
        tests.course(0, 0).performClick()
        val exam = nextStarted(tests)
        assertEquals(ExamActivity::class.java.name, exam.component!!.className)
        // The extras are read with a default of 0, so a missing one fails as 0.
        assertEquals(listOf(1, 2, 1), listOf("course_id", "type_identify", "front_back").map { exam.getIntExtra(it, 0) })

        // test hands the answers for course 1 directly to the server; the screen only learns of it
        // when it is resumed below.
        test(1, """{"1101":"3","1102":"1,2"}""")
        // Pausing and resuming makes the screen fetch its figures again.
        screen.pause().resume()
        waitUntil { tests.figure(R.id.tv_complete_count) == "1/2" }
        assertEquals(listOf("67", "00:30"), listOf(tests.figure(R.id.tv_average), tests.figure(R.id.tv_time)))
        tests.course(0, 0).performClick()
        val result = nextStarted(tests)
        // Once tested, the same row opens the result screen instead of the exam.
        assertEquals(ExamResultActivity::class.java.name, result.component!!.className)
        assertEquals(1, result.getIntExtra("course_id", 0))
    }

    @Test
    fun aCourseWithoutATestOffersItsLecturesAndAnExpiredCertificateNoTests() {
        // This user's certificate 2 has a course without a test.
        App.token = "tk13800000009"
        var tests = open(TestActivity::class.java, Intent().putExtra("cert_id", 2))
        tests.course(0, 0).performClick()
        // Accepting the alert leads on to the course's lectures.
        alert("该课程没有课后测试!").press(AlertDialog.BUTTON_POSITIVE)
        val watch = nextStarted(tests)
        assertEquals(CourseLearningNewActivity::class.java.name, watch.component!!.className)
        // The default here is -1, so a lecture_id of 0 proves the extra was actually sent.
        assertEquals(listOf(2, 3, 0, 2), listOf("cert_id", "course_id", "lecture_id", "course_type").map { watch.getIntExtra(it, -1) })

        tests = open(TestActivity::class.java, Intent().putExtra("cert_id", 1))
        // Section 1 of certificate 1 is expired for this user: only a toast appears, and no
        // activity is started.
        tests.course(1, 0).performClick()
        waitForToast("课程学习已过期")
        assertEquals(null, org.robolectric.Shadows.shadowOf(tests).nextStartedActivity)
    }
}
