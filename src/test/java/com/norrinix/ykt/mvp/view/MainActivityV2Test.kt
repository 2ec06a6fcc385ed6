/*
 * Robolectric tests of the five-tab main screen, whose pages sit in a ViewPager. They cover tab
 * switching, the index and count extras, the double back press, visitor redirects to login, the
 * unfinished-exam dialog, the update check and its download, push data routing and cached class
 * types. Two top-level helpers are used beyond this class: post sends a form straight to the test
 * server with its own OkHttp client, outside the app, and nextScreen skips started intents that
 * name no component. Inside the class, main builds the opening Intent from pairs, page reads the
 * pager position and touch sends a lone ACTION_UP.
 */
package com.norrinix.ykt.mvp.view

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.exam.ExamActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.learn.AnswerActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.mine.MyScoreActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsMallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Posts a form to the server stand-in as another client would, and returns the answer's data. */
internal fun post(path: String, vararg fields: Pair<String, Any>) = JsonParser.parseString(
    okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(AppTestBase.server.url() + "/" + path).post(okhttp3.FormBody.Builder()
        .apply { fields.forEach { add(it.first, it.second.toString()) } }.build()).build()).execute().body!!.string()
).asJsonObject

/** The next screen [from] started, past the main screen's phone-state permission request. */
internal fun AppTestBase.nextScreen(from: android.app.Activity): Intent {
    // Started intents are drawn until one names a component, so an implicit one like the
    // permission request's is passed over.
    var next: Intent
    do next = nextStarted(from) while (next.component == null)
    return next
}

@RunWith(RobolectricTestRunner::class)
class MainActivityV2Test : AppTestBase() {

