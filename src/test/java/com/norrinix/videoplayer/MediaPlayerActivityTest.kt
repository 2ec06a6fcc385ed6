/*
 * Drives MediaPlayerActivity through the intent extras its callers pass. The url extra is played
 * at once, hor decides whether the fullscreen button shows, and cover may be empty. The first test
 * also plays to the end, taps the replay icon on the thumb layout and checks that playback
 * restarts from zero, then closes the screen through the back icon.
 */
package com.norrinix.videoplayer

import android.content.Intent
import android.view.View
import com.norrinix.R
import com.norrinix.ykt.mvp.view.course.PlayerTestBase
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaPlayerActivityTest : PlayerTestBase() {

    @Test
    fun theGivenMediaPlaysOffersAReplayAtTheEndAndBackCloses() {
        // As ApplyDetailActivity opens an application's video
        val url = server.url() + "/files/upload/evidence.mp4"
        val m = open(MediaPlayerActivity::class.java, Intent().putExtra("hor", true).putExtra("url", url).putExtra("cover", ""))
        val player = m.video_player!!
        assertEquals(url, player.url())
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, player.currentState)
        assertEquals(View.VISIBLE, player.fullscreenButton.visibility)

        // Positions playback at 30 000 ms of a 30 000 ms media, which is the end, where the replay
        // icon is tapped.
        player.playTo(30_000, 30_000)
        player.thumbImageViewLayout.findViewById<View>(R.id.iv_review).performClick()
        assertEquals(0L, player.currentPositionWhenPlaying)
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, player.currentState)

        m.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(m.isFinishing)
    }

    @Test
    fun anUprightVideoPlaysWithoutFullscreen() {
        // As ApplyForPointsActivity opens a picked file
        val m = open(MediaPlayerActivity::class.java, Intent().putExtra("hor", false).putExtra("url", "/sdcard/DCIM/evidence.mp4"))
        assertEquals("/sdcard/DCIM/evidence.mp4", m.video_player!!.url())
        // With hor false the fullscreen button is INVISIBLE rather than GONE, so it still takes
        // its layout space.
        assertEquals(View.INVISIBLE, m.video_player!!.fullscreenButton.visibility)
    }
}
