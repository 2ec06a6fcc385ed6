/*
 * Tests CourseLearningNewActivity, the lecture player, opened with the extras its callers pass:
 * for certificate courses, bought single courses, classrooms and auditions. PlayerTestBase reads
 * the player's private mUrl, reads the request log of play records and picks items in the latest
 * AlertDialog after checking its title. Tests move playback with playTo, taking a position and a
 * length in milliseconds, and set times so a progress report is due. They then assert the records
 * sent, the lecture index and title, the audio or video source and the screens started. Sign-in
 * comes from App.token and preferences are committed before each open, so the screen reads them at
 * start.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.learn.EvaluateActivity
import com.norrinix.ykt.mvp.view.learn.PlayerFeedbackActivity
import com.norrinix.ykt.mvp.view.mine.CollectionListActivity
import com.norrinix.ykt.mvp.view.mine.PlayerSettingActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.videoplayer.DetialPlayListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The players' tests: opened as their callers open them, played through the GSY stand-in. */
abstract class PlayerTestBase : AppTestBase() {
    /** The address the player was set up with. */
    fun StandardGSYVideoPlayer.url() = StandardGSYVideoPlayer::class.java.getDeclaredField("mUrl").let { it.isAccessible = true; it.get(this) as String? }

    /**
     * Defaults to the play-record endpoint. Passing another path reads that endpoint's log
     * instead, as the play-end check does.
     */
    fun records(path: String = "mv2/user/course/course-play-record") = server.requests(path)

    /**
     * Waits for a showing dialog and checks its title, so the wrong dialog fails the test. It then
     * clicks the item at the given index through Robolectric's shadow.
     */
    fun clickItem(dialogTitle: String, item: Int) {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(dialogTitle, shadowOf(dialog).title)
        shadowOf(dialog).clickOnItem(item)
    }
}

@RunWith(RobolectricTestRunner::class)
class CourseLearningNewActivityTest : PlayerTestBase() {

    /** As LearnFragment opens a certificate's course. */
    private fun certCourse(course: Int, lecture: Int = 0): CourseLearningNewActivity {
        App.token = TOKEN
        return open(CourseLearningNewActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", course)
            .putExtra("learn_type", CERT).putExtra("lecture_id", lecture).putExtra("is_continue", true).putExtra("course_type", 2))
    }

    private fun CourseLearningNewActivity.title() = findViewById<TextView>(R.id.tv_course_title).text.toString()

    /**
     * The audio controls sit in the view v of audio_learn, not in the activity's own layout tree
     * searched by its findViewById.
     */
    private fun CourseLearningNewActivity.click(id: Int) = audio_learn!!.v!!.findViewById<View>(id).performClick()

    @Test
    fun aCertificatesCourseStartsAtTheChosenLectureReportsProgressEvery15sAndAsksForAnEvaluationAtTheEnd() {
        // Lecture 102 is the second lecture of course 1, so index becomes 1, its row is selected
        // and the URL ends with its mp4.
        val p = certCourse(1, 102)
        waitUntil { p.index == 1 }
        assertEquals("1.2 借贷记账法", p.title())
        assertTrue(p.learnAdapter.getItem(1)!!.isSelect)
        assertTrue(p.video_player!!.url()!!.endsWith("/files/l102.mp4"))

        val before = records().size
        p.video_player!!.playTo(45_000, 900_000)
        // Setting times to 14 leaves one step before the 15-second report the test name describes.
        // The report sends the position in seconds: 45_000 ms becomes times 45.
        p.times = 14
        waitUntil { records().size > before }
        val sent = records().last().params
        assertEquals(listOf("1", "102", "1", "45"), listOf(sent["cert_id"], sent["lecture_id"], sent["course_id"], sent["times"]))

        // Playing to the full length sends play-end for the lecture and shows the evaluation
        // dialog. Its go button opens EvaluateActivity with cert_id, course_id and the course
        // title.
        p.video_player!!.playTo(900_000, 900_000)
        waitUntil { p.evalute_dialog?.isShowing == true }
        assertEquals("102", records("mv2/user/my-course/play-end").last().params["lecture_id"])
        p.evalute_dialog!!.findViewById<View>(R.id.iv_go).performClick()
        val evaluate = nextStarted(p)
        assertEquals(EvaluateActivity::class.java.name, evaluate.component!!.className)
        assertEquals(listOf(1, 1, "会计基础入门"), listOf(evaluate.getIntExtra("cert_id", 0), evaluate.getIntExtra("course_id", 0), evaluate.getStringExtra("title")))
    }

