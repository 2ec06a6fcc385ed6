/*
 * Checks the course test history. Two after-class tests are handed in on the server, and the list
 * shows the newest first with its attempt number and score. Tapping a row opens that attempt's
 * result.
 */
package com.norrinix.exam

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestRecordActivityTest : AppTestBase() {

    @Before
    fun signedIn() {
        freshServer()
        App.token = TOKEN
    }

    @Test
    fun aCoursesPastTestsListNewestFirstAndOpenTheirResults() {
        // Empty answers score 0, and the second hand-in, with all three right, scores 100.
        val first = test(1, "{}")
        test(1, """{"1101":"3","1102":"1,2","1103":"1"}""")
        val records = open(TestRecordActivity::class.java, Intent().putExtra("course_id", 1).putExtra("front_back", 1).putExtra("is_continue", 0))
        val list = records.findViewById<RecyclerView>(R.id.recycler)
        // Waiting for position 1 to be bound makes sure both rows exist before they are read.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        val shown = rows.map { row -> listOf(R.id.test_time, R.id.record_score_txt).map { row.findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf(listOf("第2次测试", "100"), listOf("第1次测试", "0")), shown)
        // Row 1 is the older attempt, so its result opens with the first record id.
        rows[1].performClick()
        val result = nextStarted(records)
        assertEquals(ExamResultActivity::class.java.name, result.component!!.className)
        assertEquals(listOf(1, 0, first), listOf("course_id", "is_continue", "record_id").map { result.getIntExtra(it, -1) })
    }
}
