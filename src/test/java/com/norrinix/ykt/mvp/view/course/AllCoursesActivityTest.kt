/*
 * Drives AllCoursesActivity under Robolectric against the test server and checks three things:
 * what the course list shows, which list requests it sends, and which screens it opens. Each test
 * opens the screen through opened, acts on it, waits for the screen's loading flag to clear, and
 * reads row texts with titles after laidOut. The server's request log is read after each action to
 * check the parameters the screen sent. The top-level helpers are internal, and titles is also
 * used by the detail tests in this package.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import edu.melvora.swant.baselib.common.base.net.BaseNet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** The texts of view [id] in the rows that the list shows. */
internal fun titles(rv: RecyclerView, id: Int = R.id.tv_title): List<String> =
    (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

/** [rv] once it has laid out its rows for its adapter's latest data. */
internal fun AppTestBase.laidOut(rv: RecyclerView): RecyclerView = rv.also { waitUntil { !it.isLayoutRequested && !it.hasPendingAdapterUpdates() } }

/**
 * Scrolls first because a RecyclerView binds holders only for rows near the viewport.
 * findViewHolderForAdapterPosition returns null for an unbound position, so the wait must see a
 * holder before the !! below. The click goes to the row's itemView, so it fires the listener set
 * on the whole row.
 */
internal fun AppTestBase.clickRow(rv: RecyclerView, position: Int) {
    rv.scrollToPosition(position)
    waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
    rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** Runs [block] while the server cannot be reached. */
internal fun offline(block: () -> Unit) {
    // The finally puts the test server's url back even when block throws. A failing assertion
    // inside block then cannot leave later tests pointed at the unreachable server.
    System.setProperty(BaseNet.SERVER, "http://127.0.0.1:1")
    try { block() } finally { System.setProperty(BaseNet.SERVER, AppTestBase.server.url()) }
}

/** Pulls [swiper] down: the widget calls the screen's listener. */
internal fun pull(swiper: SwipeRefreshLayout) {
    // Calling the listener directly skips the widget's own gesture, which is what normally shows
    // the spinner. Setting it here lets a test wait for the screen to switch it off again.
    swiper.isRefreshing = true
    // mListener is SwipeRefreshLayout's private field that holds the listener given to
    // setOnRefreshListener. Reading it by reflection invokes exactly what the screen registered.
    ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swiper, "mListener").onRefresh()
}

@RunWith(RobolectricTestRunner::class)
class AllCoursesActivityTest : AppTestBase() {
    /**
     * Waiting for both !loading and a non-null nav_adapter means the first list load and that
     * adapter's setup are done before any assertion reads views.
     */
    private fun opened(extras: Intent.() -> Unit): AllCoursesActivity {
        val all = open(AllCoursesActivity::class.java, Intent().apply(extras))
        waitUntil { !all.loading && all.nav_adapter != null }
        return all
    }

    /**
     * Taps the sort label id, waits for the reload, and returns row titles after layout, so index
     * 0 is the first course in the new order.
     */
    private fun AllCoursesActivity.sortBy(id: Int): List<String> {
        findViewById<TextView>(id).performClick()
        waitUntil { !loading }
        return titles(laidOut(findViewById(R.id.recycler)))
    }

    @Test
    fun theListSortsPagesAndOpensACourse() {
        val all = opened { putExtra("course_type", 1).putExtra("class_name", "全部分类") }
        assertEquals("全部课程", all.findViewById<TextView>(R.id.tv_title).text)
        val recycler = all.findViewById<RecyclerView>(R.id.recycler)
        assertEquals("职场技能训练营", titles(laidOut(recycler))[0])
        // The first load sends type=new, so the first row asserted above is the first row of that
        // order.
        assertEquals("new", server.requests("mv2/course/course-list").last().params["type"])
        assertEquals("Excel高效办公", all.sortBy(R.id.mTvNum)[0])
        assertEquals("职场技能训练营", all.sortBy(R.id.mTvPrice)[0]) // first tap: order 2, cheapest first
        // A second tap on the price label flips the order: this request carries order=1, and a
        // different course leads.
        assertEquals("人力资源规划", all.sortBy(R.id.mTvPrice)[0])
        assertEquals("1", server.requests("mv2/course/course-list").last().params["order"])

        all.pageSize = 2 // pages of two: reaching the last row loads the next page, up to total_page
        all.sortBy(R.id.mTvNew)
        // Each pass scrolls to the last loaded row, which makes the screen load the next page. The
        // loop ends once five rows are in and no load runs. With pageSize 2 and five courses this
        // takes pages 1, 2 and 3 (2+2+1), hence page=3 in the last request.
        waitUntil { recycler.scrollToPosition(all.adapter.data.size - 1); all.adapter.data.size == 5 && !all.loading }
        assertEquals("3", server.requests("mv2/course/course-list").last().params["page"])
        // Row 3 is the fourth course, which came on page 2. Its tap opens CourseDetaliActivity
        // with the course id as a String extra and type 1 as an Int.
        clickRow(recycler, 3)
        val next = nextStarted(all)
        assertEquals(CourseDetaliActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("course_id"))
        assertEquals(1, next.getIntExtra("type", 0))
    }

    @Test
    fun theDrawerChecksTheClassAndChoosingOneReloadsIt() {
        // Opening with class_id 2 filters the first load to that class, which holds a single
        // course.
        val all = opened { putExtra("class_id", 2).putExtra("class_name", "人力资源") }
        val sort = all.findViewById<RecyclerView>(R.id.recycler_sort)
        assertEquals(listOf("人力资源规划"), titles(laidOut(all.findViewById(R.id.recycler))))
        all.findViewById<TextView>(R.id.mTvAll).performClick()
        waitUntil { sort.childCount > 0 }
        // Each drawer row's texts are joined, so a row counts as one label. The expected order is
        // the order of the server's class list.
        assertEquals(listOf("职业资格", "财会金融", "人力资源", "技能提升", "办公技能"), (0 until sort.childCount).map { texts(sort.getChildAt(it)).joinToString("") })
        // Only the row of the class the screen was opened with (index 2) is checked for the
        // highlight color.
        assertEquals(0xFF0A93FF.toInt(), sort.getChildAt(2).findViewById<TextView>(R.id.tvTitle).currentTextColor)
        // Picking row 4 reloads with class_id=3 and renames the header. It also puts the new class
        // id into the activity's result intent, so a caller that started the screen for a result
        // gets the choice.
        clickRow(sort, 4)
        waitUntil { !all.loading }
        assertEquals("办公技能", all.findViewById<TextView>(R.id.mTvAll).text)
        assertEquals("3", server.requests("mv2/course/course-list").last().params["class_id"])
        assertEquals(listOf("Excel高效办公", "职场技能训练营"), titles(laidOut(all.findViewById(R.id.recycler))))
        assertEquals(3, org.robolectric.Shadows.shadowOf(all).resultIntent.getIntExtra("id", 0))

        // The right header icon opens SearchActivity scoped to the class chosen in the drawer, not
        // the class the screen was opened with.
        all.findViewById<android.view.View>(R.id.iv_right).performClick()
        val search = nextStarted(all)
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertEquals(3, search.getIntExtra("class_id", 0))
        assertEquals("办公技能", search.getStringExtra("class_name"))
    }

    @Test
    fun pullToRefreshReloadsPageOneAndAnEmptyClassSaysSo() {
        // Class 9 has no courses, so the list's only child is its empty view, found by searching
        // the texts of the whole RecyclerView.
        val all = opened { putExtra("class_id", 9).putExtra("class_name", "无课程") }
        val recycler = all.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.childCount > 0 }
        assertEquals(true, texts(recycler).contains("暂无数据"))
        // Counting requests before the pull lets the assertion below prove exactly one new list
        // request.
        val asked = server.requests("mv2/course/course-list").size
        val swiper = all.findViewById<SwipeRefreshLayout>(R.id.swiper)
        swiper.isRefreshing = true // pulled down: the widget calls the screen's listener
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swiper, "mListener").onRefresh()
        // Waiting on isRefreshing as well makes sure the screen has stopped the spinner after the
        // reload finished.
        waitUntil { !all.loading && !swiper.isRefreshing }
        assertEquals(asked + 1, server.requests("mv2/course/course-list").size)
        assertEquals("1", server.requests("mv2/course/course-list").last().params["page"])
    }

    @Test
    fun withoutAClassNameTheHeaderSaysAllAndAFailedLoadLeavesTheListUsable() {
        // With no extras, the header falls back to the all-classes label.
        val all = opened { }
        assertEquals("全部分类", all.findViewById<TextView>(R.id.mTvAll).text)
        val swiper = all.findViewById<SwipeRefreshLayout>(R.id.swiper)
        // The wait sits inside offline, so the failed request is over before the server address is
        // restored.
        offline { pull(swiper); waitUntil { !all.loading } }
        // After the failed load the spinner is off, and the rows from the first load stay on
        // screen and open a course when tapped.
        assertFalse(swiper.isRefreshing)
        clickRow(all.findViewById(R.id.recycler), 0)
        assertEquals(CourseDetaliActivity::class.java.name, nextStarted(all).component!!.className)
    }
}
