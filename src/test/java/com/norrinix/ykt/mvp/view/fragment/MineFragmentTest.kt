/*
 * Tests the Mine tab of the main screen against the test server. Each test saves a token, opens
 * the main screen, taps the Mine radio button and waits for the fragment's data. It then checks
 * the header, the list rows and the screen each one starts. MineCalls talks to the server directly
 * over HTTP to register a fresh user. rowAt maps a list index to an adapter position, counting any
 * header views, and scrolls there before returning the row. The expected counts and texts are what
 * the server returns for TOKEN.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.UserInfoActivity
import com.norrinix.module.BusinessWebActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.mine.*
import com.norrinix.ykt.mvp.view.pointsmall.PointsMallActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsRankActivity
import com.norrinix.ykt.net.bean.UserInfo
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** What the Mine tests ask of the stand-in directly: a call as the app makes it, and a new user. */
object MineCalls {
    /** Posts a form to the stand-in and returns its reply's data. */
    fun post(path: String, vararg fields: Pair<String, String>): JsonElement {
        // Each pair becomes one form field, in order. FormBody.Builder appends, so a repeated key
        // is sent twice instead of being replaced.
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        // The URL is the server root, a slash and then path, so path is given without a leading
        // slash. execute() blocks until the reply arrives.
        val reply = OkHttpClient().newCall(Request.Builder().url(AppTestBase.server.url() + "/" + path).post(body).build()).execute()
        // The reply body must be a JSON object. Only its data member goes back to the caller.
        return JsonParser.parseString(reply.body!!.string()).asJsonObject["data"]
    }

    /** Registers [mobile] with its SMS code and returns the new user's token. */
    fun newUser(mobile: String): String {
        // Asking for a code first gives the server a code for this number, which smsCode then
        // reads back for registration.
        post("user/mobile_verify_code", "mobile" to mobile)
        // The register reply's user_ticket is what the tests save as a token.
        return post("authorization/client/register", "mobile" to mobile, "code" to AppTestBase.server.smsCode(mobile)).asJsonObject["user_ticket"].asString
    }
}

