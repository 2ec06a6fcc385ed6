/*
 * Checks LearnHistroyListActivity. Progress reported through updateLearningProgress becomes
 * history rows, newest first. A row of a certificate the user holds starts the player at that
 * lecture. A row of a certificate the user does not hold asks is-expire and only shows a toast. A
 * user with no history sees the empty-data text.
 */
package com.norrinix.ykt.mvp.view.mine

import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.net.Net
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LearnHistroyListActivityTest : AppTestBase() {

    @Test
    fun aLectureOfTheHistoryOpensThePlayerAtItAndOneOfAnExpiredCertificateOnlySaysSo() {
        // what the player reports while lectures play: the latest comes first
        Net.getInstance().apiService.updateLearningProgress(TOKEN, 2, 301, 3, 40, 0).toBlocking().first()
        // Reported second, this lecture comes first, in row 0.
        Net.getInstance().apiService.updateLearningProgress(TOKEN, 1, 101, 1, 120, 0).toBlocking().first()
        App.saveToken(TOKEN)
        val screen = open(LearnHistroyListActivity::class.java)
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { screen.data.size == 2 }
        // The 120 reported for lecture 101 appears as 00:02:00, which is that amount read as
        // seconds.
        assertTrue(texts(recycler).containsAll(listOf("会计基础入门1.1 会计要素", "观看到00:02:00", "人力资源规划3.1 规划概述")))

        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = nextStarted(screen)
        assertEquals(CourseLearningNewActivity::class.java.name, player.component!!.className)
        // The player receives course_type 2 along with the row's ids.
        assertEquals(listOf(1, 1, 101, 2), listOf("cert_id", "course_id", "lecture_id", "course_type").map { player.getIntExtra(it, 0) })

        // certificate 2 is not this user's: the server says it is over
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitForToast("课程学习已过期")
        // The expiry check names the row's certificate, 2.
        assertEquals("2", server.requests("mv2/user/index/is-expire").last().params["cert_id"])
    }

    @Test
    fun noHistoryShowsNoData() {
        // This user has never played a lecture.
        App.saveToken("tk13800000002")
        val screen = open(LearnHistroyListActivity::class.java)
        waitUntil { texts(screen.findViewById(R.id.recycler)).contains("暂无数据") }
    }
}
