package com.norrinix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.net.Net
import edu.melvora.swant.baselib.common.base.net.BaseNet
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import rx.Scheduler
import rx.Subscription
import rx.functions.Action0
import rx.plugins.RxJavaHooks
import stubserver.PlatformServer
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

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

        /** The actions given to Schedulers.io() that have not yet run to their end, each with its worker and whether it started. */
        private val onIo = ConcurrentHashMap.newKeySet<Pair<Scheduler.Worker, BooleanArray>>()

        /** Schedulers.io() as the app gets it in a test: it keeps each action that it is given until the action has run. */
        private fun tracked(io: Scheduler) = object : Scheduler() {
            override fun createWorker() = io.createWorker().let { w ->
                object : Worker() {
                    override fun schedule(action: Action0): Subscription {
                        val entry = w to BooleanArray(1)
                        onIo.add(entry)
                        return w.schedule { entry.second[0] = true; try { action.call() } finally { onIo.remove(entry) } }
                    }
                    override fun schedule(action: Action0, delay: Long, unit: TimeUnit) = w.schedule(action, delay, unit)
                    override fun unsubscribe() = w.unsubscribe()
                    override fun isUnsubscribed() = w.isUnsubscribed
                }
            }
        }
    }

    private val controllers = ArrayList<ActivityController<*>>()

    /** App keeps its preferences and token in statics: give each test this test's application. */
    @Before
    fun freshApp() {
        App.sp = null
        App.token = ""
        RxJavaHooks.setOnIOScheduler { tracked(it) }
    }

    /** At a test's end the answers that the app asked for come back, then the screens that the test opened close
     *  with the dialogs and popups that they left open, as Android closes them, so that nothing of this test runs
     *  into the next one. */
    @After
    fun closeScreens() {
        settle()
        controllers.reversed().forEach { it.close() }
        WindowManagerGlobal.getInstance().let { windows -> windows.viewRootNames.forEach { windows.getRootView(it)?.let { view -> windows.removeView(view, true) } } }
        settle()
    }

    /** Lets the main looper run until no request of the app is left on the io threads or in OkHttp (10 s at most). */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        fun busy() = Net.instance.okHttpClient.dispatcher.let { it.runningCallsCount() + it.queuedCallsCount() } > 0 ||
            onIo.apply { removeIf { (worker, started) -> !started[0] && worker.isUnsubscribed } }.isNotEmpty()
        do {
            looper.idle()
            Thread.sleep(10)
        } while ((busy() || !looper.isIdle) && System.currentTimeMillis() < end)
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

    /** Sets up a screen, which is closed when the test ends. */
    fun <T : Activity> screenController(type: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().also { controllers.add(it) }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T = screenController(type, intent).get()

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
