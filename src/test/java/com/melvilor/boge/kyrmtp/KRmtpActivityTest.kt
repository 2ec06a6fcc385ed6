/*
 * Robolectric tests of the live room as the React Native side drives it. LivePublisherNativeModule
 * opens KRmtpActivity from the application context. The room loads its info, courseware and online
 * count from the test server and reports close-live when destroyed. LiveViewManager creates
 * players that the same module later plays, stops and sizes. The tests rely on App.token, which is
 * set here before each room opens, and on the server's request log inherited from AppTestBase.
 */
package com.melvilor.boge.kyrmtp

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.norrinix.AppTestBase
import com.norrinix.R
import com.norrinix.model.LivePublisherNativeModule
import com.norrinix.model.LiveViewManager
import com.norrinix.ykt.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class KRmtpActivityTest : AppTestBase() {

    @Test
    fun theModuleOpensTheLiveRoomWhichLoadsFromTheServerChatsAndClosesTheLive() {
        // The room's requests carry this ticket; the base class resets the token to "" before each
        // test.
        App.token = TOKEN
        val app = RuntimeEnvironment.getApplication()
        val module = LivePublisherNativeModule(ReactApplicationContext(app)) // NativeModules.LiveNativeModule
        assertEquals("LiveNativeModule", module.name)
        module.LivePublisher("1001", TOKEN)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(listOf("1001", TOKEN), listOf(started.getStringExtra("USERID"), started.getStringExtra("TICKET")))
        // The activity is started outside an Activity, so NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)

        // Setting up the room through the base class registers it, so the base closes it once the
        // test ends.
        val controller = screenController(KRmtpActivity::class.java, started)
        val room = controller.get()
        // Both the online count and the courseware pager must show before the room counts as
        // loaded, because they come from separate requests.
        waitUntil { room.findViewById<TextView>(R.id.tv_online).text == "36人在线" && room.findViewById<TextView>(R.id.text_page0_impage).text == "1/2" }
        assertEquals(listOf("会计基础直播课", "李老师"), listOf(R.id.tv_title, R.id.tv_anchor).map { room.findViewById<TextView>(it).text })
        assertEquals(TOKEN, server.requests("mv1/live/live-info").last().params["user_ticket"])
        waitUntil { server.requests("mv1/live/online-num").isNotEmpty() }
        val chat = room.findViewById<ListView>(R.id.lv_chat)
        assertEquals(1, chat.adapter.count) // the room's introduction

        room.findViewById<View>(R.id.tv_send).performClick()
        // The send button opens a half-screen input dialog, which is the newest dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_half_send).setText("老师好")
        dialog.findViewById<View>(R.id.btn_half_send).performClick()
        // The chat list grows from 1 to 2 with the message just sent.
        assertEquals(2, chat.adapter.count)
        val player = room.findViewById<PlayerView>(R.id.player_view)
        // Messages appear as on-screen text inside the player, read through the visible text views
        // that texts collects.
        assertEquals(listOf("老师好"), texts(player))
        module.addDanmaku("欢迎") // the JS side's calls reach the newest player
        assertEquals(listOf("老师好", "欢迎"), texts(player))
        module.stopPlay()
        assertEquals(false, player.playing)

        // Destroying the room sends close-live for room 1001.
        controller.pause().stop().destroy()
        waitUntil { server.requests("mv1/user/live/close-live").isNotEmpty() }
        assertEquals("1001", server.requests("mv1/user/live/close-live").last().params["live_id"])
    }

    @Test
    fun theViewManagerMakesAPlayerWhoseUrlPlaysAndWhichTheModuleSizes() {
        val manager = LiveViewManager() // <RCTLive url=... />
        assertEquals("RCTLive", manager.name)
        val view = manager.createViewInstance(ThemedReactContext(RuntimeEnvironment.getApplication()))
        // Setting the url alone starts playback.
        manager.setUrl(view, "rtmp://127.0.0.1/live/1001")
        assertEquals(true, view.playing)
        view.layoutParams = ViewGroup.LayoutParams(320, 180)
        val module = LivePublisherNativeModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        // The module has no handle on this view, yet full screen widens it to MATCH_PARENT and
        // zoomScreen restores 320x180.
        module.fullScreen(true)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.layoutParams.width)
        module.zoomScreen()
        assertEquals(listOf(320, 180), listOf(view.layoutParams.width, view.layoutParams.height))
    }

    @Test
    fun aRoomTheServerDoesNotKnowIsToldAndHasNoCourseware() {
        App.token = TOKEN
        // The server does not know room 9.
        val room = open(KRmtpActivity::class.java, Intent().putExtra("USERID", "9").putExtra("TICKET", TOKEN))
        waitForToast("直播不存在")
        // The courseware panel is hidden for a room the server does not know.
        waitUntil { room.findViewById<View>(R.id.kejian).visibility == View.GONE }
    }
}
