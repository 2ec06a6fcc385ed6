/*
 * Drives the course search screen through its keyword field. A search is submitted by the editor's
 * search action and sends a request to mv2/course/course-list. The matches are listed under a
 * history header with the keyword coloured, and each keyword is stored as a history tag. The tests
 * also cover the toast for an empty query, the empty view that points to all courses, and a search
 * after a failed one. The helpers wait on the activity's loading flag, so request counts and list
 * contents are read only once a search has settled.
 */
package com.norrinix.ykt.mvp.view.course

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import edu.melvora.swant.view.HistoryRecordFlowView
import edu.melvora.swant.view.HistoryRecordUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest : AppTestBase() {
    /** SpUtils keeps its preferences in a static, across tests. */
    @Before
    fun noHistory() = HistoryRecordUtil.delAllSearchHistoryRecord()

    /**
     * Waiting for the first load to finish keeps its request out of the counts the tests take
     * afterwards.
     */
    private fun opened(): SearchActivity = open(SearchActivity::class.java).also { s -> waitUntil { !s.loading } }

    private fun SearchActivity.search(text: String) {
        val field = findViewById<EditText>(R.id.et_search_course)
        field.requestFocus()
        shadowOf(this).setCurrentFocus(field) // Robolectric keeps the focus its own way
        field.setText(text)
        // The search starts from the editor action, as it would from the keyboard's search key;
        // the wait below lets the request and the list update finish.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { !loading }
    }

    /**
     * The tags live in the adapter's header view, not in the activity layout.
     */
    private fun SearchActivity.tags(): List<String> = texts(head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList))

    @Test
    fun aKeywordListsTheMatchingCoursesHighlightedAndOpensOne() {
        val search = opened()
        search.search("会计")
        val asked = server.requests("mv2/course/course-list").first { it.params["keyword"] == "会计" }.params
        assertEquals(listOf("1", "10"), listOf(asked["page"], asked["page_size"]))
        val list = search.findViewById<RecyclerView>(R.id.search_recycler)
        assertEquals(listOf("会计基础入门"), titles(laidOut(list)))
        // Position 1 is used because position 0 is the header; the colour span from 0 to 2 covers
        // the two characters of 会计 at the start of 会计基础入门.
        val title = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_title).text as Spanned
        val mark = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 2, title.getSpanStart(mark) to title.getSpanEnd(mark))
        clickRow(list, 1) // after the (hidden) history header
        val next = nextStarted(search)
        assertEquals(CourseDetaliActivity::class.java.name, next.component!!.className)
        assertEquals("1", next.getStringExtra("course_id"))
    }

    @Test
    fun theHistoryKeepsKeywordsAsTagsATagSearchesAgainAndClearWipesThem() {
        opened().apply { search("Excel"); search("会计") }
        val search = opened()
        // Newest comes first, so the second search, 会计, comes before Excel, and a newly opened
        // screen still has both.
        assertEquals(listOf("会计", "Excel"), search.tags())
        search.head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).getChildAt(1)
            .findViewById<View>(R.id.history_item_tv).performClick()
        waitUntil { !search.loading }
        assertEquals("Excel", server.requests("mv2/course/course-list").last().params["keyword"])
        assertEquals(listOf("Excel高效办公"), titles(laidOut(search.findViewById(R.id.search_recycler))))

        val again = opened()
        again.head.findViewById<View>(R.id.mClearIstory).performClick()
        assertEquals(View.GONE, again.head.findViewById<View>(R.id.mLLHistory).visibility)
        assertEquals(emptyList<String>(), opened().tags())
    }

    @Test
    fun anEmptyQueryIsRefusedAndNoResultOffersAllCourses() {
        val search = opened()
        // Taking the count now shows that the empty query sends no request.
        val asked = server.requests("mv2/course/course-list").size
        search.search("")
        waitForToast("请输入搜索内容")
        assertEquals(asked, server.requests("mv2/course/course-list").size)

        search.search("区块链")
        val list = search.findViewById<RecyclerView>(R.id.search_recycler)
        waitUntil { texts(list).contains("查看全部课程") }
        assertTrue(texts(list).contains("未找到结果，请去全部课程看看吧"))
        search.adapter.emptyView.findViewById<View>(R.id.action_but).performClick()
        val next = nextStarted(search)
        assertEquals(AllCoursesActivity::class.java.name, next.component!!.className)
        assertEquals("全部分类", next.getStringExtra("class_name"))
    }

    @Test
    fun aSearchThatFailsLeavesTheNextOneFree() {
        val search = opened()
        // The first search fails while offline; the same keyword afterwards must still reach the
        // server and list its course.
        offline { search.search("会计") }
        search.search("会计")
        assertEquals(listOf("会计基础入门"), titles(laidOut(search.findViewById(R.id.search_recycler))))
    }
}
