/*
 * Tests ExpireCourseActivity for two accounts. One account has an expired course, listed with its
 * name and expiry date; tapping it opens CourseDetaliActivity. The other account shows the
 * empty-data text.
 */
package com.norrinix.ykt.mvp.view.learn

import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpireCourseActivityTest : AppTestBase() {

    @Test
    fun anExpiredCourseOpensItsDetailToBuyItAgain() {
        // saveToken is used here rather than assigning App.token; this account is the one holding
        // an expired course.
        App.saveToken("tk13800000002")
        val screen = open(ExpireCourseActivity::class.java)
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { screen.data.isNotEmpty() }
        assertTrue(texts(recycler).containsAll(listOf("财务报表解读", "过期时间：2024-01-31")))
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = nextStarted(screen)
        assertEquals(CourseDetaliActivity::class.java.name, detail.component!!.className)
        // course_id is passed as the string "2", not as an int, together with type 1.
        assertEquals("2", detail.getStringExtra("course_id"))
        assertEquals(1, detail.getIntExtra("type", 0))
    }

    @Test
    fun noExpiredCourseShowsNoData() {
        App.saveToken(TOKEN)
        val screen = open(ExpireCourseActivity::class.java)
        waitUntil { texts(screen.findViewById(R.id.recycler)).contains("暂无数据") }
    }
}
