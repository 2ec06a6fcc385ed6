/*
 * Restarts the course player at the position the user drags to; progress set from code is ignored.
 */
package com.norrinix.ykt.mvp.view.course

import android.widget.SeekBar

class AudioSeekBarListener(val activity: CourseLearningNewActivity): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Seconds to milliseconds: progress 75 seeks to 75000.
            activity.video_player?.setSeekOnStart((progress.toLong() * 1000))
            activity.video_player?.startPlayLogic()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
