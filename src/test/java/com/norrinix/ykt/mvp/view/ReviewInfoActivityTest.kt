/*
 * Tests the screen where a certificate's delivery details are reviewed and handed in; row 0 shows
 * the name, row 1 the phone and row 2 the region. A changed phone and region are kept on the
 * server, and a new order of type 16 goes to WeChat payment. A later hand-in finds that order open
 * and goes to OrderPayEntryActivity with product type 24. A phone kept without a country code
 * shows whole, and an unfilled address sends nothing.
 */
package com.norrinix.ykt.mvp.view

import android.content.Intent
import android.view.View
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.WXPayEntryActivity
import com.norrinix.wxapi.call
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.apply.fill
import com.norrinix.ykt.mvp.view.apply.row
import com.norrinix.ykt.net.bean.OrderResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReviewInfoActivityTest : AppTestBase() {

    /**
     * cert_id 1 selects the certificate whose delivery details are reviewed.
     */
    private fun review(): ReviewInfoActivity = open(ReviewInfoActivity::class.java, Intent().putExtra("cert_id", 1))

    @Test
    fun theNewAddressIsKeptAndPaidForOnceThenTheOpenOrderIsPaid() {
        App.token = TOKEN
        val page = review()
        // The shown region ends with a space after the district; the later check matches the same
        // form.
        waitUntil { texts(row(page, 2)).contains("北京市 北京市 朝阳区 ") && texts(row(page, 1)).contains("13800000000") }
        // The phone answer puts the country code and the number apart with a space. Only
        // 13900001111 is kept on the server, as the read-back below shows.
        fill(page, 1, "86 13900001111")
        // The region result joins the province, city and district codes with underscores,
        // alongside the shown address text.
        fill(page, 2, "310000_310100_310115", "上海市 上海市 浦东新区")
        page.findViewById<View>(R.id.tv_right).performClick()
        val pay = nextStarted(page)
        assertEquals(WXPayEntryActivity::class.java.name, pay.component!!.className)
        val num = pay.getStringExtra("orderNum")!!
        assertEquals(listOf(num, 16), (pay.getSerializableExtra("data") as OrderResult).let { listOf(it.order_num, it.order_type) })
        // The kept address is read straight from the server with call, not from the screen.
        assertEquals(listOf("张三", "13900001111", "建国路1号"), call("mv2/user/cert/get-change-addr", "cert_id" to "1").let { listOf("user_name", "phone", "address").map { k -> it[k].asString } })

        val again = review()
        waitUntil { texts(row(again, 1)).contains("13900001111") }
        assertTrue(texts(row(again, 2)).contains("上海市 上海市 浦东新区 "))
        again.findViewById<View>(R.id.tv_right).performClick()
        // A second hand-in finds the open order: it shows the 订单已存在! toast and starts
        // OrderPayEntryActivity with the same order number.
        waitForToast("订单已存在!")
        val open = nextStarted(again)
        assertEquals(listOf(OrderPayEntryActivity::class.java.name, num, "24"), listOf(open.component!!.className, open.getStringExtra("num"), open.getStringExtra("product_type")))
    }

    @Test
    fun aKeptPhoneWithoutCountryCodeIsShownWhole() {
        App.token = "tk13800000002"
        // This case uses another account's token and keeps phones with an empty country. Each
        // phone, written before the screen opens, must show in full.
        call("mv2/user/cert/change-addr", "cert_id" to "1", "country" to "", "phone" to "13986001111", token = App.token!!)
        val page = review()
        waitUntil { texts(row(page, 1)).contains("13986001111") }
        call("mv2/user/cert/change-addr", "cert_id" to "1", "country" to "", "phone" to "13900001111", token = App.token!!)
        val again = review()
        waitUntil { texts(row(again, 1)).contains("13900001111") }
    }

    @Test
    fun anAddressNotFilledInIsAskedFor() {
        App.token = "tk13800000009"
        // Counts earlier change-addr requests, so the check afterwards proves this hand-in added
        // none.
        val kept = server.requests("mv2/user/cert/change-addr").size
        val page = review()
        waitUntil { texts(row(page, 0)).contains("王五") }
        page.findViewById<View>(R.id.tv_right).performClick()
        waitForToast("请完善信息")
        assertEquals(kept, server.requests("mv2/user/cert/change-addr").size)
        // Nothing was started either.
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
