/*
 * Robolectric tests of the document reader against the test server. Each case opens
 * BaiduDocViewActivity through read, then waits on the views, the recorded requests or a toast.
 * The first case checks that a document loads and that reading it through reports progress and
 * gives a credit toast only on the first opening. The other cases cover the study-time report
 * after a touch, the font size bounds and share choices, and an unknown id closing the screen.
 */
package com.norrinix.ykt.mvp.view

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.baidu.bdocreader.BDocView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaiduDocViewActivityTest : AppTestBase() {

    /**
     * The token is set before opening so the screen's requests carry it. The id extra picks which
     * document the server answers with; "9" is one it does not know.
     */
    private fun read(id: String): BaiduDocViewActivity {
        App.token = TOKEN
        return open(BaiduDocViewActivity::class.java, Intent().putExtra("id", id).putExtra("name", "文档"))
    }

    /**
     * Every progress report sent for plan 2, in order. The first case counts them to tell the
     * first opening's report from the second's.
     */
    private fun progress() = server.requests("client/plan/learn/progress/2")

    @Test
    fun aDocumentLoadsAndReadingItThroughEarnsItsCreditOnce() {
        val doc = read("2")
        waitUntil { doc.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals("财务报表模板", doc.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("2", server.requests("mv2/document/info").last().params["id"])
        waitForToast("恭喜获得1学分")
        // The single report of a read-through carries last_learn 1, progress 100 and learn_id 0.
        assertEquals(listOf("1", "100", "0"), listOf("last_learn", "progress", "learn_id").map { progress().single().params[it] })

        ShadowToast.reset()
        read("2")
        // The second opening of the same document must send a second report, yet show no credit
        // toast.
        waitUntil { progress().size == 2 }
        // The short sleep and the main-looper idle give a late toast time to be posted, so the
        // zero count means none came.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun aTouchLetsTheMinuteTimerReportTheStudyTime() {
        val doc = read("3")
        waitUntil { server.requests("client/plan/learn/3").isNotEmpty() }
        val now = SystemClock.uptimeMillis()
        // A lone ACTION_UP touch is sent to the activity before the timer is expected to report.
        doc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // With the counter set near 60, the test waits only for the second learn/3 request, and
        // its last_learn must be 1.
        doc.cumulativeTime = 58 // the screen has been open for most of a minute
        waitUntil { server.requests("client/plan/learn/3").size == 2 }
        assertEquals("1", server.requests("client/plan/learn/3").last().params["last_learn"])
    }

    @Test
    fun theFontSizeStaysWithinHalfAndTwiceAndTheShareOffersWeChatAndMoments() {
        val doc = read("1")
        waitUntil { doc.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        val view = doc.findViewById<BDocView>(R.id.dv_doc)
        // textSize is in pixels, so dividing by scaledDensity turns it back into sp.
        val sp = doc.resources.displayMetrics.scaledDensity
        // More clicks are made in each direction before checking, and the size is read at each
        // bound: 32sp after enlarging, 8sp after shrinking.
        repeat(3) { doc.findViewById<View>(R.id.tv_bigger).performClick() }
        assertEquals(32f, view.textSize / sp, 0.01f) // the reader's 16sp at twice
        repeat(4) { doc.findViewById<View>(R.id.tv_smaller).performClick() }
        assertEquals(8f, view.textSize / sp, 0.01f)

        doc.findViewById<View>(R.id.tv_share).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val list = ShadowAlertDialog.getLatestAlertDialog().listView
        // The share dialog's list holds exactly these two entries, read as each adapter item's
        // toString.
        assertEquals(listOf("WEIXIN", "WEIXIN_CIRCLE"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
    }

    @Test
    fun aDocumentTheServerDoesNotKnowClosesTheScreen() {
        // An id the server does not know gets the 文档不存在 toast, and the activity is finishing.
        val doc = read("9")
        waitForToast("文档不存在")
        assertTrue(doc.isFinishing)
    }
}
