/*
 * Checks FeedbackActivity. Submitting without content is refused before any request is made. With
 * content, a phone number and one picture, the picture is uploaded once, and the feedback request
 * carries the message, the phone, the app version and the uploaded picture's path. pickPictures
 * and rowAt are shared helpers from other tests.
 */
package com.norrinix.ykt.mvp.view.mine

import android.view.View
import android.widget.EditText
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.fragment.rowAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest : AppTestBase() {

    @Test
    fun feedbackWithAPictureIsKeptByTheServer() {
        App.saveToken(TOKEN)
        val feedback = open(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.bt_submit).performClick()
        waitForToast("请填写反馈内容")
        // The refusal happens on the screen itself: the server has no feedback request.
        assertTrue(server.requests("mv2/user/info/feed-back").isEmpty())

        feedback.findViewById<EditText>(R.id.et_content).setText("视频偶尔卡顿")
        feedback.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        // One picture is picked through the first cell of the picture grid.
        pickPictures(feedback, rowAt(feedback.findViewById(R.id.recycler), 0), 1)
        feedback.findViewById<View>(R.id.bt_submit).performClick()
        waitForToast("提交成功")
        assertTrue(feedback.isFinishing)
        // single() requires exactly one upload holding exactly one file.
        val picture = server.requests("mv2/index/images-upload").single().files.single()
        val sent = server.requests("mv2/user/info/feed-back").single().params
        assertEquals(listOf("视频偶尔卡顿", "13800000000", "3.0.6"), listOf(sent["message"], sent["mobile"], sent["client_version"]))
        // pic[] must end with the uploaded file name, which ties the feedback to the upload.
        assertTrue(sent["pic[]"]!!.endsWith(picture))
    }
}
