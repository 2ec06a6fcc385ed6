/*
 * Robolectric tests for MyOrdersListActivity against the test server. The order helpers from the
 * wxapi test package create orders and call the server directly. orders opens the screen and pairs
 * it with its recycler. The first test follows a new order from its unpaid row, through the pay
 * screen opened for result and a cancel made at the server, to the reload that an OK result
 * triggers. The second test checks that orders load ten per page through to the end, and that a
 * fresh user sees the empty state.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.call
import com.norrinix.wxapi.newOrder
import com.norrinix.wxapi.newUser
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyOrdersListActivityTest : AppTestBase() {

    private fun orders(): Pair<MyOrdersListActivity, RecyclerView> =
        open(MyOrdersListActivity::class.java).let { it to it.findViewById(R.id.recycler) }

    @Test
    fun myOrdersShowTheirStatesAndOpenAnOrderForResultThenReload() {
        App.token = TOKEN
        // newOrder returns the new order's number. The newest order is expected in row 0.
        val num = newOrder()
        val (list, rows) = orders()
        waitUntil { rows.childCount >= 2 }
        assertTrue(texts(rows.getChildAt(0)).containsAll(listOf("订单编号:$num", "待付款", "人力资源规划", "课程", "129.00", "去支付")))
        // Whatever its id says, tapping mCancelTv on an unpaid row opens OrderPayEntryActivity for
        // result with request code 1.
        rows.getChildAt(0).findViewById<View>(R.id.mCancelTv).performClick()
        val pay = shadowOf(list).nextStartedActivityForResult
        assertEquals(OrderPayEntryActivity::class.java.name, pay.intent.component!!.className)
        assertEquals(listOf(num, "1"), listOf(pay.intent.getStringExtra("num"), pay.intent.getStringExtra("product_type")))
        assertEquals(1, pay.requestCode)
        // The cancel happens at the server, not in the pay screen. The row can only change if the
        // OK result below makes the list reload.
        call("mv2/user/order/cancel-order", "order_num" to num)
        shadowOf(list).receiveResult(pay.intent, Activity.RESULT_OK, null)
        waitUntil { texts(rows.getChildAt(0)).contains("已取消") }
        assertTrue(!texts(rows.getChildAt(0)).contains("去支付"))
        rows.getChildAt(0).performClick()
        assertEquals(num, shadowOf(list).nextStartedActivityForResult.intent.getStringExtra("num"))
    }

    @Test
    fun ordersComeTenAPageAndAUserWithNoneSeesNoData() {
        App.token = TOKEN
        repeat(10) { newOrder() }
        // With page_size 100, total_num counts all of this user's orders, at least the 10 just
        // created, so a second page exists.
        val total = call("mv2/user/my-order/list", "page_size" to "100")["total_num"].asInt
        val (_, rows) = orders()
        waitUntil { rows.adapter!!.itemCount == 10 }
        assertEquals("10", server.requests("mv2/user/my-order/list").last().params["page_size"])
        // Scrolling to the last of the first ten rows makes the list request the next page.
        rows.scrollToPosition(9)
        waitUntil { rows.adapter!!.itemCount == total }
        // The last request being page 2 means every remaining order arrived in that one page.
        assertEquals("2", server.requests("mv2/user/my-order/list").last().params["page"])
        rows.scrollToPosition(total - 1)
        // The oldest orders sit at the end of the list and show the expired state.
        waitUntil { texts(rows).contains("已过期") }

        // Switching the token and reopening the screen shows the no-data text for an account with
        // no orders.
        App.token = newUser("13900000013")
        val (_, none) = orders()
        waitUntil { texts(none).contains("暂无数据") }
    }
}
