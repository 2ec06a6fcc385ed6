/*
 * Robolectric tests drive MyGiftActivity against the test server. Each test saves a token, opens
 * the screen and waits until the coupon lists for that token have loaded. Shared helpers read rows
 * from either tab's recycler and tap a row's use button, which returns the intent the activity
 * started next. The first test checks the tabs, the paging the list asks for, where each kind of
 * usable coupon leads, that a pull refresh drops a coupon spent in the meantime, and coupons bound
 * to named courses. The second test checks that a fresh user sees empty lists in both tabs.
 */
package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.AllCoursesActivity
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.course.ImmediateUseActivity
import com.norrinix.ykt.mvp.view.fragment.MineCalls
import com.norrinix.ykt.mvp.view.fragment.MyGiftListFragment
import com.norrinix.ykt.mvp.view.fragment.rowAt
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My coupons: the usable and unusable tabs (MyGiftListFragment). */
@RunWith(RobolectricTestRunner::class)
class MyGiftActivityTest : AppTestBase() {

    /**
     * The fragment's root view v must already exist, so call this only after the activity has set
     * up its tabs.
     */
    private fun list(tab: MyGiftListFragment) = tab.v!!.findViewById<RecyclerView>(R.id.recycler)

    private fun gifts(token: String): MyGiftActivity {
        App.saveToken(token)
        val gifts = open(MyGiftActivity::class.java)
        // The wait needs at least two coupon-list requests, and it counts only requests carrying
        // this token. Requests made for an earlier token in the same test therefore cannot end the
        // wait early. The usable tab must also have finished loading.
        waitUntil { server.requests("mv2/user/info/coupon-list").count { it.params["user_ticket"] == token } >= 2 && !gifts.availableList!!.loading }
        return gifts
    }

    private fun use(gifts: MyGiftActivity, index: Int): Intent {
        // nextStarted hands back the next intent started by gifts, so each call must match exactly
        // one tap that starts an activity.
        rowAt(list(gifts.availableList!!), index).findViewById<View>(R.id.mImmediateUse).performClick()
        return nextStarted(gifts)
    }

    @Test
    fun eachUsableCouponIsUsedWhereItsTypeAllowsTheOthersAreListedApartAndAPullRefreshes() {
        val gifts = gifts(TOKEN)
        assertTrue(texts(gifts.findViewById(R.id.enhance_tablayout)).containsAll(listOf("可使用", "不可用")))
        // The usable list holds these two coupons in this order. Index 0 and index 1 in the use
        // calls below refer to them.
        assertEquals(listOf("新人礼券", "证书满减券"), gifts.availableList!!.data.map { it.name })
        assertTrue(texts(rowAt(list(gifts.availableList!!), 0)).contains("新人礼券"))
        // The request flagged is_usable=1 belongs to the usable tab. It asks for page 1 with 10
        // coupons per page.
        val asked = server.requests("mv2/user/info/coupon-list").first { it.params["is_usable"] == "1" }.params
        assertEquals(listOf("1", "10"), listOf(asked["page"], asked["page_size"]))
        val all = use(gifts, 0)
        assertEquals(AllCoursesActivity::class.java.name, all.component!!.className)
        assertEquals(2, all.getIntExtra("course_type", 0))
        assertEquals(CertificateActivity::class.java.name, use(gifts, 1).component!!.className)
        // The unusable tab fills on its own schedule, so the test waits for its text instead of
        // asserting at once.
        waitUntil { texts(list(gifts.unavailableList!!)).joinToString().contains("Excel课程券") }

        // a pull shows a coupon used since as gone
        MineCalls.post("mv2/user/order/create-resource-order", "user_ticket" to TOKEN, "id" to "3", "type" to "1", "owns_coupon_id" to "1")
        // The order created just above, with owns_coupon_id 1, spends that coupon at the server
        // behind the screen's back. The refresh listener is read from SwipeRefreshLayout's private
        // mListener field and called directly, which runs the refresh without a drag gesture.
        val swiper = gifts.availableList!!.v!!.findViewById<SwipeRefreshLayout>(R.id.swiper)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh, only the second coupon is still usable.
        waitUntil { gifts.availableList!!.data.map { it.name } == listOf("证书满减券") }

        // coupons for named courses: one course opens its page, several are offered to choose from
        val named = gifts("tk13800000012")
        val one = use(named, 0)
        assertEquals(CourseDetaliActivity::class.java.name, one.component!!.className)
        // The course id travels as a string and the type as an int. Both are compared here as
        // strings.
        assertEquals(listOf("3", "1"), listOf(one.getStringExtra("course_id"), one.getIntExtra("type", 0).toString()))
        val several = use(named, 1)
        assertEquals(ImmediateUseActivity::class.java.name, several.component!!.className)
        // For several courses, the course ids and product ids go as string lists, and the coupon
        // id goes as a single string.
        assertEquals(listOf(listOf("1"), listOf("5"), listOf("15")),
            listOf(several.getStringArrayListExtra("course_id"), several.getStringArrayListExtra("product_id"), listOf(several.getStringExtra("coupon_id"))))
    }

    @Test
    fun aUserWithoutCouponsSeesNone() {
        // newUser creates an account with no coupons, so both tabs show the empty-state text.
        val none = gifts(MineCalls.newUser("13900000061"))
        waitUntil { texts(list(none.availableList!!)).contains("暂无优惠礼券") }
        waitUntil { texts(list(none.unavailableList!!)).contains("暂无优惠礼券") }
    }
}