    /**
     * Int and Bundle values keep their types, so the screen can read them with getIntExtra or as a
     * Bundle. Every other value is put as a string, e.g. "class_name" to "财会金融".
     */
    private fun main(vararg extras: Pair<String, Any>): MainActivityV2 = open(MainActivityV2::class.java, Intent().apply {
        extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else if (v is Bundle) putExtra(k, v) else putExtra(k, v.toString()) }
    })

    private fun MainActivityV2.page() = findViewById<ViewPager>(R.id.vp_main).currentItem

    /**
     * Tabs are switched with this one ACTION_UP at 0,0 and no ACTION_DOWN; the page checks after
     * each call show the tab buttons react to it.
     */
    private fun touch(v: View) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

    @Test
    fun theFiveTabsShowTheirPagesAndTheIndexCountAndBackWork() {
        App.saveToken(TOKEN)
        val main = main("class_id" to 1, "class_name" to "财会金融")
        val root = main.window.decorView
        // home, course, document, learn and mine pages, all kept alive
        waitUntil { texts(root).containsAll(listOf("热门证书", "Excel高效办公", "劳动合同范本", "张三")) }
        // The screen opens on page 0. The mine tab is page 4 and the course tab page 1.
        assertEquals(0, main.page())
        touch(main.findViewById(R.id.rb_main_mine))
        assertEquals(4, main.page())
        touch(main.findViewById(R.id.rb_main_coures))
        assertEquals(1, main.page())

        // screenController keeps the activity alive so a new intent can be delivered to it: index
        // 2 opens the document page, and a new intent with index 3 moves to the learn page and
        // checks its button.
        val controller = screenController(MainActivityV2::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivityV2::class.java).putExtra("index", 2))
        assertEquals(2, controller.get().page())
        controller.newIntent(Intent().putExtra("index", 3))
        assertEquals(3, controller.get().page())
        assertTrue(controller.get().findViewById<RadioButton>(R.id.rb_main_learn).isChecked)
        // A fresh screen given count 2 opens on page 3.
        assertEquals(3, main("count" to 2).page())

        // The first back press only shows the exit toast and leaves the screen open; the second,
        // right after it, finishes the activity.
        main.onBackPressed()
        assertEquals("双击返回按钮退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aVisitorsLearnAndMineTabsLeadToAccountLogin() {
        // No token is saved here, so the screen runs as a visitor.
        val main = main()
        for (tab in listOf(R.id.rb_main_learn, R.id.rb_main_mine)) {
            touch(main.findViewById(tab))
            // Touching learn or mine starts AccountLoginActivity with isVisiter true, and the
            // pager stays on page 0.
            val next = nextScreen(main)
            assertEquals(AccountLoginActivity::class.java.name, next.component!!.className)
            assertTrue(next.getBooleanExtra("isVisiter", false))
            assertEquals(0, main.page())
        }
    }

    /**
     * Starts a mock exam for certificate 1 from outside the app and returns its resultId, so the
     * server holds an unfinished exam for the main screen to offer.
     */
    private fun startExam() = post("mv2/user/exam/start-test", "user_ticket" to TOKEN, "cert_id" to 1, "is_mock" to 1)["data"].asJsonObject["resultId"].asInt

    private fun continueDialog(main: MainActivityV2): android.app.Dialog {
        // The dialog is found as the DialogFragment tagged "continue". The helper waits for it to
        // show and checks its question before returning it.
        val fragment = main.supportFragmentManager.findFragmentByTag("continue") as DialogFragment
        waitUntil { fragment.dialog?.isShowing == true }
        assertTrue(texts(fragment.dialog!!.window!!.decorView).contains("您有一场考试尚未结束,是否前往继续答题?"))
        return fragment.dialog!!
    }

    @Test
    fun anUnfinishedExamCanBeContinuedOrGivenUp() {
        App.saveToken(TOKEN)
        val id = startExam()
        // Passing the unfinished exam's result_id, is_mock and cert_id makes the screen offer to
        // continue it.
        var main = main("result_id" to id, "is_mock" to 1, "cert_id" to 1)
        continueDialog(main).findViewById<View>(R.id.positive).performClick()
        val exam = nextScreen(main)
        assertEquals(ExamActivity::class.java.name, exam.component!!.className)
        // The positive button forwards the same three ints to ExamActivity.
        assertEquals(listOf(id, 1, 1), listOf("result_id", "is_mock", "cert_id").map { exam.getIntExtra(it, 0) })

        main = main("result_id" to id, "is_mock" to 1, "cert_id" to 1)
        // The negative button sends give-up-test with the result id.
        continueDialog(main).findViewById<View>(R.id.negative).performClick()
        waitUntil { server.requests("mv2/user/exam/give-up-test").isNotEmpty() }
        assertEquals("$id", server.requests("mv2/user/exam/give-up-test").last().params["result_id"])
        // The helper then polls the server until its result for that id has a data object.
        waitUntil { post("mv2/user/exam/result", "user_ticket" to TOKEN, "id" to id)["data"].isJsonObject }
    }

    /**
     * Returns the first showing dialog that has a confirm_update button, or null when there is
     * none.
     */
    private fun updateDialog() = ShadowDialog.getShownDialogs().find { it.isShowing && it.findViewById<View>(R.id.confirm_update) != null }

    @Test
    fun theUpdateCheckOffersANewerVersionAndHandsItsDownloadToTheSystem() {
        main()
        waitUntil { server.requests("mv2/version/check").isNotEmpty() }
        // The app reports 3.0.6. While the server's release is the same version, no update dialog
        // shows once the looper is idle.
        assertEquals("3.0.6", server.requests("mv2/version/check").last().params["current_version"])
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(updateDialog())

        // Publishes a newer release with its download URL and notes, so the next main screen
        // offers it.
        server.release("3.1.0", server.url() + "/files/lms-3.1.0.apk", "修复已知问题")
        val main = main()
        waitUntil { updateDialog() != null }
        val dialog = updateDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("修复已知问题"))
        // Confirming hands the APK URL to the system DownloadManager, read back from its first
        // row, and closes the dialog.
        dialog.findViewById<View>(R.id.confirm_update).performClick()
        val dm = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.query(DownloadManager.Query()).use {
            assertTrue(it.moveToFirst())
            assertEquals(server.url() + "/files/lms-3.1.0.apk", it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
        }
        assertFalse(dialog.isShowing)
        // Puts the server's release back to 3.0.6 with empty fields, as at the start of this case,
        // where no dialog appeared.
        server.release("3.0.6", "", "")
    }

    @Test
    fun pushDataOpensTheScreenOfItsType() {
        App.saveToken(TOKEN)
        // Each push type maps to the screen it must open; type 3 opens none and is checked after
        // the loop.
        val screens = mapOf(1 to AnswerActivity::class.java, 2 to AnswerActivity::class.java, 4 to CertificateDetialActivity::class.java,
            5 to CertificateDetialActivity::class.java, 10 to CertificateDetialActivity::class.java, 12 to CertificateDetialActivity::class.java,
            14 to CertificateDetialActivity::class.java, 15 to CertificateDetialActivity::class.java, 6 to ExamResultActivity::class.java,
            7 to ExamResultActivity::class.java, 8 to ExamResultActivity::class.java, 9 to ExamResultActivity::class.java,
            11 to MyScoreActivity::class.java, 13 to MyScoreActivity::class.java, 18 to PointsMallActivity::class.java)
        for ((type, screen) in screens) {
            // Every round opens a new main screen with a data bundle of type, id 9, cert_id 1 and
            // is_mock 1.
            val main = main("data" to Bundle().apply { putInt("type", type); putInt("id", 9); putInt("cert_id", 1); putInt("is_mock", 1) })
            val next = nextScreen(main)
            assertEquals("type $type", screen.name, next.component!!.className)
            // Extras are checked per screen: answers get id, certificate detail gets cert_id, and
            // exam result gets cert_id, is_mock and id. MyScoreActivity and PointsMallActivity are
            // checked by class only.
            when (screen) {
                AnswerActivity::class.java -> assertEquals(9, next.getIntExtra("id", 0))
                CertificateDetialActivity::class.java -> assertEquals(1, next.getIntExtra("cert_id", 0))
                ExamResultActivity::class.java -> assertEquals(listOf(1, 1, 9), listOf("cert_id", "is_mock", "id").map { next.getIntExtra(it, 0) })
            }
        }
        // Type 3 shows an alert whose positive button reads 前往学习.
        val main = main("data" to Bundle().apply { putInt("type", 3) })
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("前往学习", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
        // After that button closes the dialog, generateSequence drains every started intent until
        // null, and none of them names a component.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.all { it.component == null })
    }

    @Test
    fun anIndexExtraChecksTheTabOfItsPage() {
        // The index extra alone both moves the pager and checks the document button in place of
        // home.
        val main = main("index" to 2)
        assertEquals(2, main.page())
        assertTrue(main.findViewById<RadioButton>(R.id.rb_main_document).isChecked)
        assertFalse(main.findViewById<RadioButton>(R.id.rb_main_home).isChecked)
    }

    @Test
    fun cachedClassTypesWithAnEmptyGroupOpenTheScreen() {
        // Class types are cached under a key suffixed with the stored version, here 7. The first
        // group has no list.
        prefs.edit().putInt(Const.SP.CLASS_TYPE_VERSION, 7).putString("${Const.SP.CLASS_TYPE}_7",
            """{"status":1,"version":7,"data":[{"name":"空分类"},{"name":"财会","list":[{"id":1,"name":"会计"}]}]}""").commit()
        val main = main()
        assertEquals(0, main.page())
        // The screen still opens on page 0 with nav_data filled.
        assertTrue(main.nav_data.isNotEmpty())
    }
}
