/*
 * Exercises IHMADPayActivity for a certificate product against the test server. The screen loads
 * the title, order kind and price, and keeps the pay button disabled until the purchase rules are
 * agreed through PayGuideH5Activity. It then creates the order and sends a pay request with the
 * order number kept in App.order_num. Both tests pick Alipay and end with the order still unpaid
 * on the server.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.home.PayGuideH5Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IHMADPayActivityTest : AppTestBase() {

    @Test
    fun aCertificatePurchaseNeedsItsRulesAgreedThenPaysByAlipayUnpaid() {
        App.token = TOKEN
        val page = open(IHMADPayActivity::class.java, Intent().putExtra("orderNum", "2").putExtra("product_type", "24"))
        val title = page.findViewById<TextView>(R.id.tv_title)
        waitUntil { page.findViewById<TextView>(R.id.tv_cost).text.isNotEmpty() }
        assertEquals(listOf("人力资源管理师技能证书", "报考订单", "￥299.0"), listOf(title, page.findViewById<TextView>(R.id.tv_subs), page.findViewById(R.id.tv_cost)).map { it.text.toString() })
        val pay = page.findViewById<View>(R.id.bt_pay)
        // Paying stays disabled until the rules are agreed, and the result of the guide screen is
        // what enables it.
        assertFalse(pay.isEnabled)

        page.findViewById<View>(R.id.tv_agree).performClick()
        val guide = shadowOf(page).nextStartedActivityForResult
        assertEquals(PayGuideH5Activity::class.java.name, guide.intent.component!!.className)
        assertEquals(listOf("报考规则", Const.URL.PURCHASE_NOTE_URL), listOf(guide.intent.getStringExtra("title"), guide.intent.getStringExtra("url")))
        assertEquals(1, guide.requestCode)
        // Feeding RESULT_OK back for request code 1 ticks cb_agree, enables paying and records in
        // prefs that the guide was read.
        shadowOf(page).receiveResult(guide.intent, Activity.RESULT_OK, null)
        assertTrue(page.findViewById<CheckBox>(R.id.cb_agree).isChecked && pay.isEnabled)
        assertTrue(prefs.getBoolean(Const.SP.HAS_READ_PAYMENT_GUIDE, false))

        pay.performClick()
        waitForToast("请选择支付方式")
        page.findViewById<View>(R.id.cb_zhifubao).performClick()
        pay.performClick()
        waitUntil { page.isFinishing }
        val created = server.requests("mv2/user/order/create-resource-order").last().params
        // No coupon was picked, so owns_coupon_id is sent as "0" along with product id 2 and type
        // 24 from the intent.
        assertEquals(listOf("2", "24", "0"), listOf(created["id"], created["type"], created["owns_coupon_id"]))
        assertEquals(App.order_num, server.requests("pay").last().params["order_id"])
        // Either toast passes, so the test does not depend on which one the Alipay step gives.
        assertTrue(toasted("支付失败") || toasted("取消支付"))
        assertEquals("0", orderStatus(App.order_num!!))
    }

    @Test
    fun aFailedAlipayPaymentIsNotReportedAsPaid() {
        App.token = TOKEN
        val page = open(IHMADPayActivity::class.java, Intent().putExtra("orderNum", "2").putExtra("order_type", 16))
        page.findViewById<View>(R.id.cb_zhifubao).performClick()
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitUntil { page.isFinishing }
        // Here the result code is -2, which is not RESULT_OK, and the order stays at status 0.
        assertEquals(-2, shadowOf(page).resultCode)
        assertEquals("0", orderStatus(App.order_num!!))
    }
}
