/*
 * Covers what follows an exchange. Product 2 is exchanged straight through the server as TOKEN,
 * and the order list, opened with the success flag, must show the toast and the order's row.
 * Tapping that row must start the detail screen in order mode with this order's id. The points
 * records must show the exchange and the sign-up reward, and the rank must show the user's own
 * place and another entry. A new account's order and record lists both show the empty row.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.wxapi.call
import com.norrinix.wxapi.newUser
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Exchange orders, points records and the points rank. */
@RunWith(RobolectricTestRunner::class)
class PointsOrderListActivityTest : AppTestBase() {

    private fun rows(page: Activity) = page.findViewById<RecyclerView>(R.id.recycler)

    @Test
    fun anExchangeShowsInMyOrdersAndPointsRecordsAndTheRankShowsMyPlace() {
        App.token = TOKEN
        // The exchange goes straight to the server and does not use the UI; the order id comes
        // from the JSON reply and is checked against the detail intent.
        val id = call("mv2/user/goods/exchange", "id" to "2", "source" to "6")["order_id"].asString
        // The success extra is what makes the list show the toast checked next.
        val orders = open(PointsOrderListActivity::class.java, Intent().putExtra("success", true))
        waitForToast("兑换成功")
        waitUntil { texts(rows(orders)).containsAll(listOf("10元课程券", "未使用", "有效期:  2099-12-31")) }
        rows(orders).getChildAt(0).performClick()
        val detail = shadowOf(orders).nextStartedActivity
        assertEquals(listOf(PointsProductsDetailActivity::class.java.name, "订单详情", id),
            listOf(detail.component!!.className, detail.getStringExtra("title"), detail.getStringExtra("order_id")))

        val records = open(PointsRecordListActivity::class.java)
        // The exchange takes 100 points and the sign-up reward gave 110.
        waitUntil { texts(rows(records)).containsAll(listOf("兑换10元课程券", "-100积分", "注册奖励", "+110积分")) }
        val rank = open(PointsRankActivity::class.java)
        waitUntil { texts(rows(rank)).containsAll(listOf("排名:  8  积分:  20", "王五", "860")) }
    }

    @Test
    fun aNewUserHasNoOrdersAndNoRecords() {
        App.token = newUser("13900000141")
        val orders = open(PointsOrderListActivity::class.java)
        val records = open(PointsRecordListActivity::class.java)
        // Both pages are opened before the single wait, so they load at the same time.
        waitUntil { texts(rows(orders)).contains("暂无数据") && texts(rows(records)).contains("暂无数据") }
    }
}
