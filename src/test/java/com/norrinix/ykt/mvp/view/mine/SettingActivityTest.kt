/*
 * Robolectric tests for SettingActivity, the screens it opens, and PushSettingActivity. notice
 * waits for a tagged dialog fragment to show and returns its dialog. views flattens a view tree so
 * the picker dialogs can be searched by text and class. The first test runs in a fixed order:
 * cache, update check and download, linked pages, and logout last, since logging out ends the
 * session and finishes the screen. The other tests cover player switches and sharpness saved to
 * prefs and shown again, permission rows and their system settings intents, and quiet hours sent
 * to the server.
 */
package com.norrinix.ykt.mvp.view.mine

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.fragment.MineCalls
import com.norrinix.ykt.mvp.view.fragment.rowAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Settings and the screens it opens: player settings, permissions; and the push settings. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : AppTestBase() {

    /** The notice dialog [tag] of [activity], once showing. */
    private fun notice(activity: FragmentActivity, tag: String): android.app.Dialog {
        // Dialog fragments appear only after their transaction runs, so this waits. The nullable
        // casts keep waiting while the fragment or its dialog is missing instead of throwing.
        waitUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    }

    /**
     * Preorder: each view comes before its children, found recursively. A view that is not a
     * ViewGroup yields only itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun settingsShowTheVersionClearTheCacheCheckForUpdatesOpenTheirPagesAndLogOut() {
        // a sign-in of its own, as logging out ends it at the server
        val token = MineCalls.post("authorization/client/login", "username" to "13800000000", "password" to "123456").asJsonObject["user_ticket"].asString
        // The test uses its own login, since logout invalidates this token at the server.
        App.saveToken(token)
        val app = RuntimeEnvironment.getApplication()
        // A 2048-byte file in the cache dir makes the shown cache size nonzero even on a fresh
        // install.
        File(app.cacheDir, "video.bin").writeBytes(ByteArray(2048))
        val settings = open(SettingActivity::class.java)
        val size = settings.findViewById<TextView>(R.id.tv_cache_size)
        assertEquals("当前版本:3.0.6", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        assertTrue(size.text.toString() != "0B")
        settings.findViewById<View>(R.id.fl_clean).performClick()
        val clean = notice(settings, "clean")
        // The confirmation quotes the size shown before clearing. After the positive button, the
        // label reads 0B.
        assertTrue(texts(clean.window!!.decorView).contains("点击确定清除全部${size.text}缓存"))
        clean.findViewById<View>(R.id.positive).performClick()
        assertEquals("0B", size.text.toString())

        settings.findViewById<View>(R.id.fl_update).performClick()
        waitForToast("当前已是最新版本")
        // The app reports 3.0.6 as current_version. Nothing newer has been released yet, hence the
        // up-to-date toast.
        assertEquals("3.0.6", server.requests("mv2/version/check").last().params["current_version"])
        // a newer version released: its notes in the update dialog, whose button downloads it
        server.release("3.1.0", server.url() + "/files/lms-3.1.0.apk", "修复已知问题")
        // After server.release publishes 3.1.0, the same row opens the update dialog with the
        // release notes.
        settings.findViewById<View>(R.id.fl_update).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("修复已知问题") }
        // without the install permission the button opens its settings page, and the download starts once it is granted there
        val first = ShadowDialog.getLatestDialog()
        // first is kept so the later wait can tell a new dialog from this one.
        first.findViewById<View>(R.id.btn_update).performClick()
        waitForToast("安装需要未知应用来源的权限,请设置!")
        // Advancing the main looper by 1.5 s runs delayed tasks. The settings page intent is read
        // only after that advance.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
        val grant = nextStarted(settings)
        // The permission page is opened for this app's own package, by a package: URI.
        assertEquals(listOf(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + app.packageName)), listOf(grant.action, grant.data))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Permission is granted before the result arrives, and the result code is CANCELED. The
        // download still starts, so the screen decides by the permission itself, not by the code.
        shadowOf(settings).receiveResult(grant, android.app.Activity.RESULT_CANCELED, null)
        // Queries every DownloadManager entry, checks that the first one points at the new apk,
        // and returns how many entries there are.
        fun downloads() = (app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(DownloadManager.Query()).use {
            assertTrue(it.moveToFirst())
            assertEquals(server.url() + "/files/lms-3.1.0.apk", it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
            it.count
        }
        assertEquals(1, downloads())
        settings.findViewById<View>(R.id.fl_update).performClick()
        // Waits for a dialog other than first. With the permission now held, the tap adds a second
        // download directly.
        waitUntil { ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update).performClick()
        assertEquals(2, downloads())

        // Taps the row with this id and returns the intent it started.
        fun page(id: Int): Intent = settings.findViewById<View>(id).performClick().let { nextStarted(settings) }
        assertEquals(PlayerSettingActivity::class.java.name, page(R.id.fl_player_setting).component!!.className)
        assertEquals(PermissionManageActivity::class.java.name, page(R.id.fl_permision_setting).component!!.className)
        assertEquals(Const.URL.AGREEMENT_REGISTER, page(R.id.fl_user).getStringExtra("url"))
        assertEquals(Const.URL.AGREEMENT_PRIVACY, page(R.id.fl_privacy).getStringExtra("url"))
        assertEquals(Const.URL.ABOUT_US, page(R.id.fl_about).getStringExtra("url"))
        // These two pages open with isFull set to true as well.
        for ((id, url) in listOf(R.id.fl_info_list to Const.URL.AGREEMENT_INFO_LIST, R.id.fl_share to Const.URL.AGREEMENT_SHARE_INFO)) {
            val full = page(id)
            assertEquals(url, full.getStringExtra("url"))
            assertTrue(full.getBooleanExtra("isFull", false))
        }
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName))
        // The test registers a handler for the market: URI so the app can find an activity to open
        // it. The rating row then opens that store page.
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "market"; name = "Store" } })
        assertEquals(market.data, page(R.id.fl_score).data)

        // "取消" keeps the user signed in; "确定" signs out at the server and starts over at the login
        settings.findViewById<View>(R.id.tv_quit).performClick()
        // The negative button closes the notice without any logout request.
        notice(settings, "quit").findViewById<View>(R.id.negative).performClick()
        assertTrue(server.requests("authorization/client/logout").isEmpty())
        settings.findViewById<View>(R.id.tv_quit).performClick()
        notice(settings, "quit").findViewById<View>(R.id.positive).performClick()
        val login = nextStarted(settings)
        assertEquals(AccountLoginActivity::class.java.name, login.component!!.className)
        // The login screen starts in a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        assertEquals(token, server.requests("authorization/client/logout").single().params["user_ticket"])
        // The stored token is set to an empty string rather than removed, so the default null is
        // not what is returned.
        assertEquals("", prefs.getString(Const.SP.TOKEN, null))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun playerSettingsAreStoredAndShownAgain() {
        var player = open(PlayerSettingActivity::class.java)
        val switches = listOf(R.id.sw_play to Const.SP.ALLOW_PLAY, R.id.sw_download to Const.SP.ALLOW_DOWNLOAD, R.id.sw_pip to Const.SP.ALLOW_PIP,
            R.id.sw_auto_cache to Const.SP.CACHE_WHEN_PLAYING, R.id.sw_auto_play to Const.SP.ALLOW_AUTO_PLAY, R.id.sw_auto_continue to Const.SP.ALLOW_AUTO_CONTINUE,
            R.id.sw_auto_play_when_enter to Const.SP.ALLOW_AUTO_PLAY_WHEN_ENTER)
        val defaults = switches.map { player.findViewById<Switch>(it.first).isChecked }
        // Defaults in the order of switches: play, download, pip, auto cache, auto play, auto
        // continue, auto play on enter.
        assertEquals(listOf(true, true, false, false, true, true, false), defaults)
        switches.forEach { player.findViewById<Switch>(it.first).performClick() }
        // Each pref must hold the opposite of its default. The fallback is the old value, so a key
        // that was never written fails the check.
        switches.forEachIndexed { i, s -> assertEquals(!defaults[i], prefs.getBoolean(s.second, defaults[i])) }
        assertEquals("高清优先", player.findViewById<TextView>(R.id.tv_play_sharpness).text.toString())
        player.findViewById<View>(R.id.fl_play_sharpness).performClick()
        // Item 0 is 标清优先 and is stored as VIDEO_PLAY_LV 0. The fallback of 1 proves the value was
        // written.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(0, prefs.getInt(Const.SP.VIDEO_PLAY_LV, 1))

        player = open(PlayerSettingActivity::class.java)
        assertEquals(defaults.map { !it }, switches.map { player.findViewById<Switch>(it.first).isChecked })
        assertEquals("标清优先", player.findViewById<TextView>(R.id.tv_play_sharpness).text.toString())
        // The cache sharpness is a separate setting and stays at its default.
        assertEquals("高清优先", player.findViewById<TextView>(R.id.tv_cache_sharpness).text.toString())
    }

    @Test
    fun permissionsShowTheirStateAndOpenTheSystemSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Only the camera permission is granted, so row 0 reads on and row 1 reads off.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = open(PermissionManageActivity::class.java)
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(listOf("允许使用相机功能", "用于上传证件、直接拍摄并上传图片作为账号头像、积分申报拍摄并上传图片、意见反馈拍摄并上传图片", "已开启"), texts(rowAt(recycler, 0)).take(3))
        assertEquals("未开启", texts(rowAt(recycler, 1))[2])
        assertEquals("允许读取设备标识", texts(rowAt(recycler, 3)).first())
        // Row 2 opens the notification settings for this package. Row 1 opens a settings page
        // addressed by a package URI.
        rowAt(recycler, 2).performClick()
        val notification = nextStarted(screen)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.action)
        assertEquals(app.packageName, notification.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        rowAt(recycler, 1).performClick()
        assertEquals(Uri.fromParts("package", app.packageName, null), nextStarted(screen).data)
    }

    @Test
    fun quietHoursArePickedStoredAndSentAndTurningPushOffTellsTheServer() {
        App.saveToken(TOKEN)
        val push = open(PushSettingActivity::class.java)
        val time = push.findViewById<TextView>(R.id.tv_time)
        // By default, the quiet hours span the whole day.
        assertEquals("00:00~24:00", time.text.toString())
        push.findViewById<View>(R.id.fl_set_time).performClick()
        // The start picker and then the end picker show in turn. Each sets hour and minute 30 and
        // confirms. Idling the looper lets the next dialog appear.
        for ((title, hour) in listOf("设置开始时间" to 22, "设置结束时间" to 7)) {
            val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
            assertTrue(picker.any { it is TextView && it.text == title })
            // Only the visible wheels count. The first is the hour and the second the minute,
            // giving 22:30 and 07:30.
            picker.filterIsInstance<WheelView>().filter { it.visibility == View.VISIBLE }.let { it[0].currentItem = hour; it[1].currentItem = 30 }
            picker.first { it is TextView && it.text == "确定" }.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // After the end time is confirmed, one set-push request carries both times with
        // is_receive_msg 1, and the start time is stored in prefs.
        waitForToast("设置成功")
        assertEquals("22:30~07:30", time.text.toString())
        assertEquals("22:30", prefs.getString(Const.SP.PUSH_BEGIN, null))
        val sent = server.requests("mv2/user/set/set-push").single().params
        assertEquals(listOf("22:30", "07:30", "1"), listOf(sent["start_time"], sent["end_time"], sent["is_receive_msg"]))

        // Turning push off stores false and disables the time row. It also sends a second set-push
        // request with is_receive_msg 0.
        push.findViewById<Switch>(R.id.sw_push).performClick()
        assertFalse(prefs.getBoolean(Const.SP.ALLOW_PUSH, true))
        assertFalse(time.isEnabled)
        waitUntil { server.requests("mv2/user/set/set-push").size == 2 }
        assertEquals("0", server.requests("mv2/user/set/set-push").last().params["is_receive_msg"])
    }
}
