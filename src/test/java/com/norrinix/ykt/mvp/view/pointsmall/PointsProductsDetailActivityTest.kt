/*
 * Covers the product detail screen. The helper opens it and waits for the exchange button's label,
 * which depends on whether the screen shows a product or an order and on whether the points cover
 * the price. One test exchanges product 1 through the confirm dialog, checks the order list is
 * started with the success flag, checks the points left, then opens that order in order mode. One
 * test shows that a product priced above the user's points opens no dialog and sends no request.
 * One test shows a pause and resume does not add the pictures twice.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.wxapi.call
import com.norrinix.ykt.App
import com.norrinix.ykt.wiget.ResizableImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PointsProductsDetailActivityTest : AppTestBase() {

    /**
     * Waiting for the button label means the product or order has loaded before the caller reads
     * the screen.
     */
    private fun detail(intent: Intent, button: String): PointsProductsDetailActivity =
        open(PointsProductsDetailActivity::class.java, intent).also { waitUntil { it.findViewById<TextView>(R.id.tv_exchange).text == button } }

    @Test
    fun exchangingAProductAsksFirstThenTheServerTakesItsPointsAndTheOrderShowsWhenToUseIt() {
        App.token = TOKEN
        val product = detail(Intent().putExtra("id", "1"), "立即兑换")
        assertTrue(texts(product.window.decorView).containsAll(listOf("商品详情", "定制笔记本", "50", "兑换后请在有效期内使用")))
        product.findViewById<View>(R.id.tv_exchange).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("确定兑换吗?", ask.findViewById<TextView>(R.id.tv_content).text)
        // bt_pos is the dialog's confirm button; only after it is tapped is the exchange sent and
        // the next screen started.
        ask.findViewById<View>(R.id.bt_pos).performClick()
        val next = nextStarted(product)
        assertEquals(PointsOrderListActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("success", false))
        // The product costs 50 and the account holds 120 points, so 120 - 50 leaves 70.
        assertEquals("70", call("mv2/user/credit/info")["credit"].asString)

        val id = call("mv2/user/goods/order-list")["list"].asJsonArray[0].asJsonObject["order_id"].asString
        // is_order with an order_id puts the screen in order mode, where the button shows the
        // use-by date instead of an exchange action.
        val order = detail(Intent().putExtra("title", "订单详情").putExtra("is_order", true).putExtra("order_id", id), "请在2099-12-31前使用，过期将自动作废")
        assertTrue(texts(order.window.decorView).containsAll(listOf("订单详情", "定制笔记本")))
    }

    @Test
    fun aProductDearerThanMyPointsCannotBeExchanged() {
        App.token = TOKEN
        // The count is taken first so that the check below proves no new exchange request was
        // sent.
        val exchanges = server.requests("mv2/user/goods/exchange").size
        val product = detail(Intent().putExtra("id", "3"), "积分不足")
        product.findViewById<View>(R.id.tv_exchange).performClick()
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(exchanges, server.requests("mv2/user/goods/exchange").size)
    }

    @Test
    fun comingBackToAProductShowsItsPicturesOnce() {
        App.token = TOKEN
        // The controller, unlike open, lets the test drive pause and resume itself.
        val product = screenController(PointsProductsDetailActivity::class.java, Intent().putExtra("id", "1"))
        val content = product.get().findViewById<ViewGroup>(R.id.ll_content)
        waitUntil { content.children.any { it is ResizableImageView } }
        // Clearing the name means the wait below can pass only after resume has loaded the product
        // again.
        product.get().findViewById<TextView>(R.id.tv_name).text = ""
        product.pause().resume()
        waitUntil { product.get().findViewById<TextView>(R.id.tv_name).text == "定制笔记本" }
        // After the reload, the content still holds exactly one picture.
        assertEquals(1, content.children.count { it is ResizableImageView })
    }
}
