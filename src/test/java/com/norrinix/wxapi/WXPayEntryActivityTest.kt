/*
 * Tests WXPayEntryActivity in two roles: as the pay screen for certificate business orders, and as
 * the screen WeChat opens with its pay answer. It also checks that WXEntryActivity handles answers
 * the same way. An ERR_OK answer counts as paid only after the server reports the order in
 * App.order_num as paid; otherwise the screen closes with result -2. Cancel and other errors each
 * close the screen with their own toast.
 */
package com.norrinix.wxapi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.Net
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXPayEntryActivityTest : AppTestBase() {

    /** A certificate business order (createPayBusiness) as ExamListActivity, CertificateDetialActivity and ReviewInfoActivity hand it on. */
    private fun business(kind: String) = Net.getInstance().apiService.createPayBusiness(kind, TOKEN, 1, 6).toBlocking().first().data!!

    private fun text(page: Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun aRetakeOrderFromTheExamListPaysWithoutTheRulesAndAlipayHerePaysNothing() {
        App.token = TOKEN
        val change = business(Const.API.BUSINESS_TYPE_CHANGE)
        val review = open(WXPayEntryActivity::class.java, Intent().putExtra("orderNum", change.goodsId).putExtra("data", change))
        assertEquals("换审订单", text(review, R.id.tv_subs))

        val retake = business(Const.API.BUSINESS_TYPE_RESET)
        // No orderNum is passed here, and the pay request below uses the goodsId taken from the
        // data extra.
        val page = open(WXPayEntryActivity::class.java, Intent().putExtra("data", retake).putExtra("order_type", Const.API.ORDER_TYPE_REST))
        assertEquals(listOf("补考订单", "初级会计职业能力证书(补考)", "100.0"), listOf(R.id.tv_subs, R.id.tv_title, R.id.tv_cost).map { text(page, it) })
        // The rules row is hidden for a retake, so paying needs no agreement.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_apply).visibility)
        page.findViewById<View>(R.id.cb_zhifubao).performClick()
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitUntil { server.requests("pay").isNotEmpty() }
        val pay = server.requests("pay").last().params
        assertEquals(listOf(retake.goodsId, "client_alipay", "17"), listOf(pay["order_id"], pay["pay_bank"], pay["order_type"]))
        assertEquals("0", orderStatus(retake.goodsId))
        // Checked just after the pay request is seen, when the page has not closed yet.
        assertFalse(page.isFinishing)
    }

    /** The pay screen as WeChat starts it, handed WeChat's answer to a pay request. */
    private fun weChatSays(code: Int): WXPayEntryActivity =
        open(WXPayEntryActivity::class.java).apply { onResp(PayResp().apply { errCode = code }) }

    @Test
    fun weChatsOkCountsOnlyForAnOrderTheServerHoldsPaid() {
        App.token = TOKEN
        val num = newOrder()
        // The WeChat answer is checked against the order in App.order_num.
        App.order_num = num
        // A purchase page is left open beforehand so that its closing can be observed.
        val buying = open(PayEntryActivity::class.java, Intent().putExtra("orderNum", "3").putExtra("order_type", "1"))
        var page = weChatSays(BaseResp.ErrCode.ERR_OK)
        waitUntil { page.isFinishing }
        // ERR_OK alone does not count: the server still holds the order unpaid, so the result is
        // -2 and no success toast appears.
        assertEquals(-2, shadowOf(page).resultCode)
        assertFalse(toasted("支付成功"))
        assertEquals(num, server.requests("pay/respond/client-wx-return").last().params["order_num"])
        // courseNeedRefresh closes the purchase page with OK
        assertTrue(buying.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(buying).resultCode)

        server.markPaid(num)
        page = weChatSays(BaseResp.ErrCode.ERR_OK)
        waitUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(toasted("支付成功"))
    }

    @Test
    fun weChatsCancelAndFailureAreToldAndWXEntryActivityAnswersAlike() {
        App.token = TOKEN
        assertTrue(weChatSays(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing && toasted("取消支付"))
        assertTrue(weChatSays(BaseResp.ErrCode.ERR_COMM).isFinishing && toasted("支付失败"))

        App.order_num = newOrder("2", "24")
        val entry = open(WXEntryActivity::class.java)
        // WXEntryActivity finishes as soon as it opens, yet onResp is still called on it below.
        assertTrue(entry.isFinishing)
        // A PayResp left at its default code is handled like ERR_OK and is checked against the
        // server.
        entry.onResp(PayResp())
        // The server check runs asynchronously, hence the wait for the result code.
        waitUntil { shadowOf(entry).resultCode == -2 }
        assertEquals(App.order_num, server.requests("pay/respond/client-wx-return").last().params["order_num"])
        server.markPaid(App.order_num!!)
        entry.onResp(PayResp())
        waitForToast("支付成功")
        assertEquals(Activity.RESULT_OK, shadowOf(entry).resultCode)
        entry.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertTrue(toasted("取消支付"))
    }

    @Test
    fun anAlipayPaymentThatPaysNothingIsToldAndClosesUnpaid() {
        App.token = TOKEN
        val page = open(WXPayEntryActivity::class.java, Intent().putExtra("data", business(Const.API.BUSINESS_TYPE_RESET)).putExtra("order_type", Const.API.ORDER_TYPE_REST))
        page.findViewById<View>(R.id.cb_zhifubao).performClick()
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitUntil { page.isFinishing }
        assertEquals(-2, shadowOf(page).resultCode)
        assertTrue(toasted("支付失败") || toasted("未安装支付宝"))
    }
}