    @Test
    fun singleAndClassroomCoursesLoadTheirLecturesAndReportWithoutACertificate() {
        App.token = TOKEN
        // As LearnFragment opens a bought course, at its last learnt lecture
        val single = open(CourseLearningNewActivity::class.java, Intent().putExtra("course_id", 4).putExtra("cert_id", 0)
            .putExtra("last_learn_resource_id", "402").putExtra("course_type", 1))
        // last_learn_resource_id 402 starts the player at the second lecture of course 4.
        waitUntil { single.index == 1 }
        assertEquals("4.2 数据透视表", single.title())
        single.video_player!!.playTo(20_000, 600_000)
        single.times = 14
        waitUntil { records().any { it.params["lecture_id"] == "402" } }
        // Without a certificate, the record has no cert_id key at all.
        assertFalse(records().last().params.containsKey("cert_id"))

        // As HomeFragment opens a classroom: the lectures of its courses
        val classroom = open(CourseLearningNewActivity::class.java, Intent().putExtra("course_id", 5).putExtra("course_type", 3))
        // A classroom loads four lectures: those of course 4 first, then those of course 1.
        waitUntil { classroom.result.size == 4 }
        assertEquals(listOf("4.1 VLOOKUP函数", "1.1 会计要素"), listOf(classroom.result[0].title, classroom.result[2].title))
        // The fab_new_more button of video_learn's view is hidden for a classroom.
        assertEquals(View.GONE, classroom.video_learn!!.video!!.findViewById<View>(R.id.fab_new_more).visibility)
    }

    @Test
    fun audioKeepsThePositionSkips15sNotBelowZeroMovesBetweenLecturesAndSetsASleepTimer() {
        val p = certCourse(1, 101)
        waitUntil { p.index == 0 }
        p.video_player!!.playTo(200_000, 600_000)
        // Switching to audio sets isAudio, which is read on the class, not on an instance. It also
        // swaps the URL to the lecture's mp3 and keeps the position of 200_000.
        p.findViewById<View>(R.id.rb_audio).performClick()
        assertTrue(CourseLearningNewActivity.isAudio)
        assertTrue(p.video_player!!.url()!!.endsWith("/files/l101.mp3"))
        assertEquals(200_000L, p.video_player!!.currentPositionWhenPlaying)

        // The position is set to 200_000 again so the skip starts from a known point: +15 s gives
        // 215_000.
        p.video_player!!.playTo(200_000, 600_000)
        p.click(R.id.iv_next_15s)
        assertEquals(215_000L, p.video_player!!.currentPositionWhenPlaying)
        // From 10_000, going back 15 s would give -5_000, and the position stops at 0 instead.
        p.video_player!!.playTo(10_000, 600_000)
        p.click(R.id.iv_last_15s)
        assertEquals(0L, p.video_player!!.currentPositionWhenPlaying)

        // At lecture 0, previous only shows a toast. Next then moves to 1.2 and stays on audio,
        // and at the last lecture next shows a toast.
        p.click(R.id.iv_last)
        waitForToast("没有上一节课程了")
        p.click(R.id.iv_next)
        assertEquals("1.2 借贷记账法", p.title())
        assertTrue(p.video_player!!.url()!!.endsWith("/files/l102.mp3"))
        p.click(R.id.iv_next)
        waitForToast("没有下一节课程了")

        p.click(R.id.tv_timer)
        // The first timer choice starts a countdown whose label reads 14:5x shortly after it
        // starts.
        clickItem("选择操作", 0)
        val timer = p.audio_learn!!.v!!.findViewById<TextView>(R.id.tv_timer)
        waitUntil { timer.text.startsWith("14:5") }
    }

