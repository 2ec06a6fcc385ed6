/*
 * Drives CourseDetaliActivity for single and classroom courses against the test server. It covers
 * the loaded details, the intro and catalogue tabs, sharing, the trial clip, and where the buy
 * button leads: payment, an existing order or learning. detail can save a token, opens the screen
 * with course_id and type, and waits until data arrives or the screen finishes. page switches the
 * pager tab and returns that fragment's view. nextOf and forResult fetch the next started Intent
 * and check its target class, so each start is read once, in the order the screen made them.
 */
package com.norrinix.ykt.mvp.view.course

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.videoplayer.CustomVedioView
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.PayEntryActivity
import com.norrinix.ykt.App
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import edu.melvora.swant.view.EnhanceTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp") // a phone's height, for the catalogue's rows under the details
class CourseDetaliActivityTest : AppTestBase() {
    /**
     * The type extra picks the kind of course (1 single, 3 classroom in these tests), and with it
     * the info endpoint. Waiting for isFinishing as well lets an unknown course, which closes the
     * screen, return without data ever arriving.
     */
    private fun detail(id: String, type: Int = 1, signedIn: Boolean = true): CourseDetaliActivity {
        if (signedIn) App.saveToken(TOKEN)
        val d = open(CourseDetaliActivity::class.java, Intent().putExtra("course_id", id).putExtra("type", type))
        waitUntil { d.data != null || d.isFinishing }
        return d
    }

    private fun CourseDetaliActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks the tab 简介 (0) or 目录 (1) and returns its page. */
    private fun CourseDetaliActivity.page(index: Int): View {
        // Selecting the tab drives the ViewPager. The wait on currentItem makes sure the page's
        // fragment is attached before its view is read.
        findViewById<EnhanceTabLayout>(R.id.tablayout).tabLayout.getTabAt(index)!!.select()
        waitUntil { findViewById<ViewPager>(R.id.viewpager).currentItem == index }
        // The index picks between the two page fragments, so only 0 and 1 are valid here.
        return (if (index == 0) availableList else unavailableList)!!.view!!
    }

    private fun nextOf(from: Activity, type: Class<*>): Intent =
        nextStarted(from).also { assertEquals(type.name, it.component!!.className) }

    private fun forResult(from: Activity, type: Class<*>): ShadowActivity.IntentForResult {
        var next: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes the start it returns, so the lambda stores each
        // polled value and stops at the first non-null one. A second call afterwards would return
        // a later start or null.
        waitUntil { next = shadowOf(from).nextStartedActivityForResult; next != null }
        assertEquals(type.name, next!!.intent.component!!.className)
        return next!!
    }

