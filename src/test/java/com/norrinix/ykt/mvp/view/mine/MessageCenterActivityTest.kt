/*
 * Checks the message centre and its lists. A category row shows the unread count passed in as
 * "num". Tapping it marks everything read and opens MessagesDescActivity with a title, request
 * path and icon, and that screen, like MessagesActivity, pages through the path. When
 * notifications are off, a DialogFragment tagged "notification" offers the settings or a
 * never-again choice, which is kept in prefs. The prompt appears only after a delay, so tests wait
 * for it, and one case leaves before it shows and expects it on the return. A message link that
 * lacks its parameters must start nothing.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.fragment.MineCalls
import com.norrinix.ykt.mvp.view.fragment.rowAt
import com.norrinix.ykt.net.bean.Message
import edu.melvora.swant.baselib.common.base.net.createGson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The message centre, a category's list (MessagesDescActivity, and MessagesActivity that pages upward). */
@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest : AppTestBase() {

    /**
     * Null while no fragment with that tag has been added.
     */
    private fun prompt(center: MessageCenterActivity) = center.supportFragmentManager.findFragmentByTag("notification") as DialogFragment?

    @Test
    fun aCategoryShowsItsUnreadCountAndOpensItsPagedList() {
        App.saveToken(TOKEN)
        // The count of 2 appears as the badge on the first category.
        val center = open(MessageCenterActivity::class.java, Intent().putExtra("num", 2))
        val category = rowAt(center.findViewById(R.id.recycler), 0)
        assertEquals(listOf("系统通知", "2"), texts(category))
        category.performClick()
        val list = nextStarted(center)
        assertEquals(MessagesDescActivity::class.java.name, list.component!!.className)
        // path tells the list screen which request to page through.
        assertEquals(listOf("系统通知", "mv2/user/message/list"), listOf(list.getStringExtra("title"), list.getStringExtra("path")))
        assertEquals(R.drawable.icon_system_message, list.getIntExtra("icon_id", 0))
        // Once the tap has marked everything read, the row shows only its title.
        waitUntil { texts(rowAt(center.findViewById(R.id.recycler), 0)) == listOf("系统通知") }
        // Exactly one all-read request was made, and it carries the signed-in token.
        assertEquals(TOKEN, server.requests("mv2/user/message/all-read").single().params["user_ticket"])

        val desc = open(MessagesDescActivity::class.java, list)
        // A request for page 2 shows that page 1 loaded and the list went on paging; this relies
        // on TOKEN having more than one page of messages.
        waitUntil { server.requests("mv2/user/message/list").any { it.params["page"] == "2" } }
        val shown = texts(desc.findViewById(R.id.recycler)).joinToString("|")
        assertTrue(listOf("欢迎使用在线学习平台,祝您学习愉快!", "2024-03-06 12:00:00", "20元新人礼券已发放到您的账户。").all { shown.contains(it) })
        assertEquals("系统通知", desc.title)
        // MessagesActivity accepts the same intent as the descending list.
        val upward = open(MessagesActivity::class.java, list)
        waitUntil { texts(upward.findViewById(R.id.recycler)).joinToString().contains("20元新人礼券已发放到您的账户。") }
    }

    @Test
    fun aUserWithoutMessagesSeesNone() {
        val token = MineCalls.newUser("13900000041")
        App.saveToken(token)
        val center = open(MessageCenterActivity::class.java)
        // Tapping read-all with nothing unread.
        center.findViewById<View>(R.id.tv_read_all).performClick()
        rowAt(center.findViewById(R.id.recycler), 0).performClick()
        val desc = open(MessagesDescActivity::class.java, nextStarted(center))
        waitUntil { texts(desc.findViewById(R.id.recycler)).contains("暂无通知") }
        // with nothing unread, neither a tap nor "全部已读" asks the server to mark anything read
        assertTrue(server.requests("mv2/user/message/all-read").none { it.params["user_ticket"] == token })
    }

    @Test
    fun withNotificationsOffThePromptOpensTheirSettingsOrIsNeverShownAgain() {
        App.saveToken(TOKEN)
        val app = RuntimeEnvironment.getApplication()
        // The shadow reports notifications as disabled, which is the condition for the prompt.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        var center = open(MessageCenterActivity::class.java)
        waitUntil { prompt(center)?.dialog?.isShowing == true }
        assertTrue(texts(prompt(center)!!.dialog!!.window!!.decorView).containsAll(listOf("接收消息提醒", "取消", "不再提醒", "立即前往")))
        prompt(center)!!.dialog!!.findViewById<View>(R.id.positive).performClick()
        // The positive choice opens the app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(center).action)

        center = open(MessageCenterActivity::class.java)
        waitUntil { prompt(center)?.dialog?.isShowing == true }
        // neuter is the never-again choice, and the flag is checked in prefs just after.
        prompt(center)!!.dialog!!.findViewById<View>(R.id.neuter).performClick()
        assertTrue(prefs.getBoolean(Const.SP.NEVER_REQUEST_NOTIFICATION_PUSH, false))
        center = open(MessageCenterActivity::class.java)
        // Two seconds of main-looper time give a delayed prompt its chance to appear before the
        // assertion that there is none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(null, prompt(center))
    }

    @Test
    fun aMessageLinkWithoutItsParamsOpensNothing() {
        // A user without messages: the list ends at page 1, so no page 2 is asked for that the first case waits for.
        App.saveToken(MineCalls.newUser("13900000042"))
        val desc = open(MessagesDescActivity::class.java, Intent().putExtra("title", "系统通知").putExtra("path", "mv2/user/message/list"))
        waitUntil { texts(desc.findViewById(R.id.recycler)).contains("暂无通知") }
        // A message whose link has no parameters is put at row 0 directly in the adapter, parsed
        // with the app's createGson as a response would be.
        desc.adapter.addData(0, listOf(createGson().fromJson("""{"message":"请<a href=\"/notice/examMarkPass\">查看</a>"}""", Message::class.java)))
        // The link's single ClickableSpan is invoked directly; single() fails if the text produced
        // no span or more than one.
        val text = rowAt(desc.findViewById(R.id.recycler), 0).findViewById<TextView>(R.id.tv_message)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        assertEquals(null, shadowOf(desc).nextStartedActivity)
    }

    @Test
    fun leavingBeforeThePromptShowsItOnTheReturn() {
        App.saveToken(TOKEN)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The screen is paused and stopped at once, and the looper then runs while it is stopped,
        // so any delayed prompt comes due while the screen is away.
        val center = screenController(MessageCenterActivity::class.java).pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        center.start().resume()
        // The prompt must still appear after start and resume, rather than being lost while the
        // screen was stopped.
        waitUntil { prompt(center.get())?.dialog?.isShowing == true }
    }
}
