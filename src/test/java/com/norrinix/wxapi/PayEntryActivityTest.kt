/*
 * Tests PayEntryActivity, the purchase page opened with a product id and type, against the test
 * server. buy opens it as the seed user and waits for the details. The page picks the best coupon
 * itself, and a popup lists the available and unavailable coupons. Picking a coupon reprices the
 * order, or is refused if the server no longer allows it. Paid purchases create the order and then
 * request payment, while a free course joins without paying. Tests that create orders cancel them
 * at the end so their coupons stay free for other tests.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp") // the coupon popup, 70% of the screen, shows both coupons
class PayEntryActivityTest : AppTestBase() {

    /** The purchase page as CourseDetaliActivity opens it for a product to buy, once its details show. */
    private fun buy(id: String, type: String): PayEntryActivity {
        App.token = TOKEN
        // Here orderNum holds the product id, not an order number, and order_type is the product
        // type.
        val page = open(PayEntryActivity::class.java, Intent().putExtra("orderNum", id).putExtra("order_type", type))
        waitUntil { page.findViewById<TextView>(R.id.tv_subs).text.isNotEmpty() } // the bar's tv_title comes first and has its text at once
        return page
    }

    private fun text(page: Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    private fun list(popup: View, id: Int) = popup.findViewById<RecyclerView>(id)

    @Test
    fun buyingShowsTheProductWithItsBestCouponAndAnotherCouponChangesThePrice() {
        val page = buy("2", "24")
        // The ￥50 certificate coupon is chosen by default, so 299 minus 50 gives 249.
        assertEquals(listOf("人力资源管理师技能证书", "有效期：180天", "￥299", "证书满减券", "-￥50", "￥249"),
            listOf(R.id.tv_title, R.id.tv_subs, R.id.mPriceTv, R.id.mCouponNameTv, R.id.mCouponFacevalueTv, R.id.mPayPriceTv).map { text(page, it) })
        page.findViewById<View>(R.id.mCouponLl).performClick()
        val popup = page.window!!.popupWindow.contentView
        // Two coupons apply to this product and one does not.
        waitUntil { list(popup, R.id.availableRecycler).adapter!!.itemCount == 2 && list(popup, R.id.unavailableRecycler).adapter!!.itemCount == 1 }
        popup.findViewById<View>(R.id.mUnavailableTV).performClick()
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.swiper2).visibility)
        waitUntil { texts(list(popup, R.id.unavailableRecycler)).contains("Excel课程券") }
        popup.findViewById<View>(R.id.mAvailableTv).performClick()
        val rows = list(popup, R.id.availableRecycler)
        waitUntil { rows.childCount == 2 }
        // Rows are found by their coupon name, so their order in the list does not matter.
        val twenty = (0 until 2).map { rows.getChildAt(it) }.single { texts(it).contains("新人礼券") }
        twenty.findViewById<View>(R.id.mImmediateUse).performClick()
        // With the ￥20 coupon the price becomes 299 minus 20, that is 279.
        waitUntil { text(page, R.id.mPayPriceTv) == "￥279" }
        assertEquals(listOf("新人礼券", "-￥20"), listOf(text(page, R.id.mCouponNameTv), text(page, R.id.mCouponFacevalueTv)))
        assertTrue(!page.window!!.popupWindow.isShowing)

        // the other coupon is used up by another order meanwhile: the server refuses it
        val other = newOrder("2", "24", "2")
        page.findViewById<View>(R.id.mCouponLl).performClick()
        waitUntil { rows.childCount == 2 }
        (0 until 2).map { rows.getChildAt(it) }.single { texts(it).contains("证书满减券") }.findViewById<View>(R.id.mImmediateUse).performClick()
        waitForToast("使用失败")
        // A refused coupon leaves the price at 279.
        assertEquals("￥279", text(page, R.id.mPayPriceTv))
        call("mv2/user/order/cancel-order", "order_num" to other) // gives the coupon back to the other tests
    }

    @Test
    fun payingByAlipayCreatesTheOrderWithTheCouponAndLeavesItUnpaid() {
        val page = buy("3", "1")
        assertEquals("永久有效", text(page, R.id.tv_subs))
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitForToast("请选择支付方式")
        page.findViewById<View>(R.id.cb_zhifubao).performClick()
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitUntil { page.isFinishing }
        val created = server.requests("mv2/user/order/create-resource-order").last().params
        // The order is created with coupon 1, the one the page picked, even though the test never
        // opened the popup.
        assertEquals(listOf("3", "1", "1"), listOf(created["id"], created["type"], created["owns_coupon_id"]))
        assertEquals(App.order_num, server.requests("pay").last().params["order_id"])
        assertTrue(toasted("支付失败") || toasted("取消支付"))
        assertEquals("0", orderStatus(App.order_num!!))
        call("mv2/user/order/cancel-order", "order_num" to App.order_num!!)
    }

    @Test
    fun payingByWeChatCreatesTheOrderAndHandsWeChatItsPayKey() {
        val page = buy("2", "24")
        page.findViewById<RadioButton>(R.id.cb_wexin).isChecked = true // hidden: no WeChat on this device
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitUntil { page.paykey != null }
        assertFalse(page.paykey!!.hasNull())
        // The order_type in the pay request is the product type, 24.
        assertEquals(listOf(App.order_num, "client_weixin", "24"), server.requests("pay").last().params.let { listOf(it["order_id"], it["pay_bank"], it["order_type"]) })
        assertEquals("0", orderStatus(App.order_num!!))
        call("mv2/user/order/cancel-order", "order_num" to App.order_num!!)
    }

    @Test
    fun aFreeCourseJoinsForFree() {
        val page = buy("5", "3")
        // A free course shows its pay button as a join button and hides the payment methods.
        assertEquals(listOf("加入学习", "价格：无需支付", "￥0"), listOf(R.id.bt_pay, R.id.mPricenameTv, R.id.mPayPriceTv).map { text(page, it) })
        assertEquals(View.GONE, page.findViewById<View>(R.id.mZffsLl).visibility)
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Joining finishes with RESULT_OK, and the order already reads status "1".
        assertEquals("1", orderStatus(App.order_num!!))
    }
}
