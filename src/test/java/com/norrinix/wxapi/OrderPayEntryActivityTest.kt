/*
 * Tests OrderPayEntryActivity, the page for an existing order, against the test server, and
 * defines helpers the other pay tests reuse. call posts a form with user_ticket first and returns
 * the answer's data object. newOrder, newUser and orderStatus build on call, so tests can create
 * orders, register users and read status straight from the server. The page is opened by order
 * number and product type, and the tests cover a pending order with a coupon and its cancellation,
 * paying by Alipay or WeChat, paid orders and an expired one.
 */
package com.norrinix.wxapi

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Posts a form to the server stand-in as a user (the seed user by default) and returns the answer's data. */
fun AppTestBase.call(path: String, vararg fields: Pair<String, String>, token: String = AppTestBase.TOKEN): JsonObject {
    // user_ticket is added before the given fields, so a field with the same name is sent as a
    // second value rather than replacing it.
    val body = okhttp3.FormBody.Builder().add("user_ticket", token).apply { fields.forEach { add(it.first, it.second) } }.build()
    // The call runs synchronously on the test thread, and a missing body fails at the !! with a
    // NullPointerException.
    val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(AppTestBase.server.url() + "/" + path).post(body).build()).execute().body!!.string()
    // An answer whose data is absent or not an object yields an empty JsonObject, so a later
    // lookup such as ["order_num"] gets null.
    return JsonParser.parseString(answer).asJsonObject["data"] as? JsonObject ?: JsonObject()
}

/** A new pending order of a user (the seed user by default) for a product (course 3 by default), as the pay screens create it; its number. */
fun AppTestBase.newOrder(id: String = "3", type: String = "1", coupon: String = "0", token: String = AppTestBase.TOKEN): String =
    call("mv2/user/order/create-resource-order", "id" to id, "type" to type, "owns_coupon_id" to coupon, token = token)["order_num"].asString

/** Registers a new user by SMS code; the user's token. */
fun AppTestBase.newUser(mobile: String): String {
    call("user/mobile_verify_code", "mobile" to mobile)
    // The verify-code call comes first; the register call then uses the code the server reports
    // for that mobile.
    return call("authorization/client/register", "mobile" to mobile, "code" to AppTestBase.server.smsCode(mobile))["user_ticket"].asString
}

/**
 * Reads the status with App.token, not the default TOKEN, so App.token must already hold the order
 * owner's ticket.
 */
fun AppTestBase.orderStatus(num: String) = call("mv2/user/my-order/detail", "order_num" to num, token = App.token!!)["order_status"].asString

/** Whether a toast with this text was shown, plain or with the app's icon. */
fun toasted(text: String) = ShadowToast.showedToast(text) ||
    shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { it.view?.findViewById<TextView>(R.id.toast_text)?.text == text }

@RunWith(RobolectricTestRunner::class)
class OrderPayEntryActivityTest : AppTestBase() {

    /** The order's page as its callers open it (MyOrdersListActivity, CourseDetaliActivity, ...), once loaded. */
    private fun payScreen(num: String, productType: String = "1"): OrderPayEntryActivity =
        open(OrderPayEntryActivity::class.java, Intent().putExtra("num", num).putExtra("product_type", productType)).also {
            // Waiting until the number text ends with num means the order's details were applied
            // before any assert reads the page.
            waitUntil { it.findViewById<TextView>(R.id.tv_order_num).text.endsWith(num) }
        }

    @Test
    fun aPendingOrderShowsItsCouponAndTotalsAndCancellingItShowsItCancelledThenBuysAgain() {
        App.token = TOKEN
        val num = newOrder(coupon = "1")
        val screen = payScreen(num)
        val shown = texts(screen.window.decorView)
        // Coupon 1 is the ￥20 gift, so 129.0 minus 20 gives the 109.0 shown as the amount to pay.
        listOf("待付款", "人力资源规划", "优惠券：新人礼券", "-￥20", "￥129.0", "￥109.0", "支付宝支付").forEach { assertTrue(it, shown.contains(it)) }
        assertFalse(shown.contains("重新购买"))
        screen.findViewById<View>(R.id.bt_cancel).performClick()
        waitForToast("取消成功")
        waitUntil { texts(screen.window.decorView).contains("已取消") }
        assertEquals("2", orderStatus(num))
        assertFalse(texts(screen.window.decorView).contains("立即支付"))
        screen.findViewById<View>(R.id.bt_again_pay).performClick()
        val again = nextStarted(screen)
        assertEquals(CourseDetaliActivity::class.java.name, again.component!!.className)
        assertEquals("3", again.getStringExtra("course_id"))
        // Buying again opens the course detail for course 3 with type 1, the same product that
        // newOrder used.
        assertEquals(1, again.getIntExtra("type", 0))
    }

