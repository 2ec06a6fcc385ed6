/*
 * Tests EvaluateActivity, opened with the Intent the player's evaluate button would start. Submit
 * stays disabled until all three rating bars are set, and each bar shows its own label. Submitting
 * posts save-evaluate and returns the mean of the three ratings. Opening the screen again prefills
 * the bars and the message from the stored evaluation.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvaluateActivityTest : PlayerTestBase() {

    /**
     * Sets the rating directly; the test relies on this updating the bar's label just as a drag
     * would.
     */
    private fun EvaluateActivity.rate(bar: Int, stars: Float) { findViewById<RatingBar>(bar).rating = stars }

    private fun EvaluateActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The player's "评价": the earlier evaluation, fetched for EvaluateActivity. */
    private fun fromThePlayer(): Intent {
        App.token = TOKEN
        val p = open(CourseLearningNewActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", 1)
            .putExtra("learn_type", CERT).putExtra("course_type", 2))
        // Waiting for index 0 means the player has loaded its first lecture before the evaluate
        // button is tapped.
        waitUntil { p.index == 0 }
        p.findViewById<View>(R.id.tv_evaluate).performClick()
        // The started Intent is returned unopened so each test can open EvaluateActivity with it.
        return nextStarted(p)
    }

    @Test
    fun starsWithTheirLabelsAndAMessageAreSubmittedAndReturnTheScoreThenPrefillTheNextEvaluation() {
        var e = open(EvaluateActivity::class.java, fromThePlayer())
        assertEquals("你觉得《会计基础入门》怎么样?", e.text(R.id.tv))
        assertFalse(e.findViewById<Button>(R.id.bt_submit).isEnabled)
        e.rate(R.id.rb1, 4f)
        e.rate(R.id.rb2, 5f)
        // With two of the three bars rated, submit stays disabled.
        assertFalse(e.findViewById<Button>(R.id.bt_submit).isEnabled)
        e.rate(R.id.rb3, 2f)
        assertEquals(listOf("很棒", "超赞", "较差"), listOf(e.text(R.id.tv1), e.text(R.id.tv2), e.text(R.id.tv3)))
        e.findViewById<EditText>(R.id.et).setText("讲解清楚")
        // The counter shows typed length over a 300 limit: "讲解清楚" is 4 characters.
        assertEquals("4/300", e.text(R.id.tv_tag))
        e.findViewById<Button>(R.id.bt_submit).performClick()
        waitForToast("提交成功")
        val sent = server.requests("mv2/user/course/save-evaluate").last().params
        assertEquals(listOf("1", "1", "4", "5", "2", "讲解清楚"), listOf("course_id", "cert_id", "course_content", "teacher_expression", "video_production", "message").map { sent[it] })
        waitUntil { e.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        // The returned score is the mean rating: (4 + 5 + 2) / 3 = 11/3, about 3.667.
        assertEquals(11f / 3, shadowOf(e).resultIntent.getFloatExtra("score", 0f), 0.001f)

        // Going through the player again fetches the evaluation just saved, which is then
        // prefilled.
        e = open(EvaluateActivity::class.java, fromThePlayer())
        assertEquals(listOf(4f, 5f, 2f), listOf(R.id.rb1, R.id.rb2, R.id.rb3).map { e.findViewById<RatingBar>(it).rating })
        assertEquals("讲解清楚", e.text(R.id.et))
        assertTrue(e.findViewById<Button>(R.id.bt_submit).isEnabled)
    }

    @Test
    fun aBarDraggedBackToNoStarShowsNoLabel() {
        // Opened without the player's Intent, the screen has no earlier evaluation.
        val e = open(EvaluateActivity::class.java, Intent().putExtra("course_id", 1).putExtra("cert_id", 1))
        e.rate(R.id.rb1, 3f)
        e.rate(R.id.rb1, 0f)
        // A bar set back to zero clears its label to an empty string.
        assertEquals("", e.text(R.id.tv1))
    }
}
