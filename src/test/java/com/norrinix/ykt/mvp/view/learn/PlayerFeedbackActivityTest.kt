/*
 * Tests PlayerFeedbackActivity as the player's feedback menu opens it. Submitting without a
 * category only toasts and sends nothing. Once a category is chosen, the report posts
 * add-feed-back with option, message, media type, course and lecture. isAudio 0 or 1 selects
 * "video" or "audio".
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerFeedbackActivityTest : PlayerTestBase() {

    @Test
    fun aCategoryIsNeededThenTheReportIsKeptWithTypeCategoryAndMessage() {
        App.token = TOKEN
        // As the player's more-menu "反馈" opens it
        val f = open(PlayerFeedbackActivity::class.java, Intent().putExtra("isAudio", 0).putExtra("course_id", 2).putExtra("lecture_id", 201))
        f.findViewById<Button>(R.id.bt_submit).performClick()
        waitForToast("请选择分类")
        // Without a category no add-feed-back request is sent.
        assertEquals(0, server.requests("mv2/user/course/add-feed-back").size)

        val categories = f.findViewById<RadioGroup>(R.id.rg)
        // The second radio, at index 1, is sent as option "2".
        categories.getChildAt(1).performClick()
        f.findViewById<EditText>(R.id.et_message).setText("第3分钟开始卡顿")
        f.findViewById<Button>(R.id.bt_submit).performClick()
        waitForToast("提交成功")
        assertTrue(f.isFinishing)
        var sent = server.requests("mv2/user/course/add-feed-back").last().params
        // isAudio 0 yields type "video".
        assertEquals(listOf("2", "第3分钟开始卡顿", "video", "2", "201"), listOf("option", "message", "type", "course_id", "lecture_id").map { sent[it] })

        // The last category is "other"; an audio report says so
        val audio = open(PlayerFeedbackActivity::class.java, Intent().putExtra("isAudio", 1).putExtra("course_id", 1).putExtra("lecture_id", 101))
        // The fourth radio, at index 3, is sent as "other", and the report is accepted with no
        // message.
        audio.findViewById<RadioGroup>(R.id.rg).getChildAt(3).performClick()
        audio.findViewById<Button>(R.id.bt_submit).performClick()
        waitUntil { audio.isFinishing }
        sent = server.requests("mv2/user/course/add-feed-back").last().params
        // isAudio 1 yields type "audio".
        assertEquals(listOf("other", "audio", "101"), listOf("option", "type", "lecture_id").map { sent[it] })
    }
}
