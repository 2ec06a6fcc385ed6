/*
 * Tests ExamRecordActivity with one mock attempt graded at 100 and one formal attempt still being
 * graded. It checks the row texts and order, and what tapping each row does.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.exam.ALL_RIGHT
import com.norrinix.exam.ExamResultActivity
import com.norrinix.exam.freshServer
import com.norrinix.exam.sit
import com.norrinix.exam.startExam
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExamRecordActivityTest : AppTestBase() {

    @Before
    fun signedIn() {
        freshServer()
        App.token = TOKEN
    }

    @Test
    fun theRecordsListEveryAttemptNewestFirstAndOpenTheGradedOnes() {
        val mock = sit(1, ALL_RIGHT)
        startExam(0)
        val records = open(ExamRecordActivity::class.java, Intent().putExtra("cert_id", 1))
        // Waits for both records and then for row 1's view holder, because the RecyclerView lays
        // rows out only after the data arrives.
        waitUntil { records.data.size == 2 }
        val list = records.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Row 0 is the formal attempt, started after the mock, so the newest attempt comes first.
        assertEquals(listOf("初级会计职业能力证书", "正式考试", "评卷中"), listOf(R.id.tv_name, R.id.tv_category, R.id.tv_result).map { texts(rows[0].findViewById(it)).single() })
        assertEquals(listOf("模拟考试", "已通过", "100", "分"), listOf(R.id.tv_category, R.id.tv_result, R.id.tv_score, R.id.tv_fen).map { texts(rows[1].findViewById(it)).single() })
        rows[1].performClick()
        val result = nextStarted(records)
        assertEquals(ExamResultActivity::class.java.name, result.component!!.className)
        assertEquals(listOf(1, 1, mock), listOf("cert_id", "is_mock", "id").map { result.getIntExtra(it, 0) })
        // The default here is true, so a false result proves the records screen set more_option to
        // false.
        assertEquals(false, result.getBooleanExtra("more_option", true))
        rows[0].performClick()
        // A row still being graded opens nothing and only toasts.
        waitForToast("正在评卷中,请耐心等待")
    }
}
