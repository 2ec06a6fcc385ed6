/*
 * Periodic timer task that counts ticks while the player plays. For audio, each tick saves the
 * position on the playing item and sends handler message 1 with position and duration in seconds.
 * Every 15th tick sends message 0.
 */
package com.norrinix.ykt.mvp.view.course

import android.os.Message
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import java.util.TimerTask

class UpdateTimerTask constructor(private val activity: CourseLearningNewActivity) : TimerTask() {
    override fun run() {
        // Runs on the Timer thread; the tick counter only advances while the video plays.
        if (activity.video_player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING) {
            activity.times++
            if (CourseLearningNewActivity.isAudio) {
                val msg = Message()
                msg.what = 1
                // The message is filled on the UI thread, where the player is read.
                activity.runOnUiThread {
                    msg.arg1 = (activity.video_player?.currentPositionWhenPlaying!! / 1000).toInt()
                    msg.arg2 = (activity.video_player?.duration!! / 1000).toInt()
                    CourseLearningNewActivity.playing?.last_learn_second = msg.arg1
                    activity.handler?.sendMessage(msg)
                }
            }
            // E.g. a times value of 15 or 30 sends message 0, but 16 does not.
            if (activity.times % 15 == 0) {
                activity.handler?.sendEmptyMessage(0)
            }
        }

    }
}