/** The row of list item [index] (after any header), scrolled into view. */
fun AppTestBase.rowAt(recycler: RecyclerView, index: Int): View {
    // Adapter positions count header views before list items, so with one header, item 0 is
    // position 1. An adapter that is not a BaseQuickAdapter counts as having no header.
    val position = index + ((recycler.adapter as? BaseQuickAdapter<*, *>)?.headerViewsCount ?: 0)
    // findViewHolderForAdapterPosition gives null for positions not laid out, so the list is
    // scrolled there first and the holder is waited for.
    recycler.scrollToPosition(position)
    waitUntil { recycler.findViewHolderForAdapterPosition(position) != null }
    return recycler.findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest : AppTestBase() {

    /**
     * Dispatches a lone ACTION_UP at (0, 0) with zero times and no ACTION_DOWN before it. It is
     * used on the main screen's tab buttons.
     */
    private fun touch(v: View) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

    /** The main screen of [token]'s user, switched to its Mine tab once the header has loaded. */
    private fun mine(token: String = TOKEN): Pair<MainActivityV2, MineFragment> {
        // The token is saved before the activity opens, so the main screen loads as that user.
        App.saveToken(token)
        val main = open(MainActivityV2::class.java)
        touch(main.findViewById(R.id.rb_main_mine))
        // data stays null until the header request has answered, so every assertion after this
        // sees loaded text.
        waitUntil { main.mine!!.data != null }
        return main to main.mine!!
    }

    /**
     * Rows are found in the fragment's own view, and index counts from the first item after the
     * header.
     */
    private fun row(mine: MineFragment, index: Int) = rowAt(mine.v.findViewById(R.id.recycler), index)

    /**
     * Clicks v, then returns the next intent recorded as started from main.
     */
    private fun tap(main: MainActivityV2, v: View): Intent {
        v.performClick()
        return nextStarted(main)
    }

    @Test
    fun theHeaderShowsTheUsersDataAndEachEntryOpensItsScreen() {
        val (main, mine) = mine()
        // name, signature, points rank, favourites, credits; not a member
        assertTrue(texts(mine.head).containsAll(listOf("张三", "学无止境", "8", "0", "2", "查看")))
        // The unread badge shows 2, the same count the notices icon later passes as num.
        assertEquals("2", main.findViewById<TextView>(R.id.tv_message_num).text.toString())
        // The first row's text is waited for on its own, since it can fill in after the header.
        waitUntil { texts(row(mine, 0)).contains("2张可用") }
        assertEquals(listOf("我的证书", "1"), texts(row(mine, 1)))

        // Entries are indexed like the list rows. null marks row 5, which opens a share dialog
        // instead of a screen and is checked after the loop.
        val entries = listOf(MyGiftActivity::class.java, MyCertificatesActivity::class.java, LearnHistroyListActivity::class.java,
            PointsMallActivity::class.java, MyOrdersListActivity::class.java, null, FeedbackActivity::class.java, HelpCenterActivity::class.java)
        // Each non-null entry is tapped, and the class of the started intent must match it.
        entries.forEachIndexed { i, screen -> if (screen != null) assertEquals(screen.name, tap(main, row(mine, i)).component!!.className) }
        row(mine, 5).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The dialog's items are compared by their text, as the two share targets in order.
        assertEquals(listOf("WEIXIN", "WEIXIN_CIRCLE"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() })

        // Score, rank, favourites, avatar and benefits are looked up in mine.head. Notices,
        // settings and advice are looked up in the fragment's view, mine.v.
        assertEquals(MyScoreActivity::class.java.name, tap(main, mine.head.findViewById(R.id.ll_score)).component!!.className)
        assertEquals(PointsRankActivity::class.java.name, tap(main, mine.head.findViewById(R.id.ll_points_rank)).component!!.className)
        assertEquals(CollectionListActivity::class.java.name, tap(main, mine.head.findViewById(R.id.ll_collection)).component!!.className)
        val profile = tap(main, mine.head.findViewById(R.id.iv_icon))
        assertEquals(UserInfoActivity::class.java.name, profile.component!!.className)
        // The profile screen gets the loaded user info as a Serializable extra named info.
        assertEquals(1, (profile.getSerializableExtra("info") as UserInfo).cert_id)
        val notices = tap(main, mine.v.findViewById(R.id.iv_notices))
        assertEquals(MessageCenterActivity::class.java.name, notices.component!!.className)
        assertEquals(2, notices.getIntExtra("num", 0))
        assertEquals(SettingActivity::class.java.name, tap(main, mine.v.findViewById(R.id.iv_setting)).component!!.className)
        val benefits = tap(main, mine.head.findViewById(R.id.ll_member_benefits))
        assertEquals(BusinessWebActivity::class.java.name, benefits.component!!.className)
        // The benefits URL carries isMember=0, matching the header's non-member state.
        assertEquals(Const.URL.h5 + "/1034.html?isMember=0&version=3.0", benefits.getStringExtra("url"))
        val advice = tap(main, mine.v.findViewById(R.id.iv_zx))
        assertEquals(BaseWebViewActivity::class.java.name, advice.component!!.className)
        assertEquals(Const.URL.BUSINESS_BRIAGE, advice.getStringExtra("url"))
        assertTrue(advice.getBooleanExtra("finishWhenBack", false))
    }

    @Test
    fun theHelpCentreShowsItsPageFromMine() {
        val (main, mine) = mine()
        // Row 7 is the help centre. Its started intent is used to open the real activity, so that
        // its web view and title can be checked.
        val help = open(HelpCenterActivity::class.java, tap(main, row(mine, 7)))
        assertEquals(Const.URL.HELP_CENTER_URL, shadowOf(help.webview).lastLoadedUrl)
        assertEquals("帮助中心", help.title)
    }

    @Test
    fun afterReadingAllMessagesTheMineTabReloadsTheHeaderWithoutUnread() {
        val (main, mine) = mine()
        // The message centre is opened from the intent the notices icon started, just as the
        // fragment would start it.
        val center = open(MessageCenterActivity::class.java, tap(main, mine.v.findViewById(R.id.iv_notices)))
        center.findViewById<View>(R.id.tv_read_all).performClick()
        // Waiting on the server's request log makes sure the all-read call has arrived before the
        // tab is tapped again.
        waitUntil { server.requests("mv2/user/message/all-read").isNotEmpty() }
        touch(main.findViewById(R.id.rb_main_mine))
        // Tapping the tab again reloads the header. The badge is gone once the server reports
        // nothing unread.
        waitUntil { main.findViewById<View>(R.id.tv_message_num).visibility == View.GONE }
    }

    @Test
    fun aUserWithoutCertificatesIsToldSoAndNotSentToThem() {
        // A newly registered number holds no certificates, so its count row reads 0.
        val (main, mine) = mine(MineCalls.newUser("13900000031"))
        assertEquals(listOf("我的证书", "0"), texts(row(mine, 1)))
        row(mine, 1).performClick()
        waitForToast("暂无证书")
        // Drains every intent recorded as started from main, stopping at the first null. None of
        // them may be the certificates screen, so only the toast may answer the tap.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == MyCertificatesActivity::class.java.name })
    }
}
