/*
 * Tests how tapped push notifications are routed through two broadcasts, the legacy
 * NOTIFICATION_OPENED one and the newer RECEIVE_MESSAGE one with a NOTIFICATION_OPENED event, and
 * that both give the same intents. When signed in, each numeric type in the extra opens its own
 * screen with ids from info. When signed out, both go to SplashActivity with the fields in a data
 * bundle, and the splash hands that bundle on after sign-in. It also checks that the push
 * registration ID reaches App and is sent as device on login.
 */
package com.norrinix.ykt.Jpush

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.jpush.android.api.JPushInterface
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.common.SplashActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.learn.AnswerActivity
import com.norrinix.ykt.mvp.view.learn.ExamListActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.mine.MyGiftActivity
import com.norrinix.ykt.mvp.view.mine.MyScoreActivity
import com.norrinix.ykt.mvp.view.pointsmall.PointsMallActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JpushReceiverTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * This is the extra as both broadcasts carry it: type as a string, and an info object with id
     * 5, cert_id 1 and is_mock 1.
     */
    private fun extra(type: Int) = """{"type":"$type","info":{"id":5,"cert_id":1,"is_mock":1}}"""

    /** Broadcasts a tapped notification with [extras] as the push SDK hands it to PushMessageReceiver, and lets it arrive. */
    private fun pushOpened(extras: String?) {
        app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory("com.norrinix").setPackage(app.packageName)
            .putExtra("cn.jpush.android.EVENT", "NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extras))
        // Idling the main looper delivers the broadcast before the caller reads the started
        // activities.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The legacy broadcast of a tapped notification, and the new receiver's, each for [type]. */
    private fun opened(type: Int): List<Intent?> {
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.norrinix")
            .setPackage(app.packageName).putExtra("cn.jpush.android.EXTRA", extra(type)))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so the second read sees only what the
        // new receiver started.
        val legacy = shadowOf(app).nextStartedActivity
        // The newer path expects the same extra wrapped under an extras key.
        pushOpened("""{"extras":${extra(type)}}""")
        return listOf(legacy, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signedInEachTypeOpensItsScreen() {
        App.token = TOKEN
        val screens = mapOf(1 to AnswerActivity::class.java, 2 to AnswerActivity::class.java, 6 to ExamListActivity::class.java,
            8 to ExamListActivity::class.java, 9 to ExamListActivity::class.java, 11 to MyScoreActivity::class.java,
            13 to MyScoreActivity::class.java, 16 to MainActivityV2::class.java, 17 to MainActivityV2::class.java,
            18 to PointsMallActivity::class.java, 20 to MyGiftActivity::class.java, 21 to MyGiftActivity::class.java) +
            listOf(4, 5, 7, 10, 12, 14, 15, 19).associateWith { CertificateDetialActivity::class.java }
        // Every type is sent through both paths, and each path must start the same screen.
        for ((type, screen) in screens) for (next in opened(type)) {
            assertEquals("type $type", screen.name, next!!.component!!.className)
            // The screen is started from a receiver, not an activity, so NEW_TASK is needed, and
            // it is the only flag set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
            when (screen) {
                AnswerActivity::class.java -> assertEquals(5, next.getIntExtra("id", 0))
                ExamListActivity::class.java, CertificateDetialActivity::class.java -> assertEquals(1, next.getIntExtra("cert_id", 0))
                PointsMallActivity::class.java -> assertEquals(1, next.getIntExtra("index", 0))
                // Type 17 opens MainActivityV2 at index 1, and type 16 at index 0.
                MainActivityV2::class.java -> assertEquals(if (type == 17) 1 else 0, next.getIntExtra("index", 0))
            }
        }
        // Type 3 has no screen, so neither path starts anything.
        assertEquals(listOf(null, null), opened(3))
    }

    @Test
    fun signedOutTheSplashGetsThePushAndHandsItOnAfterSigningInWithoutTheCountdown() {
        for (next in opened(6)) {
            assertEquals(SplashActivity::class.java.name, next!!.component!!.className)
            // When signed out, the splash starts a new task and clears any existing one.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
            // wait is false, and the splash uses that to skip its countdown.
            assertEquals(false, next.getBooleanExtra("wait", true))
            val data = next.getBundleExtra("data")!!
            // The data bundle holds type from the extra plus the ints from info, flattened to one
            // level.
            assertEquals(listOf(6, 1, 1, 5), listOf("type", "cert_id", "is_mock", "id").map { data.getInt(it) })
        }
        assertEquals(listOf(null, null), opened(1))
        pushOpened(null)
        // With no extra at all, the new path still starts the splash, with an empty data bundle.
        assertEquals(true, shadowOf(app).nextStartedActivity.getBundleExtra("data")!!.isEmpty)

        prefs.edit().putString(Const.SP.LAST_APPLY_VERSION, "2").apply()
        App.saveToken(TOKEN)
        val data = Bundle().apply { putInt("type", 11) }
        val splash = open(SplashActivity::class.java, Intent().putExtra("wait", false).putExtra("data", data))
        // Opened with wait false, the splash hides its skip button.
        assertEquals(View.GONE, splash.findViewById<View>(R.id.tv_skip).visibility)
        val main = nextStarted(splash)
        assertEquals(MainActivityV2::class.java.name, main.component!!.className)
        // The bundle reaches MainActivityV2 unchanged.
        assertEquals(11, main.getBundleExtra("data")!!.getInt("type"))
    }

    @Test
    fun theRegistrationIdReachesTheAppAndTheLoginSendsIt() {
        App.token = TOKEN
        open(MainActivityV2::class.java, Intent().putExtra("class_id", 1))
        val id = JPushInterface.getRegistrationID(app)
        assertEquals(id, App.registration_id)
        assertEquals(true, id.isNotEmpty())

        App.saveToken("")
        val login = open(AccountLoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_account).setText("13800000000")
        login.findViewById<EditText>(R.id.et_password).setText("123456")
        login.findViewById<CheckBox>(R.id.cb_protocol).isChecked = true
        login.findViewById<View>(R.id.bt_login).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitUntil { server.requests("authorization/client/login").isNotEmpty() }
        // The login request's device field is the push registration ID.
        assertEquals(id, server.requests("authorization/client/login").last().params["device"])
    }

    @Test
    fun aTappedNotificationWithoutItsExtraOpensNothing() {
        App.token = TOKEN
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.norrinix").setPackage(app.packageName))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The legacy broadcast without its extra starts nothing, even when signed in.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