    @Test
    fun payingNeedsAMethodAndAlipayHerePaysNothing() {
        App.token = TOKEN
        val num = newOrder()
        val screen = payScreen(num)
        screen.findViewById<View>(R.id.bt_pay).performClick()
        waitForToast("请选择支付方式")
        screen.findViewById<View>(R.id.cb_zhifubao2).performClick()
        screen.findViewById<View>(R.id.bt_pay).performClick()
        waitForToast("支付失败")
        val pay = server.requests("pay").last().params
        // order_type comes from the product_type extra, which is "1" by payScreen's default.
        assertEquals(listOf(num, "client_alipay", "1"), listOf(pay["order_id"], pay["pay_bank"], pay["order_type"]))
        assertEquals(num, App.order_num)
        assertEquals("0", orderStatus(num))
        // The Alipay return is not reported, because the payment did not go through.
        assertTrue(server.requests("pay/respond/client-alipay-return").isEmpty())
    }

    @Test
    fun weChatPayBuildsItsRequestFromThePayKeyAndAnOrderClosedMeanwhileGetsNone() {
        App.token = TOKEN
        val num = newOrder()
        val screen = payScreen(num)
        val weChat = screen.findViewById<RadioButton>(R.id.cb_wexin2)
        assertEquals(View.GONE, weChat.visibility) // no WeChat on this device: the SDK reports no pay support
        // The radio is checked directly because it is hidden and cannot be tapped.
        weChat.isChecked = true
        screen.findViewById<View>(R.id.bt_pay).performClick()
        // Waits for both the pay request for this order and the pay key that the answer fills in.
        waitUntil { server.requests("pay").any { it.params["order_id"] == num } && screen.paykey != null }
        assertEquals("client_weixin", server.requests("pay").last().params["pay_bank"])
        assertFalse(screen.paykey!!.hasNull())
        assertFalse(toasted("参数异常"))
        // The order is cancelled from outside the page; tapping pay again must then give the
        // parameter error toast, which the first tap did not.
        call("mv2/user/order/cancel-order", "order_num" to num)
        screen.findViewById<View>(R.id.bt_pay).performClick()
        waitForToast("参数异常")
    }

    /**
     * Collects every MessageEvent posted on the default EventBus while it is registered.
     */
    class Events {
        val got = ArrayList<MessageEvent>()
        @Subscribe fun on(e: MessageEvent) { got.add(e) }
    }

    @Test
    fun paidOrdersReadAsPaidAndACourseOrderGoesToMyLearning() {
        App.token = newUser("13900000031") // one who buys what the other tests buy
        val course = newOrder(token = App.token!!)
        val cert = newOrder("2", "24", token = App.token!!)
        // The order is marked paid on the server before the page opens, so the page loads it
        // already complete.
        server.markPaid(cert)
        var screen = payScreen(cert, "24")
        assertTrue(texts(screen.window.decorView).containsAll(listOf("完成", "课程有效期：180天")))
        assertFalse(texts(screen.window.decorView).contains("立即支付"))

        server.markPaid(course)
        screen = payScreen(course)
        val shown = texts(screen.window.decorView)
        assertTrue(shown.contains("完成") && shown.any { it.startsWith("支付时间：20") })
        // Registered only around the tap, so it collects only the events posted by that tap.
        val events = Events().also { EventBus.getDefault().register(it) }
        screen.findViewById<View>(R.id.tv_study_course).performClick()
        EventBus.getDefault().unregister(events)
        val main = nextStarted(screen)
        assertEquals(MainActivityV2::class.java.name, main.component!!.className)
        // MainActivityV2 is asked for tab index 3 with cert_id -2.
        assertEquals(listOf(3, -2), listOf(main.getIntExtra("index", 0), main.getIntExtra("cert_id", 0)))
        // Exactly one event of type after is posted, and it carries "2".
        assertEquals("2", events.got.single { it.type == MessageType.after }.string)
    }

    @Test
    fun anExpiredOrderOffersNothingToPayAndTheHotLineDials() {
        App.token = TOKEN
        prefs.edit().putString(Const.SP.HOT_LINE, "400-000-0000").apply()
        // Clearing the cached hot line makes the page fall back to the number saved in prefs,
        // which the dial intent then carries.
        App.hot_line = null
        // This order number is one the server answers as expired.
        val screen = payScreen("202401150900")
        val shown = texts(screen.window.decorView)
        assertTrue(shown.contains("已过期"))
        assertFalse(shown.contains("立即支付") || shown.contains("支付宝支付"))
        screen.findViewById<View>(R.id.ll_hot_line).performClick()
        val dial = nextStarted(screen)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-000-0000", dial.dataString)
    }
}