    @Test
    fun theMoreMenuFavouritesAndUnfavouritesTheLectureAndOpensFeedbackAndSettings() {
        val p = certCourse(2, 201)
        waitUntil { p.index == 0 }
        val menu = p.video_learn!!.menuAdapter!!
        // Menu items are found by tag rather than position: 3 favourite, 4 feedback, 5 settings.
        // onItemClick is called directly with a null view.
        val favourite = menu.data.indexOfFirst { it.tag == 3 }
        menu.onItemClickListener.onItemClick(menu, null, favourite)
        waitForToast("收藏成功")
        // The favourite request is sent with product_type 5.
        assertEquals("5", server.requests("mv2/user/course/add-lecture-favorite").last().params["product_type"])
        App.token = TOKEN
        val list = open(CollectionListActivity::class.java, Intent())
        // The favourited lecture shows up in CollectionListActivity, with its title at the end of
        // a row's text.
        waitUntil { texts(list.window.decorView).any { it.endsWith("2.1 资产负债表") } }

        // The same item tapped again cancels the favourite for lecture 201.
        menu.onItemClickListener.onItemClick(menu, null, favourite)
        waitForToast("取消收藏成功")
        assertEquals("201", server.requests("mv2/user/course/cancel-lecture-favorite").last().params["lecture_id"])

        menu.onItemClickListener.onItemClick(menu, null, menu.data.indexOfFirst { it.tag == 4 })
        val feedback = nextStarted(p)
        assertEquals(PlayerFeedbackActivity::class.java.name, feedback.component!!.className)
        // In video mode, feedback gets isAudio 0 as an Int, plus the course and lecture ids.
        assertEquals(listOf(0, 2, 201), listOf(feedback.getIntExtra("isAudio", -1), feedback.getIntExtra("course_id", 0), feedback.getIntExtra("lecture_id", 0)))
        menu.onItemClickListener.onItemClick(menu, null, menu.data.indexOfFirst { it.tag == 5 })
        assertEquals(PlayerSettingActivity::class.java.name, nextStarted(p).component!!.className)
    }

    @Test
    fun fullscreensSpeedButtonChoosesTheSpeedThePlayerPlaysAt() {
        val p = certCourse(2, 201)
        waitUntil { p.index == 0 }
        // After fullscreen the test reads video_player again and uses it as the fullscreen player.
        // Item 2 of its speed dialog sets 1.5 and the button's label.
        p.video_player!!.fullscreenButton.performClick()
        val full = p.video_player!!
        full.findViewById<View>(R.id.tv_play_speed).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals(1.5f, full.speed)
        assertEquals("1.5X", full.findViewById<TextView>(R.id.tv_play_speed).text.toString())
    }

