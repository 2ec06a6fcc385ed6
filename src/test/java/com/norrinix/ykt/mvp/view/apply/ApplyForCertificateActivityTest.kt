/*
 * Tests the five-step certificate application and its work entry editor against the test server.
 * It also defines top-level helpers that other test files use. row scrolls a page's list until a
 * position is bound, and fill taps that row's entry and answers the started activity with result
 * and address extras. button scrolls to the list's end until the bt button exists. Each step is
 * handed in with tv_right and saved by its own request, and apply-info returns all that was kept.
 * The last case leaves the server changed, so it restores it with freshServer.
 */
package com.norrinix.ykt.mvp.view.apply

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.exam.freshServer
import com.norrinix.wxapi.call
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.pointsmall.choose
import com.norrinix.ykt.mvp.view.pointsmall.picture
import com.norrinix.ykt.net.Net
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The row at adapter [position] of [page]'s list, once it shows. */
fun AppTestBase.row(page: Activity, position: Int): View {
    val rows = page.findViewById<RecyclerView>(R.id.recycler)
    // scrollToPosition runs inside the wait, so a row off screen is laid out on one of the
    // retries.
    waitUntil { rows.scrollToPosition(position); rows.findViewHolderForAdapterPosition(position) != null }
    return rows.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the entry at adapter [position] and answers the page it opens for a result with [result] (and [address]). */
fun AppTestBase.fill(page: Activity, position: Int, result: String, address: String? = null) {
    row(page, position).findViewById<View>(R.id.cl_air).performClick()
    // The tapped entry was started for a result, and the same start also sits in the plain started
    // list. Popping it there keeps a later nextStarted from returning it.
    val asked = shadowOf(page).nextStartedActivityForResult
    shadowOf(page).nextStartedActivity // the same start, as the plain list keeps it
    // The result goes back with RESULT_OK. When address is null, the address extra is null too.
    shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("result", result).putExtra("address", address))
}

/** The button under [page]'s list, once it shows. */
fun AppTestBase.button(page: Activity): View {
    val rows = page.findViewById<RecyclerView>(R.id.recycler)
    // The button is the list's last item, so the list is scrolled to itemCount - 1 until it is
    // bound.
    waitUntil { rows.scrollToPosition(rows.adapter!!.itemCount - 1); page.findViewById<View>(R.id.bt) != null }
    return page.findViewById(R.id.bt)
}

/** Certificate applications: the five steps, and the work entries of step 3. */
@RunWith(RobolectricTestRunner::class)
class ApplyForCertificateActivityTest : AppTestBase() {

    private fun next(page: Activity) = page.findViewById<View>(R.id.tv_right).performClick()

    private fun apply(): ApplyForCertificateActivity {
        // Configs are fetched synchronously with toBlocking and stored through App.saveConfigs
        // before the page opens. The helper then waits until row 1 shows 张三.
        App.saveConfigs(1f, Net.getInstance().apiService.getConfigs(0f).toBlocking().first().data)
        return open(ApplyForCertificateActivity::class.java, Intent().putExtra("cert_id", 1)).also { waitUntil { texts(row(it, 1)).contains("张三") } }
    }

    /** Fills a work entry on WorkEditActivity as [asked] opens it, and hands it in; the page, finished. */
    private fun work(asked: Intent, company: String): WorkEditActivity {
        // The editor opens with the intent the page asked with. Its five rows are filled in order
        // with two dates, the company, 会计 and a phone number, then it is handed in.
        val edit = open(WorkEditActivity::class.java, asked)
        listOf("2018-07-01", "2022-06-30", company, "会计", "010-12345678").forEachIndexed { i, v -> fill(edit, i, v) }
        button(edit).performClick()
        waitUntil { edit.isFinishing }
        return edit
    }

