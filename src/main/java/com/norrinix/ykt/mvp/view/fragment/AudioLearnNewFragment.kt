/*
 * Provides the audio-mode player controls for a course learning screen, with a sleep countdown,
 * and forwards every playback action to the host activity. Clicks and the seek bar call methods on
 * the hosting CourseLearningNewActivity, so the fragment must be attached to that activity type,
 * because the casts are followed by !!. A timer choice from a dialog sets flag, and
 * restartCountDownTimer then starts a java.util.Timer that ticks once a second on a background
 * thread. Each tick posts a message to handler, which updates tv_timer on the main thread. Message
 * 0 refreshes the countdown text and message 1 resets the label to "定时".
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.pawegio.kandroid.runOnUiThread
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.norrinix.R
import com.norrinix.ykt.DialogHelper
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.learn.ShareActivity
import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import java.util.Timer
import java.util.TimerTask

class AudioLearnNewFragment : BaseFragment(), View.OnClickListener {
    var v: View? = null
    var playerController: View.OnClickListener? = null
    private var countDownTimer: Timer? = null
    private var countDownTask: TimerTask? = null
    // Minutes for each timer option; 1 = close after the current audio, -1 = cancel the countdown
    private var time_tag = arrayOf(15, 30, 60, 1, -1)
    /**
     * The time_tag value last chosen: minutes, 1 for close-after-current, or -1 for cancel.
     */
    var flag = 0
    /**
     * Seconds left in a minute countdown, set to 60 * flag; for example, 15 gives 900.
     */
    private var remain_time = 0
    var closeWhenFinish = false
    /**
     * The no-argument Handler binds to the thread that creates the fragment, so the text updates
     * below run there rather than on the timer thread.
     */
    var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                val tv_timer = v?.findViewById<TextView>(R.id.tv_timer)
                // In close-after-current mode the label shows duration minus position in
                // milliseconds, divided down to seconds; for example, arg1 300000 and arg2 120000
                // give 180. With no position yet it shows "定时". Otherwise it shows remain_time.
                tv_timer?.text = if (closeWhenFinish) (if (flag == 1) {
                    if (msg.arg2 > 0) {
                        SUtil.secToTime((msg.arg1 - msg.arg2) / 1000, false)
                    } else "定时"
                } else "定时") else SUtil.secToTime(remain_time, false)
            } else if (msg.what == 1) {
                v?.let {
                    val tv_timer = it.findViewById<TextView>(R.id.tv_timer)
                    tv_timer?.post {
                        val tv_timer1 = v?.findViewById<TextView>(R.id.tv_timer)
                        tv_timer1?.text = "定时"
                    }
                }
            }
        }
    }
    var umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {}
        override fun onResult(share_media: SHARE_MEDIA) {}
        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {}
        override fun onCancel(share_media: SHARE_MEDIA) {}
    }

    /**
     * Registers this fragment for the eight control views. The seek bar acts only when a drag
     * ends, passing its progress and max to the activity's seekTo.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.course_learn_audio2, container, false)
        v?.findViewById<TextView>(R.id.tv_play_list)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_timer)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_download)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_share)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_last_15s)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_next_15s)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_last)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_next)?.setOnClickListener(this)
        v?.findViewById<SeekBar>(R.id.seekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                (activity as CourseLearningNewActivity?)!!.seekTo(seekBar.progress.toLong(), seekBar.max.toLong())
            }
        })
        return v
    }

    /**
     * Looks the view up on every access and is null before onCreateView.
     */
    val seekBar: SeekBar?
        get() = v?.findViewById(R.id.seekbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Offsets fl_animate by the status bar height on API 19 and up, and by zero below that.
        setMarginTop(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) UiUtil.getStatusBarHeight(requireContext()) else 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_share -> {
                if (CourseLearningNewActivity.mCourseId > 0) {
                    startActivity(Intent(activity, ShareActivity::class.java)
                            .putExtra("cert_id", CourseLearningNewActivity.cert_id)
                            .putExtra("course_id", CourseLearningNewActivity.mCourseId)
                    )
                }
            }
            R.id.tv_download -> {
                (activity as CourseLearningNewActivity?)!!.showCacheDialog(true, true, false)
            }
            R.id.tv_play_list -> {
                (activity as CourseLearningNewActivity?)!!.showCacheDialog(true, false, false)
            }
            // The skip controls are forwarded only while the activity's static isAudio flag is
            // set.
            R.id.iv_next_15s -> if (CourseLearningNewActivity.isAudio) (activity as CourseLearningNewActivity?)!!.next15s()
            R.id.iv_last_15s -> if (CourseLearningNewActivity.isAudio) (activity as CourseLearningNewActivity?)!!.last15s()
            R.id.iv_last -> if (CourseLearningNewActivity.isAudio) (activity as CourseLearningNewActivity?)!!.last()
            R.id.iv_next -> if (CourseLearningNewActivity.isAudio) (activity as CourseLearningNewActivity?)!!.autoNext()
            R.id.tv_timer -> {
                if (CourseLearningNewActivity.isAudio) {
                    // The dialog index goes straight into time_tag, so these labels must keep its
                    // order. The cancel option (index 4, tag -1) is listed only while a timer
                    // exists.
                    val selections = if (countDownTimer != null) {
                        arrayOf("15分钟", "30分钟", "60分钟", "播放完当前音频后关闭", "关闭倒计时")
                    } else {
                        arrayOf("15分钟", "30分钟", "60分钟", "播放完当前音频后关闭")
                    }
                    DialogHelper.showSelectionDialog(requireContext(), "选择操作", selections, "取消", { _, which ->
                        flag = time_tag[which]
                        restartCountDownTimer()
                    }, null)
                } else {
                    showToast("音频环境播放可以设置倒计时哦")
                }
            }
        }
    }

    /**
     * Stopping first queues message 1, and removeMessages then drops it along with pending ticks.
     * Nulling handler keeps any late task run from posting.
     */
    override fun onDestroy() {
        if (countDownTimer != null) stopCountDownTimer()
        handler?.removeMessages(0)
        handler?.removeMessages(1)
        handler = null
        super.onDestroy()
    }

    /**
     * Nulling the fields is what makes the timer dialog hide its cancel option; message 1 resets
     * the label.
     */
    fun stopCountDownTimer() {
        countDownTask?.cancel()
        countDownTimer?.cancel()
        countDownTask = null
        countDownTimer = null
        handler?.sendEmptyMessage(1)
    }

    /**
     * With -1 it only stops. With 1 it leaves remain_time alone and tracks the player instead. Any
     * other value becomes seconds, so 30 gives 1800.
     */
    private fun restartCountDownTimer() {
        closeWhenFinish = false
        if (flag == -1) stopCountDownTimer() else {
            if (flag == 1) closeWhenFinish = true else {
                closeWhenFinish = false
                remain_time = 60 * flag
            }
            // Stops any running timer so that only one task ticks at a time.
            if (countDownTimer != null) stopCountDownTimer()
            countDownTimer = Timer()
            countDownTask = object : TimerTask() {
                override fun run() {
                    // Decremented in every mode, though the display ignores it in
                    // close-after-current mode.
                    --remain_time
                    val msg = Message()
                    msg.what = 0
                    // In this mode each tick only reports duration and position, and the task
                    // itself never pauses or stops.
                    if (closeWhenFinish) {
                        val mPlayer = (activity as CourseLearningNewActivity?)!!.video_player
                        msg.arg1 = mPlayer!!.duration.toInt()
                        msg.arg2 = mPlayer.currentPositionWhenPlaying.toInt()
                    } else if (remain_time == 0) {
                        cancel()
                        val task = this
                        runOnUiThread {
                            val videoPlayer = (activity as CourseLearningNewActivity?)!!.video_player
                            videoPlayer?.onVideoPause()
                            // The identity check stops the timer only if this task is still
                            // current, so a countdown the user restarted meanwhile survives.
                            if (countDownTask === task) stopCountDownTimer()
                        }
                    }
                    // Sent even on the final tick, so the label shows zero before message 1 from
                    // stopCountDownTimer resets it.
                    handler?.sendMessage(msg)
                }
            }
            countDownTimer?.schedule(countDownTask, 1000, 1000)
        }
    }

    /**
     * Assumes fl_animate's params are FrameLayout.LayoutParams; the cast throws if they are not or
     * if the view is missing. requestLayout makes the new margin take effect.
     */
    private fun setMarginTop(top: Int) {
        val rl = v?.findViewById<FrameLayout>(R.id.fl_animate)
        val params = rl?.layoutParams
        (params as FrameLayout.LayoutParams).setMargins(0, top, 0, 0)
        v?.apply {
            findViewById<FrameLayout>(R.id.fl_animate)?.requestLayout()
        }
    }

    /**
     * Posting runs the reset on the UI thread, so callers on other threads may use it. It resets
     * the seek bar to 0 of 100 and clears the labels, but leaves any running countdown untouched.
     */
    fun resetUI() {
        if (v != null) {
            v?.post {
                v?.findViewById<SeekBar>(R.id.seekbar)?.progress = 0
                v?.findViewById<SeekBar>(R.id.seekbar)?.max = 100
                v?.findViewById<TextView>(R.id.tv_timer)?.text = "定时"
                v?.findViewById<TextView>(R.id.tv_progress)?.text = "00:00"
                v?.findViewById<TextView>(R.id.tv_max)?.text = "00:00"
            }
        }
    }
}
