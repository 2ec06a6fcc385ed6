/*
 * Covers the document list and its search screen. The list loads pages from mv2/document/index
 * with keyword, page and page_size, and opens a document in BaiduDocViewActivity. It reloads from
 * page one when the search screen, started for a result with openType 1, returns a keyword; with
 * openType 2 the search screen starts a new list itself. The tests also cover the search history,
 * the empty view and a refresh that fails. Every test runs with App.token set beforehand.
 */
package com.norrinix.ykt.mvp.view.document

import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.mvp.view.course.offline
import com.norrinix.ykt.mvp.view.course.pull
import edu.melvora.swant.view.HistoryRecordUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentActivityTest : AppTestBase() {

    @Before
    fun signedIn() {
        App.token = TOKEN
    }

    /**
     * Reads names from the adapter's data, so it counts items whether or not their rows have been
     * laid out.
     */
    private fun titles(docs: DocumentActivity) = docs.adapter.data.map { it.name }

    /**
     * Returns right after firing the search action without waiting, so callers check isFinishing,
     * the result or the next started intent themselves.
     */
    private fun search(type: Int, keyword: String): DocumentSearchActivity {
        val search = open(DocumentSearchActivity::class.java, Intent().putExtra("openType", type))
        val field = search.findViewById<EditText>(R.id.et_search_document)
        shadowOf(search).setCurrentFocus(field) // the field has the focus (Robolectric keeps its own)
        field.setText(keyword)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    @Test
    fun theListPagesThroughTheDocumentsAndASearchReloadsItFromPageOneWithTheKeywordHighlighted() {
        val docs = open(DocumentActivity::class.java)
        waitUntil { titles(docs).size == 3 }
        assertEquals(listOf("", "1", "10"), listOf("keyword", "page", "page_size").map { server.requests("mv2/document/index").last().params[it] })
        // A row has no view holder until it is laid out, so the click waits for position 0.
        docs.findViewById<RecyclerView>(R.id.recycler).apply { waitUntil { findViewHolderForAdapterPosition(0) != null } }
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val read = nextStarted(docs)
        assertEquals(BaiduDocViewActivity::class.java.name, read.component!!.className)
        assertEquals(listOf("1", "会计科目表"), listOf(read.getStringExtra("id"), read.getStringExtra("name")))

        docs.findViewById<View>(R.id.ll_search).performClick()
        val asked = shadowOf(docs).nextStartedActivityForResult
        assertEquals(1, asked.intent.getIntExtra("openType", 0))
        val search = search(1, "表")
        // With openType 1 the search screen finishes with its keyword as a result instead of
        // starting a list.
        assertTrue(search.isFinishing)
        docs.pageSize = 1 // the seed holds two documents with 表: one a page
        // Hands the search screen's result code and intent back to the list, as the system would
        // when the search screen returns.
        shadowOf(docs).receiveResult(asked.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        waitUntil { titles(docs) == listOf("会计科目表", "财务报表模板") }
        // Reaching the second document needs a second request, so the last one carries page 2 with
        // the keyword kept.
        assertEquals(listOf("表", "2"), listOf("keyword", "page").map { server.requests("mv2/document/index").last().params[it] })
        val title = docs.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_title).text as Spanned
        // The highlight starts at 4, the index of 表 in 会计科目表.
        assertEquals(4, title.getSpanStart(title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()))
    }

    @Test
    fun aKeywordWithNoDocumentShowsTheEmptyView() {
        val docs = open(DocumentActivity::class.java, Intent().putExtra("keyword", "无此文档"))
        waitUntil { docs.adapter.emptyView != null }
        assertTrue(texts(docs.adapter.emptyView).contains("暂无数据"))
        assertEquals(0, titles(docs).size)
    }

    @Test
    fun theSearchAsksForAKeywordKeepsTheHistoryAndOpensTheListFromIt() {
        // The document history is stored outside the activity, so it is emptied first to keep
        // earlier tests' keywords out.
        HistoryRecordUtil.delDocumentAllSearchHistoryRecord()
        val empty = search(2, "")
        waitForToast("请输入搜索内容")
        // An empty keyword only gives a toast, and the screen stays open.
        assertEquals(false, empty.isFinishing)

        val typed = search(2, "合同")
        // With openType 2 the search starts a new list screen that carries the keyword.
        assertEquals("合同", nextStarted(typed).getStringExtra("keyword"))
        val again = open(DocumentSearchActivity::class.java, Intent().putExtra("openType", 2))
        val history = again.findViewById<View>(R.id.mHistorySearchList)
        assertEquals(listOf("合同"), texts(history))
        history.findViewById<View>(R.id.history_item_tv).performClick()
        val list = nextStarted(again)
        assertEquals(DocumentActivity::class.java.name, list.component!!.className)
        assertEquals("合同", list.getStringExtra("keyword"))

        val cleared = open(DocumentSearchActivity::class.java)
        cleared.findViewById<View>(R.id.mClearIstory).performClick()
        // Clearing hides the history block and also empties the stored list.
        assertEquals(View.GONE, cleared.findViewById<View>(R.id.ll_history).visibility)
        assertEquals(emptyList<String>(), HistoryRecordUtil.getDocumentHistoryRecord())
    }

    @Test
    fun aFailedRefreshLeavesTheListUsable() {
        val docs = open(DocumentActivity::class.java)
        // Waiting for loading to end keeps the first load from overlapping the refresh that fails.
        waitUntil { titles(docs).size == 3 && !docs.loading }
        val swiper = docs.findViewById<SwipeRefreshLayout>(R.id.swiper)
        offline { pull(swiper); waitUntil { !docs.loading } }
        // The failed refresh must still stop the spinner, and the next pull must load normally and
        // keep all three documents.
        assertFalse(swiper.isRefreshing)
        pull(swiper)
        waitUntil { !docs.loading && !swiper.isRefreshing }
        assertEquals(3, titles(docs).size)
    }
}
