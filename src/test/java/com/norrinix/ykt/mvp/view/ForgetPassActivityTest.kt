/*
 * Tests the forgotten-password web screen, which opens with the title and URL passed as extras.
 * The test calls the JavaScript interface registered as "android" directly, as the page would.
 * onClick("1") starts LoginActivity, any other value such as "9" only shows the upgrade toast, and
 * call starts ACTION_DIAL with a tel: URI.
 */
package com.norrinix.ykt.mvp.view

import android.content.Intent
import com.norrinix.AppTestBase
import com.norrinix.account.LoginActivity
import com.norrinix.ykt.Const
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForgetPassActivityTest : AppTestBase() {

    @Test
    fun thePagesBridgeOpensTheSmsLoginRefusesOtherValuesAndDials() {
        val screen = open(ForgetPassActivity::class.java, Intent().putExtra("title", "忘记密码").putExtra("url", Const.URL.FORGET_PASSWORD_URL))
        assertTrue(texts(screen.window.decorView).contains("忘记密码"))
        val web = shadowOf(screen.webview!!)
        assertEquals(Const.URL.FORGET_PASSWORD_URL, web.lastLoadedUrl)
        // The bridge is taken from the shadow web view by its registered name, so no page script
        // has to run.
        val bridge = web.getJavascriptInterface("android") as ForgetPassActivity.ForgetPassInterface
        bridge.onClick("1")
        assertEquals(LoginActivity::class.java.name, nextStarted(screen).component!!.className)
        bridge.onClick("9")
        waitForToast("参数错误:请升级至最新版本!")
        bridge.call("400-800-1234")
        val dial = nextStarted(screen)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)
    }
}
