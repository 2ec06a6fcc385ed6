package com.norrinix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import edu.melvora.swant.baselib.common.base.net.BaseNet
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.PlatformServer
import java.time.Duration

/** Starts the server stand-in for a test class and points the app at it; helpers to wait and look. */
abstract class AppTestBase {
    companion object {
        lateinit var server: PlatformServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = PlatformServer.start()
            System.setProperty(BaseNet.SERVER, server.url())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        const val TOKEN = "tk13800000000"
    }

    /** App keeps its preferences and token in statics: give each test this test's application. */
    @Before
    fun freshApp() {
        App.sp = null
        App.token = ""
    }

    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(CACHE, 0)

    /** Lets the main looper and the app's background threads run until [done] holds (10 s at most). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

    /** Waits for [from] to start an activity and returns that intent. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** Waits for a toast with [text]: a plain one, or T.showToast's one with an icon. */
    fun waitForToast(text: String) = waitUntil {
        ShadowToast.showedToast(text) || shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { t -> t.view?.let { texts(it).contains(text) } == true }
    }

    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
