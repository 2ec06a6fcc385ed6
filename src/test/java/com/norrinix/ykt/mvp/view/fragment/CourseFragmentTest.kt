/*
 * Opens MainActivityV2 on index 1, the course tab, on a 360 by 760 dp screen. It drives the
 * hot-course, new-course and course-class lists, the search and see-all links, the ad banner, and
 * the refresh on an EventBus event. courseTab returns the activity together with the tab's view
 * once rvNew has rows. tap and tapRow click a view or a list row and return the intent the main
 * screen started.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.course.AllCoursesActivity
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.course.SearchActivity
import com.norrinix.ykt.mvp.view.course.clickRow
import com.norrinix.ykt.mvp.view.course.laidOut
import com.norrinix.ykt.mvp.view.course.titles
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import com.youth.banner.Banner
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class CourseFragmentTest : AppTestBase() {
    /** The main screen on its course tab, once the course index has come. */
    private fun courseTab(): Pair<MainActivityV2, View> {
        val main = open(MainActivityV2::class.java, Intent().putExtra("index", 1))
        val tab = main.course!!.view!!
        // Rows in rvNew mean the tab's data has been loaded and laid out.
        waitUntil { tab.findViewById<RecyclerView>(R.id.rvNew).childCount > 0 }
        return main to tab
    }

    private fun Pair<MainActivityV2, View>.tap(id: Int): Intent {
        second.findViewById<View>(id).performClick()
        return nextStarted(first)
    }

    private fun Pair<MainActivityV2, View>.tapRow(id: Int, position: Int): Intent {
        clickRow(second.findViewById(id), position)
        return nextStarted(first)
    }

    @Test
    fun theCourseTabShowsHotAndNewCoursesAndClassesAndOpensThem() {
        val tab = courseTab()
        val (main, view) = tab
        assertEquals(1, main.findViewById<ViewPager>(R.id.vp_main).currentItem)
        assertEquals("Excel高效办公", titles(laidOut(view.findViewById(R.id.rvHot)))[0])
        // The new-course rows and the class rows show their titles in cb_item and mTabNameTv
        // rather than in the default title view.
        assertEquals("职场技能训练营", titles(laidOut(view.findViewById(R.id.rvNew)), R.id.cb_item)[0])
        assertEquals(listOf("财会金融", "人力资源", "办公技能"), titles(laidOut(view.findViewById(R.id.rvTab)), R.id.mTabNameTv))

        val hot = tab.tapRow(R.id.rvHot, 0)
        // The hot course opens as id 4 with type 1 and the new course as id 5 with type 3. Class
        // row 1 opens all courses under class_id 2, 人力资源.
        assertEquals(listOf(CourseDetaliActivity::class.java.name, "4", 1), listOf(hot.component!!.className, hot.getStringExtra("course_id"), hot.getIntExtra("type", 0)))
        val new = tab.tapRow(R.id.rvNew, 0)
        assertEquals(listOf("5", 3), listOf(new.getStringExtra("course_id"), new.getIntExtra("type", 0)))
        val cls = tab.tapRow(R.id.rvTab, 1)
        assertEquals(listOf(AllCoursesActivity::class.java.name, 2, "人力资源"), listOf(cls.component!!.className, cls.getIntExtra("class_id", 0), cls.getStringExtra("class_name")))
        assertEquals(SearchActivity::class.java.name, tab.tap(R.id.ll_search).component!!.className)
        // Both see-all links open all courses under 全部分类; mLookALl passes course_type 1 and
        // mLookHotTv passes 2.
        for ((id, type) in listOf(R.id.mLookALl to 1, R.id.mLookHotTv to 2)) {
            val all = tab.tap(id)
            assertEquals(listOf(AllCoursesActivity::class.java.name, type, "全部分类"), listOf(all.component!!.className, all.getIntExtra("course_type", 0), all.getStringExtra("class_name")))
        }
    }

    @Test
    fun theBannerReportsItsShowingAndItsLinksOpenAPageOrAScreenOfTheApp() {
        val tab = courseTab()
        // The banner's first child is its ViewPager, and the pager's children are the ad pages.
        val pager = tab.second.findViewById<Banner>(R.id.courseBanner).getChildAt(0) as ViewPager
        // Waits for both pages and for at least one impression report before reading the last
        // report.
        waitUntil { pager.childCount == 2 && server.requests("1.gif").isNotEmpty() }
        assertEquals(listOf("3", "31", "1"), server.requests("1.gif").last().params.let { listOf(it["placeId"], it["id"], it["success"]) })

        pager.getChildAt(0).performClick()
        val page = nextStarted(tab.first)
        assertEquals(listOf(BaseWebViewActivity::class.java.name, "活动详情", server.url() + "/files/activity.html"),
            listOf(page.component!!.className, page.getStringExtra("title"), page.getStringExtra("url")))
        // Opening the page also sends a click report to the adverts statistics path, so the test
        // waits for it.
        waitUntil { server.requests("api/v1/adverts/statistics").isNotEmpty() }

        pager.getChildAt(1).performClick() // an in-app link: type=certificationDetail&sourceId=2
        val cert = nextStarted(tab.first)
        // The in-app link opens IHMADetialActivity with its sourceId passed on as cert_id.
        assertEquals(listOf(IHMADetialActivity::class.java.name, "2"), listOf(cert.component!!.className, cert.getStringExtra("cert_id")))
    }

    @Test
    fun aCourseRefreshEventReloadsTheIndex() {
        courseTab()
        // The tab has already loaded once, so the count is taken first to see a further request
        // after the event.
        val asked = server.requests("mv2/course/index").size
        EventBus.getDefault().post(MessageEvent(MessageType.courseNeedRefresh).put(""))
        waitUntil { server.requests("mv2/course/index").size > asked }
    }
}
