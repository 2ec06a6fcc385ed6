/*
 * Checks that the rules screen loads the given URL. Confirming shows a toast and keeps the screen
 * open until the page's JavaScript interface reports the box as checked. After that, confirming
 * finishes with RESULT_OK.
 */
package com.norrinix.ykt.mvp.view.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.norrinix.AppTestBase
import com.norrinix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayGuideH5ActivityTest : AppTestBase() {

    @Test
    fun theRulesMustBeAgreedToBeforeConfirming() {
        val guide = open(PayGuideH5Activity::class.java, Intent().putExtra("title", "报考规则").putExtra("url", "${server.url()}/files/rules.html"))
        val web = guide.findViewById<WebView>(R.id.webview)
        assertEquals("${server.url()}/files/rules.html", shadowOf(web).lastLoadedUrl)
        val confirm = guide.findViewById<View>(R.id.tv_right)
        confirm.performClick()
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast())
        assertFalse(guide.isFinishing)

        (shadowOf(web).getJavascriptInterface("android") as PayGuideH5Activity.PayGuideInterface).check(true)
        // check(true) is the call the page makes through the interface registered as android.
        confirm.performClick()
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
    }
}