    @Test
    fun aCourseShowsItsDetailsIntroAndCatalogueAndSharesItsLink() {
        val d = detail("1", signedIn = false)
        // Signed out is enough to read a course, and the detail request carries the course id.
        assertEquals("1", server.requests("mv2/course/course-info").last().params["id"])
        // The seven texts, in order: title, validity, lecture count, real price, list price, buy
        // label and trial label.
        assertEquals(listOf("会计基础入门", "有效期：永久有效", "课程：2讲", "￥69.00", "￥99.00", "购买课程", "课程试看"),
            listOf(R.id.mTitleTv, R.id.mValidityTv, R.id.mLectureNum, R.id.mRealPriceTv, R.id.mPriceTv, R.id.mGoInTv, R.id.mLookTv).map { d.text(it) })
        // The list price is struck through, which is checked by the strike-through flag in the
        // text paint's flag bits.
        assertTrue(d.findViewById<TextView>(R.id.mPriceTv).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(View.GONE, d.findViewById<View>(R.id.mSoldOutTv).visibility)
        // Intro texts are trimmed before the comparison, so whitespace around them in the views
        // does not matter.
        assertTrue(texts(d.page(0)).map { it.trim() }.containsAll(listOf("从零学会计", "掌握借贷记账法", "财会新人", "李老师", "注册会计师")))
        val catalogue = d.page(1).findViewById<RecyclerView>(R.id.recycler)
        // The catalogue has two lecture rows, and each row gives a numbered title and a duration
        // text.
        waitUntil { catalogue.childCount == 2 }
        assertEquals(listOf("1.1.1 会计要素", "课程时长：10:0", "2.1.2 借贷记账法", "课程时长：15:0"), texts(catalogue))

        // The share icon opens an AlertDialog whose list items are the share targets. Each item's
        // toString is its target name.
        d.findViewById<View>(R.id.iv_right).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val targets = ShadowAlertDialog.getLatestAlertDialog().listView.adapter
        assertEquals(listOf("WEIXIN", "WEIXIN_CIRCLE"), (0 until targets.count).map { targets.getItem(it).toString() })
    }

    @Test
    fun aClassroomCourseListsItsCoursesLectures() {
        val d = detail("5", type = 3)
        // With type 3 the screen loads from the classroom endpoint, with the same id parameter.
        assertEquals("5", server.requests("mv2/course/classroom-course-info").last().params["id"])
        assertEquals(listOf("职场技能训练营", "课程：2门", "免费学习"), listOf(R.id.mTitleTv, R.id.mLectureNum, R.id.mGoInTv).map { d.text(it) })
        // A classroom hides the trial row entirely.
        assertEquals(View.GONE, d.findViewById<View>(R.id.mCourseLookLl).visibility)
        val catalogue = d.page(1).findViewById<RecyclerView>(R.id.recycler)
        // The catalogue lists the lectures of the classroom's courses, four rows in all, read
        // through mTitleTv rather than tv_title.
        waitUntil { catalogue.childCount == 4 }
        assertEquals("1.4.1 VLOOKUP函数", titles(catalogue, R.id.mTitleTv)[0])
    }

    @Test
    fun signedOutTheTrialAsksToSignInFirst() {
        val d = detail("1", signedIn = false)
        d.findViewById<View>(R.id.mCourseLookLl).performClick()
        // The sign-in prompt is a DialogFragment tagged login. Waiting until its dialog shows
        // keeps the !! on the next line from meeting null.
        waitUntil { (d.supportFragmentManager.findFragmentByTag("login") as DialogFragment?)?.dialog?.isShowing == true }
        val dialog = (d.supportFragmentManager.findFragmentByTag("login") as DialogFragment).dialog!!
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("请先登录", "您还未登录，请先登录再进行操作")))
        // The prompt's positive button opens AccountLoginActivity.
        dialog.findViewById<View>(R.id.positive).performClick()
        nextOf(d, AccountLoginActivity::class.java)
    }

    @Test
    fun signedInTheTrialClipPlaysInThePage() {
        val d = detail("3")
        assertEquals("课程试看", d.text(R.id.mLookTv))
        // Signed in, the trial plays in place: the player view shows, the thumbnail hides and the
        // player reaches the playing state, without a new screen.
        d.findViewById<View>(R.id.mCourseLookLl).performClick()
        val player = d.findViewById<CustomVedioView>(R.id.video_player)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.mThumbIv).visibility)
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, player.currentState)
    }

    @Test
    fun buyingOpensPaymentItsResultOpensTheOrderAndAnUnpaidOrderIsNotMadeAgain() {
        val d = detail("3")
        // Buying course 3 sends check-order with the course id and starts PayEntryActivity for a
        // result with request code 1. orderNum holds the course id and order_type the course type,
        // both as Strings.
        d.findViewById<View>(R.id.mGoInTv).performClick()
        val pay = forResult(d, PayEntryActivity::class.java)
        assertEquals(listOf("3", "1", 1), listOf(pay.intent.getStringExtra("orderNum"), pay.intent.getStringExtra("order_type"), pay.requestCode))
        assertEquals("3", server.requests("mv2/user/order/check-order").last().params["id"])

        // the payment screen made an order and left it unpaid
        val made = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.url() + "/mv2/user/order/create-resource-order")
            .post(okhttp3.FormBody.Builder().add("user_ticket", TOKEN).add("id", "3").add("type", "1").build()).build()).execute().body!!.string()
        // The test makes the unpaid order itself and stores its number in App.order_num. The order
        // screen opened below is expected to carry this number.
        App.order_num = com.google.gson.JsonParser.parseString(made).asJsonObject["data"].asJsonObject["order_num"].asString
        // Course-info requests are counted so the wait below can see the reload that the payment
        // result causes.
        val loads = server.requests("mv2/course/course-info").size
        // Delivering RESULT_OK opens OrderPayEntryActivity for the stored order and reloads the
        // course.
        shadowOf(d).receiveResult(pay.intent, Activity.RESULT_OK, Intent())
        val order = nextOf(d, OrderPayEntryActivity::class.java)
        assertEquals(listOf(App.order_num, "1"), listOf(order.getStringExtra("num"), order.getStringExtra("product_type")))
        waitUntil { server.requests("mv2/course/course-info").size == loads + 1 }

        // A second tap finds the unpaid order. A toast says it exists, and the order screen opens
        // for a result with the same number instead of a new payment.
        d.findViewById<View>(R.id.mGoInTv).performClick()
        waitForToast("订单已存在,请勿重复创建")
        val again = forResult(d, OrderPayEntryActivity::class.java).intent
        assertEquals(listOf(App.order_num, "1"), listOf(again.getStringExtra("num"), again.getStringExtra("product_type")))
    }

    @Test
    fun aFreeCourseGoesToPaymentAndABoughtOneToLearning() {
        // Classroom 5 is free, yet its button still goes through PayEntryActivity, with order_type
        // 3.
        val free = detail("5", type = 3)
        free.findViewById<View>(R.id.mGoInTv).performClick()
        val pay = forResult(free, PayEntryActivity::class.java)
        assertEquals(listOf("5", "3", 1), listOf(pay.intent.getStringExtra("orderNum"), pay.intent.getStringExtra("order_type"), pay.requestCode))

        // Course 4 is already bought: the button invites learning and the price slot says bought.
        val bought = detail("4")
        assertEquals(listOf("现在去学", "已购买"), listOf(bought.text(R.id.mGoInTv), bought.text(R.id.mRealPriceTv)))
        // The tap opens CourseLearningNewActivity with course_id as a Serializable Int and
        // course_type 1.
        bought.findViewById<View>(R.id.mGoInTv).performClick()
        val learn = nextOf(bought, CourseLearningNewActivity::class.java)
        assertEquals(4, learn.getSerializableExtra("course_id"))
        assertEquals(1, learn.getIntExtra("course_type", 0))
    }

    @Test
    fun anUnknownCourseSaysSoAndCloses() {
        // Course 99 is unknown, so a toast says so and the screen finishes itself.
        val d = detail("99")
        waitForToast("课程不存在")
        assertTrue(d.isFinishing)
    }
}
