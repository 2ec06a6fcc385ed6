/*
 * Tests the knowledge point screen. It loads a point by id, gives its video URL to the player,
 * reports the play to the server and links to a course and to recommendations. The end of a video
 * is simulated by invoking the player's own callback with its URL. That makes the screen load the
 * next point, or show a toast after the last one.
 */
package com.norrinix.ykt.mvp.view.home

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KnowledgeLearningActivityTest : AppTestBase() {

    private fun point(id: String): KnowledgeLearningActivity {
        val point = open(KnowledgeLearningActivity::class.java, Intent().putExtra("id", id))
        waitUntil { point.findViewById<TextView>(R.id.tv_title222).text.isNotEmpty() }
        return point
    }

    /** What the player stand-in was given, and its callback: a renderer reports the end of a video there. */
    private fun KnowledgeLearningActivity.player(field: String) =
        StandardGSYVideoPlayer::class.java.getDeclaredField(field).apply { isAccessible = true }.get(video_player)

    /**
     * Calls the callback the screen registered on the player with the URL it was given, as the
     * player does when playback completes.
     */
    private fun KnowledgeLearningActivity.videoEnds() = (player("mVideoAllCallBack") as VideoAllCallBack).onAutoComplete(player("mUrl") as String)

    /**
     * Waits for the list's first child, clicks it and returns the intent it started.
     */
    private fun KnowledgeLearningActivity.tapFirst(list: Int) = findViewById<RecyclerView>(list).let { r ->
        waitUntil { r.getChildAt(0) != null }
        r.getChildAt(0).performClick()
        nextStarted(this)
    }

    @Test
    fun aPointPlaysItsVideoLinksToItsCourseAndRecommendationsAndGoesOnToTheNext() {
        val point = point("1")
        assertEquals("什么是权责发生制", point.findViewById<TextView>(R.id.tv_title222).text)
        assertEquals("${server.url()}/files/k1.mp4", point.player("mUrl"))
        // Opening a point is reported to the server with its id.
        assertEquals("1", server.requests("mv2/knowledge/play").last().params["id"])

        val course = point.tapFirst(R.id.recycler_course)
        assertEquals(CourseDetaliActivity::class.java.name, course.component!!.className)
        // A plain course link carries course_id as a string and type 1.
        assertEquals(listOf("1", 1), listOf(course.getStringExtra("course_id"), course.getIntExtra("type", 0)))
        assertEquals("2", point.tapFirst(R.id.recycler_recommend).getStringExtra("id"))

        point.videoEnds()
        // The next point after 1 is 2, with its own video file.
        waitUntil { point.findViewById<TextView>(R.id.tv_title222).text == "三大报表的勾稽关系" }
        assertEquals("${server.url()}/files/k2.mp4", point.player("mUrl"))
        // this one belongs to a certificate
        assertEquals(IHMADetialActivity::class.java.name, point.tapFirst(R.id.recycler_course).component!!.className)
    }

    @Test
    fun theLastPointHasNoNextAndAnUnknownOneCloses() {
        // Point 11 is the last one, so the end of its video only shows the toast.
        point("11").videoEnds()
        waitForToast("没有下一个知识点了")
        val unknown = open(KnowledgeLearningActivity::class.java, Intent().putExtra("id", "99"))
        waitUntil { unknown.isFinishing }
    }
}
