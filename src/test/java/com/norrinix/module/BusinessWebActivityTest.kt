/*
 * Checks the web page screen and its script bridge. The page loads from the stub server, and the
 * tests call the bridge object the WebView exposes, as the page's script would, to set the title
 * bar and its menu or to open native screens. Link loads are fed to the WebViewClient to check
 * that phone and mail links start other apps. Menu clicks are followed through to loaded urls,
 * evaluated script, started activities or a toast.
 */
package com.norrinix.module

import android.content.Intent
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BusinessWebActivityTest : AppTestBase() {

    private fun page(): BusinessWebActivity = open(BusinessWebActivity::class.java,
        Intent().putExtra("title", "会员权益").putExtra("style", 1).putExtra("url", "${server.url()}/files/member.html"))

    private val BusinessWebActivity.web get() = findViewById<WebView>(R.id.webview)

    /** The bridge object the page's script sees as WebViewJavascriptBridge. */
    private val BusinessWebActivity.bridge get() = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge") as BaseInterface

    /**
     * Builds one menu item as JSON; [extra] must begin with a comma and adds path, or method and
     * params.
     */
    private fun menu(type: Int, name: String, extra: String = "") = """{"type":$type,"name":"$name","icon":"","action_id":0$extra}"""

    @Test
    fun thePageLoadsAndItsScriptSetsTheBarAndItsMenu() {
        // The token is saved before the page opens, so the bridge's getStorageToken can hand it to
        // the script.
        App.saveToken(TOKEN)
        val page = page()
        assertEquals("${server.url()}/files/member.html", shadowOf(page.web).lastLoadedUrl)
        assertEquals(listOf(TOKEN, "3.0.6"), listOf(page.bridge.getStorageToken(), page.bridge.getAppVersion()))

        // Four items: a page link (type 2), a script call (5), a native view (4) and a type the
        // app does not know (9).
        page.bridge.toolBar("""{"show":true,"title":"积分商城","menu":[${menu(2, "规则", ""","path":"${server.url()}/files/rule.html"""")},
            ${menu(5, "刷新", ""","method":"reload","params":"all"""")},${menu(4, "报名", ""","method":"nativeView","params":"{\"type\":\"certificateJoin\"}"""")},
            ${menu(9, "新功能")}]}""")
        // Only two controls show: the first item, and an overflow button that holds the other
        // three.
        waitUntil { page.findViewById<LinearLayout>(R.id.ll_options).childCount == 2 }
        assertEquals("积分商城", page.findViewById<TextView>(R.id.tv_title).text)
        val options = page.findViewById<LinearLayout>(R.id.ll_options)
        options.getChildAt(0).performClick()
        assertEquals("${server.url()}/files/rule.html", shadowOf(page.web).lastLoadedUrl)

        // past two items the rest go into the overflow
        options.getChildAt(1).performClick()
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow != null }
        val items = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.ll)
        assertEquals(listOf("刷新", "报名", "新功能"), texts(items))
        items.getChildAt(0).performClick()
        // A type 5 item calls the named script function with its params quoted.
        assertEquals("javascript:reload(\"all\")", shadowOf(page.web).lastEvaluatedJavascript)
        items.getChildAt(1).performClick()
        assertEquals(CertificateActivity::class.java.name, nextStarted(page).component!!.className)
        // An unknown type only toasts that the app version is too old.
        items.getChildAt(2).performClick()
        assertEquals("您的应用版本过低,无法响应此操作", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theScriptOpensTheCatalogueAndClosesAndLinksOpenTheirApps() {
        val page = page()
        // certificateJoin opens the certificate catalogue, and close "true" also finishes this
        // page.
        page.bridge.nativeView("""{"type":"certificateJoin","close":"true"}""")
        assertEquals(CertificateActivity::class.java.name, nextStarted(page).component!!.className)
        assertTrue(page.isFinishing)

        val links = shadowOf(page.web).webViewClient
        // A tel link starts ACTION_VIEW with the same uri.
        links.shouldOverrideUrlLoading(page.web, "tel:4008001234")
        val call = nextStarted(page)
        assertEquals(listOf(Intent.ACTION_VIEW, "tel:4008001234"), listOf(call.action, call.dataString))
        // A mailto link becomes ACTION_SEND, with the address in EXTRA_EMAIL and the subject taken
        // from the query.
        links.shouldOverrideUrlLoading(page.web, "mailto:service@example.com?subject=vip")
        val mail = nextStarted(page)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("service@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("vip", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun aMenuCallingAMethodTheAppLacksAndAViewWithoutATypeDoNothing() {
        val page = page()
        page.bridge.toolBar("""{"show":true,"title":"积分商城","menu":[${menu(4, "新版", ""","method":"newFeature","params":"x"""")}]}""")
        waitUntil { page.findViewById<LinearLayout>(R.id.ll_options).childCount == 1 }
        // A menu method the page has no handler for, and a view with no type, start nothing and
        // leave the page open.
        page.findViewById<LinearLayout>(R.id.ll_options).getChildAt(0).performClick()
        page.bridge.nativeView("""{"close":"true"}""")
        assertEquals(null, shadowOf(page).nextStartedActivity)
        assertTrue(!page.isFinishing)
    }

    @Test
    fun aMailLinksCopyAddressReachesTheMailApp() {
        val page = page()
        val links = shadowOf(page.web).webViewClient
        // A cc query parameter becomes EXTRA_CC; without one the extra is absent.
        links.shouldOverrideUrlLoading(page.web, "mailto:service@example.com?cc=boss@example.com")
        assertEquals(listOf("boss@example.com"), nextStarted(page).getStringArrayExtra(Intent.EXTRA_CC)!!.toList())
        links.shouldOverrideUrlLoading(page.web, "mailto:service@example.com")
        assertEquals(null, nextStarted(page).getStringArrayExtra(Intent.EXTRA_CC))
    }
}
