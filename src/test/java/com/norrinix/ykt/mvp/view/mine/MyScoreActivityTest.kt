/*
 * Robolectric tests for the credits screens, plus a top-level pickPictures helper that feeds
 * pictures through the picture selector. pickPictures resets the selector's click clock and taps
 * the add view. It then writes small files and hands them back to the activity as the selector's
 * result. The tests check the credit list with its sum and the pages it opens, and a full
 * declaration with eight pictures whose upload and apply requests are inspected and which then
 * appears in the records list. They also check the empty states a fresh user sees.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.fragment.MineCalls
import com.norrinix.ykt.mvp.view.fragment.rowAt
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Taps [add] of [from] to open the picture selector and picks [count] pictures there. */
fun AppTestBase.pickPictures(from: Activity, add: View, count: Int) {
    // the selector ignores a tap within 800 ms of its last one, by a clock each test starts again
    DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
    // The tap starts the selector, and nextStarted below consumes that intent as the request to
    // answer.
    add.performClick()
    // Each picture is a LocalMedia with only compressPath set, pointing to a real three-byte file
    // named pic1.png through picN.png in the app files dir. That gives the upload actual content
    // to send. Later calls overwrite the same files.
    val pictures = (1..count).map { n ->
        LocalMedia().apply { compressPath = File(RuntimeEnvironment.getApplication().filesDir, "pic$n.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }.path }
    }
    // receiveResult delivers the list as if the user had confirmed it in the selector, reusing the
    // started intent as the request.
    shadowOf(from).receiveResult(nextStarted(from), Activity.RESULT_OK, PictureSelector.putIntentResult(pictures))
}

/** My credits (MyScoreActivity), the declaration records (ScoreRecordListActivity) and declaring credits (ApplyForScoreActivity). */
@RunWith(RobolectricTestRunner::class)
class MyScoreActivityTest : AppTestBase() {

    @Test
    fun myCreditsAreListedWithTheirSumAndOpenTheRecordsAndTheRules() {
        App.saveToken(TOKEN)
        val credits = open(MyScoreActivity::class.java)
        // The sum loads asynchronously. The test account's credits add up to 2.
        waitUntil { credits.findViewById<TextView>(R.id.tv_sum).text == "2" }
        // The first two texts of a row are the record's title and its signed amount.
        assertEquals(listOf("A类学分申报:会计基础", "+2"), texts(rowAt(credits.findViewById(R.id.recycler), 0)).take(2))
        credits.findViewById<View>(R.id.tv_score_record).performClick()
        assertEquals(ScoreRecordListActivity::class.java.name, nextStarted(credits).component!!.className)
        credits.findViewById<View>(R.id.iv_guide).performClick()
        val rules = nextStarted(credits)
        assertEquals(BaseWebViewActivity::class.java.name, rules.component!!.className)
        // The rules open in the web view with a fixed title and the URL from Const.
        assertEquals(listOf("学分规则", Const.URL.WHAT_IS_SCORE_URL), listOf(rules.getStringExtra("title"), rules.getStringExtra("url")))
    }

    @Test
    fun declaringCreditsWithPicturesIsKeptAndTheRecordsShowIt() {
        App.saveToken(TOKEN)
        // The server config's creditType is stored in prefs as its JSON text, and App.creditType
        // is set to null before the screen opens. The fields built below therefore follow that
        // stored config.
        prefs.edit().putString(Const.SP.CREDIT_TYPE, MineCalls.post("mv2/index/get-config").asJsonObject["creditType"].toString()).apply()
        App.creditType = null
        val apply = open(ApplyForScoreActivity::class.java)
        val fields = apply.findViewById<LinearLayout>(R.id.ll_contents)
        fun field(i: Int) = fields.getChildAt(i).findViewById<EditText>(R.id.et_content)
        // The first credit type shows two fields, course and hours.
        waitUntil { fields.childCount == 2 }
        assertEquals(listOf("课程:", "学时:"), (0..1).map { texts(fields.getChildAt(it)).first() })
        // Selecting the second type rebuilds the fields. The hints mark the first field as
        // required and the second as a remark.
        apply.findViewById<Spinner>(R.id.et_type).setSelection(1)
        waitUntil { field(0).hint.toString() == "活动名称(必填)" }
        assertEquals("备注", field(1).hint.toString())
        field(1).setText("线上")
        // A submit with the required field still empty is refused with a toast, and nothing is
        // sent.
        apply.findViewById<View>(R.id.tv_submit).performClick()
        waitForToast("请完善必填项")
        field(0).setText("年度财务论坛")

        // Row 0 of the picture recycler is the add view. Eight pictures reach the limit, and the
        // info text says so.
        pickPictures(apply, rowAt(apply.findViewById(R.id.recycler), 0), 8)
        assertEquals("最多只支持8张图片哦", apply.findViewById<TextView>(R.id.tv_image_info).text.toString())
        apply.findViewById<View>(R.id.tv_submit).performClick()
        waitForToast("申请成功")
        assertTrue(apply.isFinishing)
        // All eight files go up in a single upload request. The apply request then carries eight
        // comma-separated pic[] values.
        assertEquals(8, server.requests("mv2/index/images-upload").single().files.size)
        val sent = server.requests("mv2/user/cert/credit-apply").single().params
        // content is the filled fields as JSON, keyed title and memo. The type sent for the second
        // choice is "2".
        assertEquals(listOf("""{"title":"年度财务论坛","memo":"线上"}""", "2"), listOf(sent["content"], sent["type"]))
        assertEquals(8, sent["pic[]"]!!.split(",").size)

        val records = open(ScoreRecordListActivity::class.java)
        // The new declaration shows up in the records list as pending review.
        waitUntil { texts(records.findViewById(R.id.recycler)).contains("学术活动") }
        assertEquals(listOf("B类学分申报", "学术活动"), texts(rowAt(records.findViewById(R.id.recycler), 0)).take(2))
        assertTrue(texts(rowAt(records.findViewById(R.id.recycler), 0)).contains("审核中"))
    }

    @Test
    fun aUserWithoutCreditsSeesNoneInEitherList() {
        // An account with no credits sees the empty texts in both lists.
        App.saveToken(MineCalls.newUser("13900000071"))
        val credits = open(MyScoreActivity::class.java)
        waitUntil { texts(credits.findViewById(R.id.recycler)).containsAll(listOf("暂无学分", "快去积攒学分吧~")) }
        val records = open(ScoreRecordListActivity::class.java)
        waitUntil { texts(records.findViewById(R.id.recycler)).contains("暂无记录") }
    }
}
