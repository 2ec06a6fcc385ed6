/*
 * Tests the knowledge list. It loads pages from the server as the user reaches the end, reloads
 * from page 1 on a pull, and opens a point on tap. The pull is triggered by calling the
 * SwipeRefreshLayout's private listener, as a gesture would.
 */
package com.norrinix.ykt.mvp.view.home

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KnowledgeListActivityTest : AppTestBase() {

    @Test
    fun thePointsArePagedRefreshedAndOpened() {
        val list = open(KnowledgeListActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // the first page of ten, then the last one as the user scrolls to the end of the list
        waitUntil { recycler.scrollToPosition(list.adapter.data.size - 1); list.adapter.data.size == 11 }
        assertEquals("应收账款管理", list.data.last().title)
        waitUntil { !list.loading }
        // Only two requests so far. The short last page means no third page is asked for.
        assertEquals(listOf("1", "2"), server.requests("mv2/knowledge/list").map { it.params["page"] })

        // a pull to refresh loads the first page again, in place of the list
        val swiper = list.findViewById<SwipeRefreshLayout>(R.id.swiper)
        swiper.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !swiper.isRefreshing }
        // The third request is page 1 again.
        assertEquals("1", server.requests("mv2/knowledge/list")[2].params["page"])
        // No id appears twice, so the refresh replaced the list instead of appending to it.
        assertEquals(list.data.map { it.id }.distinct(), list.data.map { it.id })

        recycler.scrollToPosition(0)
        waitUntil { !list.loading && recycler.getChildAt(1) != null }
        // Child 1 is the second point, whose id is 2.
        recycler.getChildAt(1).performClick()
        val next = nextStarted(list)
        assertEquals(KnowledgeLearningActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("id"))
    }
}