    @Test
    fun theFiveStepsAreSavedOneByOneAndTheNextOpeningShowsThem() {
        App.token = TOKEN
        val page = apply()
        // Handing in with required rows empty shows the toast, and the first step stays.
        next(page)
        waitForToast("请完善信息")
        fill(page, 2, "ZHANG SAN")
        fill(page, 4, "110000_110100_110105", "北京市 北京市 朝阳区")
        fill(page, 5, "建国路1号")
        next(page)
        waitUntil { texts(row(page, 0)).contains("教育经历") }
        // The first step was saved by exactly one base-info request carrying the English name.
        assertEquals("ZHANG SAN", server.requests("mv2/user/cert/base-info").single().params["english_name"])

        row(page, 1).findViewById<View>(R.id.cl_air).performClick()
        // The degree row opens a list dialog. Item 1 is shown as 本科 and sent as degree "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        fill(page, 2, "北京大学")
        fill(page, 3, "会计学")
        // tv_left returns to the first step, which still shows the name. Handing it in again moves
        // forward with the degree still filled.
        page.findViewById<View>(R.id.tv_left).performClick()
        waitUntil { texts(row(page, 2)).contains("ZHANG SAN") }
        next(page)
        waitUntil { texts(row(page, 1)).contains("本科") }
        next(page)
        waitUntil { texts(row(page, 0)).contains("工作经历") }
        assertEquals("2", server.requests("mv2/user/cert/education").single().params["degree"])

        // The work step refuses a hand-in with no entry.
        next(page)
        waitForToast("请完善信息")
        button(page).performClick()
        val add = shadowOf(page).nextStartedActivityForResult
        // The add button starts the editor with request code 99 and forwards cert_id 1.
        assertEquals(listOf(99, 1), listOf(add.requestCode, add.intent.getIntExtra("cert_id", 0)))
        val edit = work(add.intent, "北京会计师事务所")
        // The editor's result code and intent are handed back to the page as Android would.
        shadowOf(page).receiveResult(add.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitUntil { texts(row(page, 1)).contains("北京会计师事务所") }
        next(page)
        waitUntil { texts(row(page, 0)).contains("实名认证") }

        // Rows 2 and 3 take the face and back photos, each picked through choose.
        listOf("face.png", "back.png").forEachIndexed { i, name ->
            row(page, 2 + i).findViewById<View>(R.id.fl_image).performClick()
            choose(page, picture(name))
        }
        next(page)
        waitUntil { texts(row(page, 0)).contains("收件地址") }
        // While the step was handed in, a dialog reading 正在上传校验图片 was shown.
        assertTrue(ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains("正在上传校验图片") })
        // One identity request carried both files.
        assertEquals(setOf("face.png", "back.png"), server.requests("mv2/user/cert/identity").single().files.toSet())

        fill(page, 2, "ZHANG SAN")
        fill(page, 4, "310000_310100_310115", "上海市 上海市 浦东新区")
        fill(page, 5, "世纪大道100号")
        // Handing in the last step finishes the page with RESULT_OK.
        next(page)
        waitUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        // apply-info returns every step's data: the English name, degree "2", the district and the
        // work entry's company.
        val kept = call("mv2/user/cert/apply-info", "cert_id" to "1")
        assertEquals(listOf("ZHANG SAN", "2", "浦东新区", "北京会计师事务所"), listOf(kept["apply"].asJsonObject["english_name"].asString, kept["apply"].asJsonObject["degree"].asString,
            kept["address"].asJsonObject["area"].asString, kept["works"].asJsonArray[0].asJsonObject["company_name"].asString))
        assertTrue(kept["identity"].asJsonObject["face_photo"].asString.endsWith("face.png"))
        // Opening again shows the kept name, and the next step shows the kept degree.
        val again = apply()
        assertTrue(texts(row(again, 2)).contains("ZHANG SAN"))
        next(again)
        waitUntil { texts(row(again, 1)).contains("本科") }
    }

    @Test
    fun aWorkEntryMustBeCompleteAndIsEditedAndDeletedOnTheServer() {
        // This case uses another account and certificate 2.
        App.token = "tk13800000009"
        val asked = Intent().putExtra("cert_id", 2)
        val blank = open(WorkEditActivity::class.java, asked)
        // A blank entry is refused with a toast.
        button(blank).performClick()
        waitForToast("请正确填写信息")
        val added = work(Intent(asked), "甲公司")
        // A new entry finishes with result code 100 and returns the entry under "work".
        assertEquals(100, shadowOf(added).resultCode)
        val entry = shadowOf(added).resultIntent.getSerializableExtra("work")

        // Passing that entry back opens it for editing. Saving finishes with RESULT_OK, and the
        // server then holds only the new company.
        val edit = open(WorkEditActivity::class.java, Intent(asked).putExtra("work", entry))
        waitUntil { texts(row(edit, 2)).contains("甲公司") }
        fill(edit, 2, "乙公司")
        button(edit).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals("乙公司", call("mv2/user/cert/apply-info", "cert_id" to "2", token = App.token!!)["works"].asJsonArray.single().asJsonObject["company_name"].asString)

        val delete = open(WorkEditActivity::class.java, Intent(asked).putExtra("work", shadowOf(edit).resultIntent.getSerializableExtra("work")))
        // In the editor, tv_right deletes the entry. The result code is -2 and the server's list
        // of works is empty.
        delete.findViewById<View>(R.id.tv_right).performClick()
        waitUntil { delete.isFinishing }
        assertEquals(-2, shadowOf(delete).resultCode)
        assertEquals(0, call("mv2/user/cert/apply-info", "cert_id" to "2", token = App.token!!)["works"].asJsonArray.size())
    }

    @Test
    fun previousTappedWhileAStepIsSavedLeavesTheSavedStepBehind() {
        try {
            App.token = TOKEN
            val page = apply()
            fill(page, 2, "ZHANG SAN")
            fill(page, 4, "110000_110100_110105", "北京市 北京市 朝阳区")
            fill(page, 5, "建国路1号")
            // The education step is handed in, and previous is tapped at once, before the save
            // finishes.
            next(page)
            waitUntil { texts(row(page, 0)).contains("教育经历") }
            row(page, 1).findViewById<View>(R.id.cl_air).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
            fill(page, 2, "北京大学")
            fill(page, 3, "会计学")
            next(page)
            page.findViewById<View>(R.id.tv_left).performClick()
            // The page still ends on the work step, so the finished save wins over the tap.
            waitUntil { texts(row(page, 0)).contains("工作经历") }
        } finally {
            freshServer() // the other cases start from the seed's application
        }
    }
}
