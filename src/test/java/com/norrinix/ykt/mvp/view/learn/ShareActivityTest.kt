/*
 * Checks ShareActivity as the player's share opens it. The poster is built off screen and
 * snapshotted into bitmap, bt_next asks for the next poster, and sharing ends with a success toast
 * and the screen finishing. PlayerTestBase supplies the server and helpers, and the fixed
 * qualifiers give the poster a known screen size.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ShareActivityTest : PlayerTestBase() {

    /** The texts on the poster (drawn off screen, then snapshotted). */
    private fun poster(s: ShareActivity) = s.frame?.children?.filterIsInstance<TextView>()?.map { it.text.toString() }?.toList()

    @Test
    fun thePosterIsBuiltFromItsElementsTheNextOneIsAskedForAndItIsSharedToWechat() {
        App.token = TOKEN
        // As the player's share opens it
        val s = open(ShareActivity::class.java, Intent().putExtra("cert_id", 1).putExtra("course_id", 1))
        // A non-null bitmap marks the first poster as drawn and snapshotted.
        waitUntil { s.bitmap != null }
        assertEquals(listOf("我正在学习,快来一起学吧!"), poster(s))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.bt_next).visibility)

        s.findViewById<View>(R.id.bt_next).performClick()
        waitUntil { poster(s) == listOf("学习使我快乐,一起来打卡!") }
        // The request for the next poster carries poster_id "1".
        assertEquals("1", server.requests("mv2/user/course/share").last().params["poster_id"])

        s.findViewById<View>(R.id.iv_wx).performClick()
        waitForToast("WEIXIN 分享成功啦")
        // Sharing finishes the screen, so no further step on it is possible.
        assertTrue(s.isFinishing)
    }
}
