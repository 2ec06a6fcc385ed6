/*
 * Opens the documents tab of MainActivityV2. Its list shows each topic from mv2/document/topic as
 * a row holding the topic title and a nested list of its documents. The test checks a tap on a
 * document, a refresh and the search button.
 */
package com.norrinix.ykt.mvp.view.document

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.mvp.view.MainActivityV2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentFragmentTest : AppTestBase() {

    @Test
    fun theDocumentsTabListsTheTopicsWithTheirDocumentsAndOpensADocumentOrTheSearch() {
        App.token = TOKEN
        val main = open(MainActivityV2::class.java, Intent().putExtra("class_id", 1))
        val tab = main.document!!
        val topics = tab.view!!.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { topics.findViewHolderForAdapterPosition(1) != null }
        assertEquals("10", server.requests("mv2/document/topic").last().params["page_size"])
        // Each row's texts give the topic name first, then its documents in order.
        val rows = (0..1).map { topics.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("财会资料", "会计科目表", "财务报表模板"), texts(rows[0]))
        assertEquals(listOf("人事文书", "劳动合同范本"), texts(rows[1]))

        // The first document of the second topic is id 3, 劳动合同范本.
        rows[1].findViewById<RecyclerView>(R.id.recyclerview).getChildAt(0).performClick()
        val doc = nextStarted(main)
        assertEquals(BaiduDocViewActivity::class.java.name, doc.component!!.className)
        assertEquals(listOf("3", "劳动合同范本"), listOf(doc.getStringExtra("id"), doc.getStringExtra("name")))

        val asked = server.requests("mv2/document/topic").size
        val swiper = tab.view!!.findViewById<SwipeRefreshLayout>(R.id.swiper)
        // a pull down: the layout hands it on when its spinner animation ends, which needs drawing Robolectric doesn't do
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The test waits for a new request and for loading to end. The refresh asks for page 1
        // again and replaces the list, so the list still holds two topics rather than four.
        waitUntil { server.requests("mv2/document/topic").size > asked && !tab.loading }
        assertEquals("1", server.requests("mv2/document/topic").last().params["page"])
        assertEquals(2, tab.adapter.data.size)

        tab.view!!.findViewById<View>(R.id.ll_search).performClick()
        val search = nextStarted(main)
        assertEquals(DocumentSearchActivity::class.java.name, search.component!!.className)
        // The tab opens the search with openType 2, so the search screen starts a list itself
        // rather than returning a result.
        assertEquals(2, search.getIntExtra("openType", 0))
    }
}
