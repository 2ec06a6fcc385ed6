/*
 * Opens MainActivityV2 with class 1, 财会金融, and checks that each home section renders and that each
 * tile, row and more link starts the expected screen. The tap helper clicks a view and renders the
 * started intent as the short class name followed by its extras sorted by key, so each route is
 * compared as one string. Other tests cover a visitor being sent to login, the banner's impression
 * and click reports, and an impression sent once per ad. The last test checks that the home tab
 * reloads the page.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.module.BusinessWebActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.nextScreen
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.mvp.view.course.AllCoursesActivity
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.document.DocumentActivity
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.mvp.view.home.KnowledgeLearningActivity
import com.norrinix.ykt.mvp.view.home.KnowledgeListActivity
import com.youth.banner.Banner
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTestBase() {

    private fun home(): Pair<MainActivityV2, View> {
        val main = open(MainActivityV2::class.java, Intent().putExtra("class_id", 1).putExtra("class_name", "财会金融"))
        // The fragment and its view may not exist yet, so the check goes through null-safe calls
        // until the text 学习中心 shows.
        waitUntil { main.home?.view?.let { texts(it).contains("学习中心") } == true }
        return main to main.home!!.view!!
    }

    /** Taps item [n] of a home list and returns what it started, as "screen extra=value ...". */
    private fun MainActivityV2.tap(v: View) = nextScreen(this.also { v.performClick() }).let { next ->
        (listOf(next.component!!.className.substringAfterLast('.')) + (next.extras?.keySet() ?: emptySet()).sorted().map { "$it=${next.extras!!.get(it)}" }).joinToString(" ")
    }

    /**
     * Takes the nth laid-out child of the list, so n counts rows on screen, not adapter positions.
     */
    private fun View.item(list: Int, n: Int) = findViewById<RecyclerView>(list).getChildAt(n)

    @Test
    fun theHomePageShowsItsSectionsAndEveryItemOpensItsScreen() {
        // A saved token makes this a signed-in user; the visitor test below saves none and ends at
        // the login screen.
        App.saveToken(TOKEN)
        val (main, page) = home()
        assertTrue(texts(page).containsAll(listOf("证书", "知识点", "热门证书", "初级会计职业能力证书", "精品课程", "职场技能训练营", "热门文档", "会计科目表", "会员专区", "我的学习")))
        // Each entry nests as (list to position) to the expected string; a screen with no extras
        // is just its name, as for KnowledgeListActivity.
        val routes = listOf(
            R.id.recycler_menu to 0 to "CertificateActivity class_id=1 typeName=财会金融",
            R.id.recycler_menu to 1 to "MainActivityV2 index=1",
            R.id.recycler_menu to 2 to "MainActivityV2 index=2",
            R.id.recycler_menu to 3 to KnowledgeListActivity::class.java.simpleName,
            R.id.recycler_ihma to 0 to "IHMADetialActivity cert_id=1",
            R.id.recycler_course to 0 to "CourseDetaliActivity course_id=4 type=1",
            R.id.recycler_course to 1 to "CourseDetaliActivity course_id=5 type=3",
            R.id.recycler_document to 0 to "BaiduDocViewActivity id=1",
            R.id.recycler_mba to 0 to "BusinessWebActivity style=1 title=会员权益 url=${com.norrinix.ykt.Const.URL.h5}/1034.html?isMember=0&v=3.0",
            R.id.recycler_mba to 1 to "KnowledgeLearningActivity id=1",
            R.id.recycler_activity to 0 to "MainActivityV2 index=3",
            R.id.recycler_activity to 1 to "MainActivityV2 index=4")
        // For example, the first course row yields "CourseDetaliActivity course_id=4 type=1": the
        // class name, then key=value for each extra in key order.
        for ((at, screen) in routes) assertEquals(screen, main.tap(page.item(at.first, at.second)))
        assertEquals("CertificateActivity class_id=1 typeName=财会金融", main.tap(page.findViewById(R.id.tv_ihma_more)))
        assertEquals("AllCoursesActivity class_name=全部分类 course_type=2", main.tap(page.findViewById(R.id.tv_course_more)))
        assertEquals(DocumentActivity::class.java.simpleName, main.tap(page.findViewById(R.id.tv_document_more)))

        // the ad tile: its page, and its statistics reach the ad platform
        assertEquals("BaseWebViewActivity title=春季开学季 url=${server.url()}/files/activity.html", main.tap(page.findViewById(R.id.i1)))
        // The ad tile's click is reported with advertTableId 8. The wait lets that report arrive
        // before its channelId is read.
        waitUntil { server.requests("api/v1/adverts/statistics").any { it.params["advertTableId"] == "8" } }
        assertEquals("7", server.requests("api/v1/adverts/statistics").last { it.params["advertTableId"] == "8" }.params["channelId"])
    }

    @Test
    fun aVisitorsLearningAndMineItemsLeadToAccountLogin() {
        val (main, page) = home()
        // As a visitor, both activity items start AccountLoginActivity with isVisiter=true.
        for (n in 0..1) assertEquals("AccountLoginActivity isVisiter=true", main.tap(page.item(R.id.recycler_activity, n)))
    }

    @Test
    fun theBannerReportsItsAdsAndOpensTheirLinks() {
        val (main, page) = home()
        val banner = page.findViewById<Banner>(R.id.banner)
        // The impression for the first ad, id 31, is awaited before the pager is read.
        waitUntil { server.requests("1.gif").any { it.params["id"] == "31" } }
        val pager = banner.getChildAt(0) as ViewGroup
        waitUntil { pager.childCount > 0 }
        assertEquals("BaseWebViewActivity title=活动详情 url=${server.url()}/files/activity.html", main.tap(pager.getChildAt(0)))
        // The first page's click is reported under advertTableId 31.
        waitUntil { server.requests("api/v1/adverts/statistics").any { it.params["advertTableId"] == "31" } }
        (pager as androidx.viewpager.widget.ViewPager).currentItem = 1
        // Moving to page 1 shows the second ad, which is reported with id 32 before it is tapped.
        waitUntil { pager.childCount > 1 && server.requests("1.gif").any { it.params["id"] == "32" } }
        // a link of type 1 names its screen in its query
        assertEquals("IHMADetialActivity cert_id=2", main.tap(pager.getChildAt(1)))
    }

    @Test
    fun theFirstAdIsReportedShownOnceWhenTheBannerComesBackToIt() {
        // Counts are taken against a baseline, so reports from before this screen opens don't
        // affect them.
        fun shown(id: String) = server.requests("1.gif").count { it.params["id"] == id }
        val before = shown("31") to shown("32")
        val (_, page) = home()
        val pager = page.findViewById<Banner>(R.id.banner).getChildAt(0) as androidx.viewpager.widget.ViewPager
        waitUntil { pager.childCount > 0 && shown("31") == before.first + 2 } // here and on the course tab
        pager.currentItem = 1
        waitUntil { shown("32") == before.second + 1 }
        pager.currentItem = 0
        // With no call running or queued on the app's OkHttp client, any late extra report for ad
        // 31 would already be recorded, so the count below is final.
        waitUntil { Net.instance.okHttpClient.dispatcher.let { it.runningCallsCount() + it.queuedCallsCount() } == 0 }
        // Coming back to the first ad adds no report, so 31 stays at the two sent on opening.
        assertEquals(before.first + 2, shown("31"))
    }

    @Test
    fun theHomeTabReloadsTheHomePage() {
        val (main, _) = home()
        val loads = server.requests("mv2/home/index").size
        // An ACTION_UP touch at 0,0 on the home button triggers the reload, which is counted
        // against the loads before it.
        main.findViewById<View>(R.id.rb_main_home).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitUntil { server.requests("mv2/home/index").size > loads }
    }
}
