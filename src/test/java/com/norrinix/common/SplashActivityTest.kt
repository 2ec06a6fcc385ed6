/*
 * Tests the splash screen's routing and side effects against the local PlatformServer. Routing
 * depends on the stored agreement version, FIRST_TIME, the visitor flag and the saved token.
 * Covered are the agreement dialog, the skip and countdown targets, the token sign-in, the ad, the
 * dictionary it stores, and that a splash left early or a quick start opens nothing more later.
 * agreedBefore stores "2" as LAST_APPLY_VERSION, which keeps the dialog away. signedInSplash saves
 * a token and clears App.token, so the splash must sign in with the saved copy. pass spends real
 * time while running the looper.
 */
package com.norrinix.common

import androidx.fragment.app.DialogFragment
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.account.LoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.ProfessionTypeSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTestBase() {

    /**
     * The agreement is the dialog fragment tagged "privacy"; null means it was never added.
     */
    private fun agreement(splash: SplashActivity): DialogFragment? =
        splash.supportFragmentManager.findFragmentByTag("privacy") as DialogFragment?

    private fun agreedBefore() = prefs.edit().putString(Const.SP.LAST_APPLY_VERSION, "2").apply()

    @Test
    fun firstLaunchShowsTheAgreementAndAgreeingStoresItsVersionAndGoesToTheIntroduction() {
        val splash = open(SplashActivity::class.java)
        waitUntil { agreement(splash)?.dialog?.isShowing == true }
        val dialog = agreement(splash)!!.dialog!!
        assertTrue(texts(dialog.window!!.decorView).contains("用户协议与隐私保护"))
        dialog.findViewById<android.view.View>(R.id.positive).performClick()
        // Agreeing stores "2" as the agreed version, the same value agreedBefore writes.
        assertEquals("2", prefs.getString(Const.SP.LAST_APPLY_VERSION, ""))
        assertEquals(Introduce2Activity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun refusingTheAgreementClosesTheApp() {
        val splash = open(SplashActivity::class.java)
        waitUntil { agreement(splash)?.dialog?.isShowing == true }
        agreement(splash)!!.dialog!!.findViewById<android.view.View>(R.id.negative).performClick()
        // Refusing finishes the splash without starting any screen.
        assertTrue(splash.isFinishing)
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun theIntroductionsSkipLeadsToAccountLogin() {
        val intro = open(Introduce2Activity::class.java)
        intro.findViewById<android.view.View>(R.id.tv_skip).performClick()
        assertEquals(AccountLoginActivity::class.java.name, nextStarted(intro).component!!.className)
    }

    @Test
    fun withAnAgreedVersionAndNoTokenTheSkipGoesToAccountLogin() {
        agreedBefore()
        // With FIRST_TIME false, the splash skips the introduction, and with no token the skip
        // leads to account login.
        prefs.edit().putBoolean(Const.SP.FIRST_TIME, false).apply()
        val splash = open(SplashActivity::class.java)
        // The skip button reads "跳过" once the countdown runs, so it is clicked only after that.
        waitUntil { splash.findViewById<android.widget.TextView>(R.id.tv_skip).text.startsWith("跳过") }
        assertEquals(null, agreement(splash))
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        assertEquals(AccountLoginActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun aVisitorGoesToTheClassChoiceOrToTheMainScreenOfTheStoredClass() {
        agreedBefore()
        prefs.edit().putBoolean(Const.SP.FIRST_TIME, false).putBoolean(Const.SP.IS_VISITER, true).apply()
        var splash = open(SplashActivity::class.java)
        // A non-null timer means the countdown has started, and the skip is clicked after that.
        waitUntil { splash.timer != null }
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        assertEquals(ProfessionTypeSelectActivity::class.java.name, nextStarted(splash).component!!.className)

        prefs.edit().putInt(Const.SP.VISITER_CLASS_ID, 7).apply()
        splash = open(SplashActivity::class.java)
        waitUntil { splash.timer != null }
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        val next = nextStarted(splash)
        assertEquals(MainActivityV2::class.java.name, next.component!!.className)
        assertEquals(7, next.getIntExtra("class_id", 0))
    }

    /** A splash that found [token] saved, once its token login has succeeded. */
    private fun signedInSplash(token: String): SplashActivity {
        App.saveToken(token)
        // Clearing App.token leaves only the saved copy.
        App.token = ""
        val splash = open(SplashActivity::class.java)
        waitUntil { splash.tokenLoginSuccess }
        return splash
    }

    @Test
    fun aSavedTokenSignsInAndTheCountdownOpensTheMainScreenOfTheUsersClass() {
        agreedBefore()
        val splash = signedInSplash(TOKEN)
        assertEquals(TOKEN, server.requests("mv2/user/index/login-info").last().params["user_ticket"])
        // No skip is clicked here, so the main screen is opened by the splash on its own once the
        // sign-in has succeeded.
        val next = nextStarted(splash)
        assertEquals(MainActivityV2::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("class_id", 0))
        // The intent must resolve to an activity, so its target is declared in the manifest.
        assertNotNull(splash.packageManager.resolveActivity(next, 0))
    }

    /** Lets [ms] of real time pass with the main looper running: the splash counts down on a timer thread. */
    private fun pass(ms: Long) = System.currentTimeMillis().let { start -> waitUntil { System.currentTimeMillis() - start >= ms } }

    @Test
    fun aSplashLeftBeforeTheAgreementCheckAnswersOpensNoScreenLater() {
        agreedBefore()
        prefs.edit().putBoolean(Const.SP.FIRST_TIME, false).apply()
        val splash = synchronized(server) { // the server does not answer yet
            // The splash is created, then paused, stopped and destroyed while the server is
            // blocked, so any answer arrives only after it is gone.
            screenController(SplashActivity::class.java).apply { pause().stop().destroy() }.get()
        }
        // pass runs the main looper through real time, so late answers and timer posts are
        // processed before the check.
        pass(4500)
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aQuickStartSignsInOnceAndOpensTheMainScreenOnce() {
        agreedBefore()
        App.saveToken(TOKEN)
        App.token = ""
        val before = server.requests("mv2/user/index/login-info").size
        // The "wait" extra set to false asks for the quick start.
        val splash = open(SplashActivity::class.java, android.content.Intent().putExtra("wait", false))
        assertEquals(MainActivityV2::class.java.name, nextStarted(splash).component!!.className)
        pass(4500)
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).nextStartedActivity)
        // Exactly one login-info request was made for this start.
        assertEquals(before + 1, server.requests("mv2/user/index/login-info").size)
    }

    /**
     * This member post shadows the AppTestBase.post extension inside this class and returns the
     * raw answer text, without unwrapping "data".
     */
    private fun post(path: String, vararg fields: Pair<String, String>): String {
        val body = okhttp3.FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        return okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.url() + "/" + path).post(body).build())
            .execute().body!!.string()
    }

    /** The splash's destination for a user whose token the splash finds saved. */
    private fun destinationOf(token: String): android.content.Intent {
        val splash = signedInSplash(token)
        // Skip is clicked as soon as the sign-in succeeds, so the destination comes without
        // waiting out the countdown.
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        return nextStarted(splash)
    }

    @Test
    fun aTokenOfAUserWithNoNameCompletesTheProfileThenOneWithNoClassChoosesIt() {
        agreedBefore()
        post("user/mobile_verify_code", "mobile" to "13900000001")
        val registered = post("authorization/client/register", "mobile" to "13900000001", "code" to server.smsCode("13900000001"))
        // The raw answer is unwrapped by hand, because this class's post does not unwrap "data".
        val token = com.google.gson.JsonParser.parseString(registered).asJsonObject["data"].asJsonObject["user_ticket"].asString
        val profile = destinationOf(token)
        assertEquals(LoginActivity::class.java.name, profile.component!!.className)
        assertEquals(2, profile.getIntExtra("pageNo", 0))

        // Once the user has a name, the same token leads to class choice.
        post("mv2/user/info/save", "user_ticket" to token, "name" to "李四")
        assertEquals(ProfessionTypeSelectActivity::class.java.name, destinationOf(token).component!!.className)
    }

    @Test
    fun theSplashAdOpensItsPageAboveTheMainScreenOnceSignedIn() {
        agreedBefore()
        val splash = signedInSplash(TOKEN)
        val ad = splash.findViewById<android.view.View>(R.id.iv_bg)
        waitUntil { ad.hasOnClickListeners() }
        // The splash ad is requested from mv2/home/topad with type "1".
        assertEquals("1", server.requests("mv2/home/topad").last().params["type"])
        ad.performClick()
        // the latest started comes first: the ad's page, then the main screen under it
        val page = nextStarted(splash)
        assertEquals("活动详情", page.getStringExtra("title"))
        assertTrue(page.getStringExtra("url")!!.endsWith("/files/activity.html"))
        assertEquals(MainActivityV2::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun aRefusedTokenLeadsToAccountLogin() {
        agreedBefore()
        // A token the server does not know makes the sign-in fail, and FIRST_TIME false skips the
        // introduction.
        prefs.edit().putString(Const.SP.TOKEN, "unknown").putBoolean(Const.SP.FIRST_TIME, false).apply()
        val splash = open(SplashActivity::class.java)
        waitUntil { server.requests("mv2/user/index/login-info").isNotEmpty() }
        assertFalse(splash.tokenLoginSuccess)
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        assertEquals(AccountLoginActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun theSplashStoresTheServersDictionary() {
        agreedBefore()
        open(SplashActivity::class.java)
        // HOT_LINE appearing in prefs marks that the splash has stored the server's dictionary.
        waitUntil { prefs.getString(Const.SP.HOT_LINE, null) != null }
        App.sp = null
        assertTrue(App.province!!.isNotEmpty())
        assertTrue(App.creditType!!.isNotEmpty())
        // App.hot_line matches the stored hot line, and the province and credit-type lists are not
        // empty.
        assertEquals(prefs.getString(Const.SP.HOT_LINE, null), App.hot_line)
    }
}
