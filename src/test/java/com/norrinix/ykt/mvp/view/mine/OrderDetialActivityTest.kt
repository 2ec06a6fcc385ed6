/*
 * A single test opens OrderDetialActivity for a new order by its num and product_type extras and
 * checks the details shown. It then checks that paying without a chosen method is refused with a
 * toast. Cancelling must show a toast, finish the screen with RESULT_OK and leave the order's
 * status at the server as "2".
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.wxapi.newOrder
import com.norrinix.wxapi.orderStatus
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderDetialActivityTest : AppTestBase() {

    @Test
    fun anOrderOpenedByItsIntentShowsItselfAndCancelsWithOk() {
        App.token = TOKEN
        val num = newOrder()
        val page = open(OrderDetialActivity::class.java, Intent().putExtra("num", num).putExtra("product_type", "1"))
        waitUntil { texts(page.window.decorView).contains("待付款") }
        assertTrue(texts(page.window.decorView).containsAll(listOf("我的订单", "人力资源规划", "￥129.0", "订单编号：$num")))
        page.findViewById<View>(R.id.bt_pay).performClick()
        waitForToast("请选择支付方式")
        page.findViewById<View>(R.id.bt_cancel).performClick()
        waitForToast("取消成功")
        assertTrue(page.isFinishing)
        // The order list relies on RESULT_OK, since it reloads on an OK result for request code 1.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("2", orderStatus(num))
    }
}
