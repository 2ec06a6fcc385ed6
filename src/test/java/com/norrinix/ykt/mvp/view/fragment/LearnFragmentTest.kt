/*
 * Drives the learn tab of MainActivityV2 for several users, each chosen by the token saved before
 * opening. learnTab opens the main screen, touches the learn button and waits for the certificate
 * tabs and the first tab's courses. row scrolls a list row into view. started empties the main
 * screen's queue of started intents before a click, so only that click's intent is read. The tests
 * cover a certificate's header and buttons, its course rows and the player they open, the
 * completion view with auto-continue off, and unactivated, expired and empty certificates.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import com.norrinix.ykt.mvp.view.learn.CourseCacheActivity
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.mvp.view.learn.ExamListActivity
import com.norrinix.ykt.mvp.view.learn.ExpireCourseActivity
import com.norrinix.ykt.mvp.view.learn.TestActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class LearnFragmentTest : PlayerTestBase() {
    private lateinit var main: MainActivityV2
    private lateinit var learn: LearnFragment
    /**
     * These are getters, so each use finds the view of the learn fragment opened by the latest
     * learnTab.
     */
    private val tabs get() = learn.view!!.findViewById<TabLayout>(R.id.tab)
    private val recycler get() = learn.view!!.findViewById<RecyclerView>(R.id.recycler)

    /** The user's main screen, on the learn tab once it has loaded the tabs and the first one's courses. */
    private fun learnTab(token: String) {
        App.saveToken(token)
        // certs is static on LearnFragment, so an earlier test's certificates would otherwise
        // carry over into this one.
        LearnFragment.certs = null // a fresh process
        main = open(MainActivityV2::class.java, Intent().putExtra("class_id", 1))
        learn = main.learn!!
        main.findViewById<View>(R.id.rb_main_learn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitUntil { tabs.tabCount > 0 && learn.adapter!!.data.isNotEmpty() }
    }

    /** Row [i] of the list (the header is row 0), scrolled into view. */
    private fun row(i: Int): View {
        // Off-screen positions have no view holder, so the list scrolls first and waits for one.
        recycler.scrollToPosition(i)
        waitUntil { recycler.findViewHolderForAdapterPosition(i) != null }
        return recycler.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun started(view: View): Intent {
        // Each read of nextStartedActivity removes one intent, so the loop runs until the queue is
        // empty.
        while (shadowOf(main).nextStartedActivity != null) Unit // what the main screen started before
        view.performClick()
        return nextStarted(main)
    }

    @Test
    fun myCertificatesCoursesOpenThePlayerAndItsButtonsTheirScreens() {
        learnTab(TOKEN)
        assertEquals(listOf("初级会计职业能力证书", "我的课程"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The days left are counted from today at run time, so the expected text matches on any
        // day the test runs.
        val days = LocalDate.now().until(LocalDate.of(2099, 12, 31), ChronoUnit.DAYS)
        assertTrue(texts(learn.head_info).containsAll(listOf("证书学习进度:  0%", "剩余学习天数:  ${days}天")))
        assertTrue(texts(recycler).contains("第1讲: 第一章 会计基础"))

        // Row 2 is the first lecture. It opens the new player for certificate 1, course 1,
        // learn_type 1 and course_type 2, and an expiry check goes out with cert_id 1.
        val player = started(row(2))
        assertEquals(CourseLearningNewActivity::class.java.name, player.component!!.className)
        assertEquals(listOf(1, 1, 1, 2), listOf("cert_id", "course_id", "learn_type", "course_type").map { player.getIntExtra(it, 0) })
        assertEquals("1", server.requests("mv2/user/index/is-expire").last().params["cert_id"])

        val exams = started(learn.head_info.findViewById(R.id.tv_exam))
        assertEquals(ExamListActivity::class.java.name, exams.component!!.className)
        // The default is false, so reading true proves examable was sent.
        assertEquals(listOf(1, true), listOf(exams.getIntExtra("cert_id", 0), exams.getBooleanExtra("examable", false)))
        assertEquals(TestActivity::class.java.name, started(learn.head_info.findViewById(R.id.tv_test)).component!!.className)
        // Tapping the header itself, not one of its buttons, opens the certificate detail.
        val certificate = started(learn.head_info)
        assertEquals(CertificateDetialActivity::class.java.name, certificate.component!!.className)
        assertEquals(1, certificate.getIntExtra("cert_id", 0))
        val cache = started(learn.view!!.findViewById(R.id.iv_tab_right))
        assertEquals(CourseCacheActivity::class.java.name, cache.component!!.className)
        // isContinue is read with default true, so false proves it was sent as false.
        assertEquals(listOf(true, false), listOf(cache.getBooleanExtra("playable", false), cache.getBooleanExtra("isContinue", true)))

        tabs.getTabAt(1)!!.select()
        waitUntil { texts(recycler).contains("Excel高效办公") }
        assertTrue(texts(row(1)).none { it.endsWith("到期") }) // a course without an end shows no expiry
        val course = started(row(1))
        // The extras are read with default -1, so a cert_id of 0 shows it is sent as 0 from this
        // tab.
        assertEquals(listOf(4, 0, 1), listOf("course_id", "cert_id", "course_type").map { course.getIntExtra(it, -1) })
        assertEquals(ExpireCourseActivity::class.java.name, started(row(2).findViewById(R.id.tv_look_overdue_courses)).component!!.className)
        // pull to refresh reloads this tab's courses and stops the spinner
        val swiper = learn.view!!.findViewById<SwipeRefreshLayout>(R.id.swiper).apply { isRefreshing = true }
        val mine = server.requests("mv2/user/my-course/course-list").size
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { server.requests("mv2/user/my-course/course-list").size > mine && !swiper.isRefreshing }

        val asked = server.requests("mv2/user/course/resource-list").size
        // The learn event makes the tab ask for the course resources again.
        EventBus.getDefault().post(MessageEvent(MessageType.learn))
        waitUntil { server.requests("mv2/user/course/resource-list").size > asked }
    }

    @Test
    fun aCourseOpenedFromAFreshStartShowsTheCompletionViewAtTheEndWithAutoContinueOff() {
        // commit writes at once, so the setting is stored before the player reads it.
        prefs.edit().putBoolean(Const.SP.ALLOW_AUTO_CONTINUE, false).commit()
        App.cert_bean = null // nothing cached yet
        learnTab("tk13800000009")
        tabs.getTabAt(1)!!.select() // certificate 2
        waitUntil { texts(recycler).contains("第1讲: 第一章 人力资源规划") }
        // The intent that row 2 started is opened as a real player activity.
        val p = open(CourseLearningNewActivity::class.java, started(row(2)))
        waitUntil { p.index == 0 }
        // A position equal to the duration puts playback at its end.
        p.video_player!!.playTo(600_000, 600_000)
        // the course's first end asks for an evaluation instead
        waitUntil { p.evalute_dialog?.isShowing == true }
        p.evalute_dialog!!.findViewById<View>(R.id.iv_cancel).performClick()
        // After the dialog is dismissed, playback restarts and runs to the end again; with
        // auto-continue off this shows iv_review.
        p.video_player!!.startPlayLogic()
        p.video_player!!.playTo(600_000, 600_000)
        waitUntil { p.video_player!!.findViewById<View>(R.id.iv_review)?.isShown == true }
    }

    @Test
    fun aCertificateNotActivatedAsksToActivateOneExpiredSaysSoAndNoCourseShowsItsEmptyView() {
        learnTab("tk13800000002")
        // This user's header shows both the certificate progress and the continuing-education
        // progress.
        assertTrue(texts(learn.head_info).contains("证书学习进度:  0%\n继续教育学习进度: 0%"))
        waitUntil { learn.activeDialog != null }
        val dialog = learn.activeDialog!!
        assertTrue(dialog.isShowing && texts(dialog.window!!.decorView).containsAll(listOf("证书激活", "立即激活")))
        dialog.findViewById<View>(R.id.bt_update).performClick()
        waitForToast("激活成功")
        assertEquals("1", server.requests("mv2/user/cert/cert-activate").last().params["cert_id"])
        // Activation closes the dialog and sets is_activate, following the request sent with
        // cert_id 1.
        waitUntil { !dialog.isShowing && learn.is_activate }
        // a continuing-education certificate goes on in its own player
        val player = started(learn.head_info.findViewById(R.id.tv_continue))
        assertEquals(CourseLearningActivity::class.java.name, player.component!!.className)
        // lecture_id arrives as 0, checked against the default -1; an expiry check for continuing
        // education goes out with cert_id 1.
        assertEquals(listOf(1, 1, 0), listOf("cert_id", "course_id", "lecture_id").map { player.getIntExtra(it, -1) })
        assertTrue(player.getBooleanExtra("is_continue", false))
        assertEquals("1", server.requests("mv2/user/index/continue-is-expire").last().params["cert_id"])

        tabs.getTabAt(1)!!.select()
        waitUntil { texts(recycler).contains("第1讲: 第一章 人力资源规划") }
        // The second certificate is past its study period, so tapping its lecture row gives a
        // toast.
        row(2).performClick()
        waitForToast("当前证书\n已过学习期限")

        tabs.getTabAt(2)!!.select()
        // The third tab has no course and shows its empty view inside the list.
        waitUntil { texts(recycler).contains("您还没有购买课程\n暂时没有可学习的内容哦") }
        // tv_select_course sends the main screen to index 1, the course tab, and
        // tv_previous_course opens the expired courses.
        assertEquals(1, started(recycler.findViewById(R.id.tv_select_course)).getIntExtra("index", 0))
        assertEquals(ExpireCourseActivity::class.java.name, started(recycler.findViewById(R.id.tv_previous_course)).component!!.className)
    }
}
