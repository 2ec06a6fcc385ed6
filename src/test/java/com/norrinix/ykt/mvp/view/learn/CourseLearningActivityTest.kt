/*
 * Drives CourseLearningActivity under Robolectric against the test server provided by
 * PlayerTestBase. It covers continuing-education playback and progress reports, favourites,
 * courseware, the switch to audio, the resume prompt, the after-class test and certificate
 * caching, audition limits and ordering, and the fullscreen play list. Each test sets App.token
 * and App.learn_type before opening the activity, because the activity reads them as it starts. A
 * test then moves the player with playTo and polls with waitUntil for the asynchronous effect. It
 * checks what the activity sent through records() and server.requests.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.liulishuo.filedownloader.AudioPlayerBSDialogFragment
import com.norrinix.R
import com.norrinix.exam.ExamActivity
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.PayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import com.norrinix.ykt.net.Net
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.videoplayer.DetialPlayListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseLearningActivityTest : PlayerTestBase() {

    /** As LearnFragment opens a continuing-education certificate. */
    private fun continuing(lecture: Int): CourseLearningActivity {
        // These are global state, so they must be set before open; the activity's first requests
        // then carry the token and follow the continuing-education branch.
        App.token = TOKEN
        App.learn_type = CONTINUE
        return open(CourseLearningActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", 1)
            .putExtra("lecture_id", lecture).putExtra("is_continue", true))
    }

    /**
     * Reads the companion's playing lecture, so it follows whichever lecture the activity last
     * switched to, not the one named in the extras.
     */
    private fun CourseLearningActivity.playingId() = CourseLearningActivity.playing?.id

    /**
     * audio_learn is only non-null once the audio tab has been chosen, so call this only after
     * clicking rb_audio.
     */
    private fun CourseLearningActivity.audio(id: Int) = audio_learn!!.requireView().findViewById<View>(id)

    /**
     * Returns null when the thumb layout holds no test button at all, which the second test uses
     * to tell a removed button from a hidden one.
     */
    private fun testButton(p: CourseLearningActivity): View? = p.player!!.thumbImageViewLayout.findViewById(R.id.iv_test)

    @Test
    fun continuingEducationPlaysReportsFavouritesShowsCoursewareSwitchesToAudioAndOffersToResume() {
        val p = continuing(101)
        // Waiting for all four entries of result matters because later index-based calls such as
        // playClass look lectures up in that list.
        waitUntil { p.playingId() == "101" && p.result.size == 4 }
        assertEquals("1.1 会计要素", p.findViewById<TextView>(R.id.tv_course_title).text)
        assertTrue(p.player!!.url()!!.contains("/files/l101"))
        p.player!!.playTo(200_000, 600_000)
        p.times = 14
        // The awaited report carries times "200", which is the 200_000 ms position in seconds.
        waitUntil { records().any { it.params["lecture_id"] == "101" && it.params["times"] == "200" } }
        // is_continue "1" follows from the is_continue extra given by continuing().
        assertEquals("1", records().last().params["is_continue"])

        // Courseware: the lecture's introduction page
        p.findViewById<View>(R.id.rb_web).performClick()
        // The courseware page is loaded with loadDataWithBaseURL rather than a URL, so the
        // shadow's last data is checked.
        val web = p.web_learn!!.requireView().findViewById<WebView>(R.id.web)
        waitUntil { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("课时101 课件") == true }

        // Favourite from the more-menu: product type 6 for continuing education
        val menu = p.video_learn!!.menuAdapter!!
        // The item is located by its tag rather than its position, and the listener is called
        // directly with a null view.
        menu.onItemClickListener.onItemClick(menu, null, menu.data.indexOfFirst { it.tag == 3 })
        waitForToast("收藏成功")
        assertEquals("6", server.requests("mv2/user/course/add-lecture-favorite").last().params["product_type"])

        // Audio from where the video was, speed, and the play list
        waitUntil { CourseLearningActivity.playing?.last_learn_second == 200 }
        p.findViewById<View>(R.id.rb_audio).performClick()
        // The audio URL is the same lecture path ending in .mp3.
        assertTrue(p.player!!.url()!!.endsWith("/files/l101.mp3"))
        assertEquals(200_000L, p.player!!.currentPositionWhenPlaying)
        // One tap moves the speed from its starting value to 1.25X.
        p.audio(R.id.tv_speed).performClick()
        assertEquals("播放速度：1.25X", (p.audio(R.id.tv_speed) as TextView).text)
        p.audio(R.id.tv_play_list).performClick()
        val list = p.audioPlayList!!
        // The play list is a fragment, and its adapter is only used once the fragment has resumed.
        waitUntil { list.isResumed }
        // Picking row 1 switches to lecture 102 and keeps audio mode, as the .mp3 URL shows.
        list.adapter.onItemClickListener.onItemClick(list.adapter, null, 1)
        assertEquals("102", p.playingId())
        assertTrue(p.player!!.url()!!.endsWith("/files/l102.mp3"))

        // Back to 1.1 from the catalogue: more than 3 minutes were watched, so the player offers to go on from there
        p.playClass(1, 0, false, false, false)
        // The saved 200 s is 3 min 20 s, which is above three minutes, so the notice is attached
        // and reads 03:20.
        waitUntil { p.seek_notice?.parent != null }
        assertEquals("您上次观看到 03:20", p.seek_notice!!.findViewById<TextView>(R.id.tv_seek_time).text)
        p.seek_notice!!.findViewById<View>(R.id.tv_seek).performClick()
        assertEquals(200_000L, p.player!!.currentPositionWhenPlaying)
    }

    @Test
    fun theLastLectureOfAFinishedCourseOffersTheAfterClassTestAndTheScoreReachesTheCachedCertificate() {
        // With auto-continue off, a finished lecture stays on screen so its end state, including
        // the test button, can be inspected.
        prefs.edit().putBoolean(Const.SP.ALLOW_AUTO_CONTINUE, false).commit()
        val p = continuing(201)
        waitUntil { p.playingId() == "201" }
        // Position equals duration, so the 720 s lecture ends.
        p.player!!.playTo(720_000, 720_000)
        waitUntil { testButton(p) != null }
        // After this lecture ends the test button exists but is hidden.
        assertEquals(View.GONE, testButton(p)!!.visibility)
        p.playClass(2, 1, false, false, false)
        p.player!!.playTo(660_000, 660_000)
        // Both values are awaited: the lecture now playing reached 660 s, and the entry at index 2
        // of result still holds the 720 s the first lecture reached.
        waitUntil { CourseLearningActivity.playing?.max_learn_second == 660 && p.result[2].max_learn_second == 720 }
        p.player!!.thumbImageViewLayout.findViewById<View>(R.id.iv_review).performClick()
        // Replaying through iv_review removes the test button entirely, and it only comes back,
        // visible, once playback reaches the end again.
        assertEquals(null, testButton(p))
        p.player!!.playTo(660_000, 660_000)
        assertEquals(View.VISIBLE, testButton(p)!!.visibility)
        testButton(p)!!.performClick()
        // The dialog is shown asynchronously under the tag "test", so the test waits for
        // isShowing.
        waitUntil { (p.supportFragmentManager.findFragmentByTag("test") as DialogFragment?)?.dialog?.isShowing == true }
        val dialog = p.supportFragmentManager.findFragmentByTag("test") as DialogFragment
        assertTrue(texts(dialog.dialog!!.window!!.decorView).contains("确认开始课后测试?"))
        dialog.dialog!!.findViewById<View>(R.id.positive).performClick()
        val exam = shadowOf(p).nextStartedActivityForResult
        assertEquals(ExamActivity::class.java.name, exam.intent.component!!.className)
        // The exam is started for a result with int extras cert_id 1, course_id 2 and is_continue
        // 1.
        assertEquals(listOf(1, 2, 1), listOf(exam.intent.getIntExtra("cert_id", 0), exam.intent.getIntExtra("course_id", 0), exam.intent.getIntExtra("is_continue", 0)))

        // As the history list caches the certificate, and as ExamActivity reports the score on hand-in
        val json = Net.instance.apiService.getCourseContinueGson(TOKEN, 1).execute().body()!!.string()
        assertTrue(CourseLearningActivity.saveCertBean(json, 1, Const.SP.CERT_CONTINUE_VERSION, Const.SP.CERT_CONTINUE))
        // With the in-memory bean cleared, the non-null bean read below shows that
        // updateTestResult loads it back from the saved copy.
        App.cert_bean = null
        CourseLearningActivity.updateTestResult(2, 90)
        // Course 2 sits at lectureInfo[1].courseList[0]; its test count becomes 1 and its score
        // 90.
        val progress = App.cert_bean!!.lectureInfo!![1].courseList!![0].progress!!
        assertEquals(listOf(1, 90), listOf(progress.review_test_count, progress.review_test_score))
    }

    @Test
    fun theAuditionBarJoinsThroughAnOrderAndAdvisesAndOnlyAuditionCoursesPlay() {
        App.token = TOKEN
        App.learn_type = CERT
        // The visiter extra opens the screen as an audition of certificate 1.
        var p = open(CourseLearningActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("visiter", true))
        waitUntil { p.playingId() == "101" }
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.ll_vister).visibility)
        // playClass returns false for a lecture that is not an audition, and a toast explains why.
        assertTrue(!p.playClass(2, 0, false, false, false))
        waitForToast("该视频\n不是试听课程")
        val reports = records().size
        p.player!!.playTo(30_000, 600_000)
        p.times = 14
        // After 1.5 s of real time, waitUntil { true } lets pending tasks run, so any progress
        // report would have been recorded; the unchanged count shows audition playback sends none.
        Thread.sleep(1500)
        waitUntil { true }
        assertEquals(reports, records().size)

        p = open(CourseLearningActivity::class.java, Intent().putExtra("cert_id", 2).putExtra("visiter", true))
        waitUntil { p.playingId() == "301" }
        p.findViewById<View>(R.id.tv_advisory).performClick()
        val advisory = nextStarted(p)
        assertEquals(BaseWebViewActivity::class.java.name, advisory.component!!.className)
        // Advisory opens BaseWebViewActivity with Const.URL.BUSINESS_BRIAGE as its url extra.
        assertEquals(Const.URL.BUSINESS_BRIAGE, advisory.getStringExtra("url"))

        p.findViewById<View>(R.id.tv_join).performClick()
        val pay = nextStarted(p)
        assertEquals(PayEntryActivity::class.java.name, pay.component!!.className)
        // Joining first creates a certificate order for cert_id 2, then starts PayEntryActivity.
        assertEquals("2", server.requests("mv2/user/order/cert").last().params["cert_id"])
        shadowOf(p).receiveResult(pay, Activity.RESULT_OK, null)
        // A RESULT_OK from payment finishes the audition screen.
        assertTrue(p.isFinishing)

        // Back to the audition with the order unpaid: joining again opens that order
        p = open(CourseLearningActivity::class.java, Intent().putExtra("cert_id", 2).putExtra("visiter", true))
        waitUntil { p.playingId() == "301" }
        p.findViewById<View>(R.id.tv_join).performClick()
        waitForToast("订单已存在,请勿重复创建")
        val existing = nextStarted(p)
        assertEquals(OrderPayEntryActivity::class.java.name, existing.component!!.className)
        // The existing order is reopened under the orderNum the first payment intent carried, with
        // product_type "1".
        assertEquals(listOf(pay.getStringExtra("orderNum"), "1"), listOf(existing.getStringExtra("num"), existing.getStringExtra("product_type")))
        assertTrue(p.isFinishing)
    }

    @Test
    fun aLectureWithoutAudioStaysOnVideo() {
        val c = continuing(201)
        waitUntil { c.playingId() == "201" }
        c.findViewById<View>(R.id.rb_audio).performClick()
        // Lecture 201 has no audio file, so the tap only toasts and the player keeps the .mp4 URL.
        waitForToast("该课程不存在音频文件")
        assertTrue(c.player!!.url()!!.endsWith("/files/l201.mp4"))
    }

    @Test
    fun theFullscreenPlayListOpensAgainAfterAPickAndAfterClosingIt() {
        prefs.edit().putInt(Const.SP.VIDEO_PLAY_LV, 0).commit()
        val p = continuing(101)
        waitUntil { p.playingId() == "101" && p.result.size == 4 }
        p.player!!.fullscreenButton.performClick()
        // After the fullscreen tap, player refers to the fullscreen instance; it is kept as full
        // so that later taps reach the same object.
        val full = p.player!!
        full.playingList!!.performClick()
        val rows = full.playlist!!.findViewById<RecyclerView>(R.id.recycler).adapter as DetialPlayListAdapter
        rows.onItemClickListener.onItemClick(rows, null, 1)
        assertEquals("102", p.playingId())
        // After a pick the list closes; tapping playingList opens it again.
        full.playingList!!.performClick()
        assertTrue(full.isPlayListShowing)
        // Tapping the list's own view closes it, and the following tap must reopen it.
        full.playlist!!.performClick()
        full.playingList!!.performClick()
        assertTrue(full.isPlayListShowing)
    }
}