    @Test
    fun settingsPickTheSourceStopVideoOffWifiAndMoveOnAtTheEnd() {
        // VIDEO_PLAY_LV picks the source: 0 plays the plain mp4 and 1 the hd one. commit writes
        // synchronously, so the value is stored before the screen opens.
        prefs.edit().putInt(Const.SP.VIDEO_PLAY_LV, 0).commit()
        var p = certCourse(1, 101)
        waitUntil { p.index == 0 }
        assertTrue(p.video_player!!.url()!!.endsWith("/files/l101.mp4"))
        prefs.edit().putInt(Const.SP.VIDEO_PLAY_LV, 1).commit()
        p = certCourse(1, 101)
        waitUntil { p.index == 0 }
        assertTrue(p.video_player!!.url()!!.endsWith("/files/l101hd.mp4"))

        // Auto-continue (on by default): at the end of 2.1, once the evaluation prompt was answered, 2.2 plays
        p = certCourse(2, 201)
        waitUntil { p.index == 0 }
        // The first end shows the evaluation prompt. After cancel, the player is started again and
        // played to the end, which moves on to index 1.
        p.video_player!!.playTo(720_000, 720_000)
        waitUntil { p.evalute_dialog?.isShowing == true }
        p.evalute_dialog!!.findViewById<View>(R.id.iv_cancel).performClick()
        p.video_player!!.startPlayLogic()
        p.video_player!!.playTo(720_000, 720_000)
        waitUntil { p.index == 1 }
        // The last record for lecture 201 reports 720 seconds, the full 720_000 ms length.
        assertEquals("720", records().last { it.params["lecture_id"] == "201" }.params["times"])

        // With ALLOW_PLAY false the screen asks before playing. The positive button opens
        // PlayerSettingActivity, and no lecture is chosen, so index stays -1.
        prefs.edit().putBoolean(Const.SP.ALLOW_PLAY, false).commit()
        p = certCourse(2, 201)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("当前网络环境不允许播放视屏,是否前往设置", shadowOf(dialog).message)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(PlayerSettingActivity::class.java.name, nextStarted(p).component!!.className)
        assertEquals(-1, p.index)
    }

    @Test
    fun anAuditionReportsNoProgressAndMovesOnByItselfAndAnEndedStudyPeriodClosesThePlayer() {
        App.token = TOKEN
        // As IHMADetialActivity opens a certificate's audition
        val p = open(CourseLearningNewActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", 0)
            .putExtra("is_continue", 1).putExtra("is_audition", true).putExtra("audition", true).putExtra("course_type", 2))
        // An audition starts at the first lecture and moves on by itself at the end.
        waitUntil { p.index == 0 }
        assertEquals("1.1 会计要素", p.title())
        val reports = records().size
        p.video_player!!.playTo(30_000, 600_000)
        p.times = 14
        p.video_player!!.playTo(600_000, 600_000)
        waitUntil { p.index == 1 }
        // The sleep gives any delayed report time to be sent. The trivially true waitUntil then
        // runs one more wait before the count is compared.
        Thread.sleep(1500)
        waitUntil { true }
        assertEquals(reports, records().size)

        // With this token, opening a certificate course finishes the screen.
        App.token = "tk13800000009"
        val expired = open(CourseLearningNewActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", 1).putExtra("course_type", 2))
        waitUntil { expired.isFinishing }
    }

    @Test
    fun aLectureWithoutAudioStaysOnVideo() {
        val p = certCourse(2, 201)
        waitUntil { p.index == 0 }
        // Lecture 201 has no audio file, so the audio button only shows a toast: isAudio stays
        // false and the mp4 stays loaded.
        p.findViewById<View>(R.id.rb_audio).performClick()
        waitForToast("该课程不存在音频文件")
        assertFalse(CourseLearningNewActivity.isAudio)
        assertTrue(p.video_player!!.url()!!.endsWith("/files/l201.mp4"))
    }

    @Test
    fun theFullscreenPlayListOpensAgainAfterAPickAndAfterClosingIt() {
        val p = certCourse(1, 101)
        waitUntil { p.index == 0 }
        p.video_player!!.fullscreenButton.performClick()
        val full = p.video_player!!
        // Picking row 1 in the fullscreen play list plays lecture 1. The list button then shows
        // the list again.
        full.playingList!!.performClick()
        val rows = full.getPlaylist()!!.findViewById<RecyclerView>(R.id.recycler).adapter as DetialPlayListAdapter
        rows.onItemClickListener.onItemClick(rows, null, 1)
        waitUntil { p.index == 1 }
        full.playingList!!.performClick()
        assertTrue(full.isPlayListShowing())
        // Clicking the list view itself closes it, and the list button opens it once more.
        full.getPlaylist()!!.performClick()
        full.playingList!!.performClick()
        assertTrue(full.isPlayListShowing())
    }
}
