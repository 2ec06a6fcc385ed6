/*
 * Tests the certificate intro screen's bottom buttons across the states the server reports in
 * data.flag. A visitor with flag -1 is asked to sign in. A signed-in user auditions and pays, and
 * on a second try is sent to the existing order. After payment the user activates the certificate
 * and studies it. Issued and expired certificates each show their own buttons. intro opens the
 * screen through a controller, so a test can pause and resume it to reload the data, and it waits
 * for that data.
 */
package com.norrinix.ykt.mvp.view.home

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.wxapi.IHMADPayActivity
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.post
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IHMADetialActivityTest : AppTestBase() {

    private fun intro(certId: String): ActivityController<IHMADetialActivity> {
        // The controller is kept instead of the activity, so the lifecycle can be driven later.
        val c = screenController(IHMADetialActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IHMADetialActivity::class.java).putExtra("cert_id", certId))
        // data is null until the detail request answers. Every button check depends on it.
        waitUntil { c.get().data != null }
        return c
    }

    private fun IHMADetialActivity.button(id: Int) = findViewById<Button>(id)

    /**
     * Clicks the button on this activity first, then reads the next intent it started.
     */
    private fun IHMADetialActivity.started(click: Int) = nextStarted(this.also { button(click).performClick() })

    @Test
    fun aVisitorIsAskedToSignInFirst() {
        val intro = intro("1").get()
        // Without a saved token the server reports flag -1.
        assertEquals(-1, intro.data!!.flag)
        intro.button(R.id.bt_bottom_join).performClick()
        // The sign-in prompt is a DialogFragment tagged login, shown after the click returns, so
        // it is waited for.
        waitUntil { (intro.supportFragmentManager.findFragmentByTag("login") as DialogFragment?)?.dialog?.isShowing == true }
        val dialog = (intro.supportFragmentManager.findFragmentByTag("login") as DialogFragment).dialog!!
        assertTrue(texts(dialog.window!!.decorView).contains("您还未登录，请先登录再进行操作"))
        dialog.findViewById<View>(R.id.positive).performClick()
        assertEquals(AccountLoginActivity::class.java.name, nextStarted(intro).component!!.className)
    }

    @Test
    fun aCertificateIsAuditionedBoughtActivatedAndStudied() {
        App.saveToken(TOKEN)
        val controller = intro("2")
        val intro = controller.get()
        assertTrue(texts(intro.window.decorView).containsAll(listOf("人力资源管理师技能证书", "180天", "2门", "800人", "人事专员、HR主管")))

        val audition = intro.started(R.id.bt_bottom_test)
        assertEquals(CourseLearningNewActivity::class.java.name, audition.component!!.className)
        // The audition starts at course 0 with is_continue 1 and course_type 2, and both audition
        // flags must be set.
        assertEquals(listOf(2, 0, 1, 2), listOf("cert_id", "course_id", "is_continue", "course_type").map { audition.getIntExtra(it, -1) })
        assertTrue(audition.getBooleanExtra("is_audition", false) && audition.getBooleanExtra("audition", false))

        val pay = intro.started(R.id.bt_bottom_join)
        assertEquals(IHMADPayActivity::class.java.name, pay.component!!.className)
        // The first join goes to the pay screen with orderNum "2" and product type "24".
        assertEquals(listOf("2", "24"), listOf(pay.getStringExtra("orderNum"), pay.getStringExtra("product_type")))

        // an order left unpaid is paid, not made again
        val num = post("mv2/user/order/create-resource-order", "user_ticket" to TOKEN, "id" to 2, "type" to 24)["data"].asJsonObject["order_num"].asString
        // An unpaid order for this certificate now exists. So the next join goes to paying that
        // order, and the server's refusal to create another shows as a toast.
        val order = intro.started(R.id.bt_bottom_join)
        assertEquals(OrderPayEntryActivity::class.java.name, order.component!!.className)
        assertEquals(listOf(num, "24"), listOf(order.getStringExtra("num"), order.getStringExtra("product_type")))
        assertEquals("订单已存在,请勿重复创建", ShadowToast.getTextOfLatestToast())

        server.markPaid(num)
        // Pausing and resuming makes the screen fetch the detail again, which now reports flag 3
        // since the order is paid.
        controller.pause().resume()
        waitUntil { intro.data!!.flag == 3 }
        // With flag 3 the study button offers activation.
        assertEquals("激活证书", intro.button(R.id.bt_bottom_study).text)
        intro.button(R.id.bt_bottom_study).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("立即激活"))
        // The activation prompt is the latest plain dialog, and bt_update confirms it.
        dialog.findViewById<View>(R.id.bt_update).performClick()
        waitForToast("激活成功")
        // After activation the flag becomes 1 and the dialog closes.
        waitUntil { intro.data!!.flag == 1 }
        assertFalse(dialog.isShowing)
        // The server's certificate list shows certificate 2 with is_activate 1.
        assertTrue(post("mv2/user/cert/list", "user_ticket" to TOKEN)["data"].asJsonArray.any { it.asJsonObject["accredit_id"].asInt == 2 && it.asJsonObject["is_activate"].asInt == 1 })

        assertEquals("课程学习", intro.button(R.id.bt_bottom_study).text)
        // Studying an activated certificate starts with is_continue 0.
        assertEquals(0, intro.started(R.id.bt_bottom_study).getIntExtra("is_continue", -1))
        val advisory = nextStarted(intro.also { it.findViewById<View>(R.id.tv_advisory).performClick() })
        assertEquals(BaseWebViewActivity::class.java.name, advisory.component!!.className)
        assertEquals(Const.URL.BUSINESS_BRIAGE, advisory.getStringExtra("url"))
    }

    @Test
    fun anIssuedCertificateIsShownAndAnExpiredOneBoughtAgain() {
        // These two tokens belong to users for whom certificate 1 is issued and expired, in that
        // order.
        App.saveToken("tk13900000002")
        val issued = intro("1").get()
        assertEquals("查看证书", issued.button(R.id.bt_bottom_study).text)
        val shown = issued.started(R.id.bt_bottom_study)
        assertEquals(CertificateDetialActivity::class.java.name, shown.component!!.className)
        assertEquals(1, shown.getIntExtra("cert_id", 0))

        App.saveToken("tk13800000009")
        val expired = intro("1").get()
        // An expired certificate disables the audition button and relabels join as buying again.
        assertFalse(expired.button(R.id.bt_bottom_test).isEnabled)
        assertEquals(listOf("已过期", "重新购买"), listOf(expired.button(R.id.bt_bottom_test).text, expired.button(R.id.bt_bottom_join).text))
        assertEquals(IHMADPayActivity::class.java.name, expired.started(R.id.bt_bottom_join).component!!.className)
    }

    @Test
    fun anUnknownCertificateClosesTheIntro() {
        val c = screenController(IHMADetialActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IHMADetialActivity::class.java).putExtra("cert_id", "99"))
        // An id the server does not know makes the screen finish on its own.
        waitUntil { c.get().isFinishing }
    }
}
