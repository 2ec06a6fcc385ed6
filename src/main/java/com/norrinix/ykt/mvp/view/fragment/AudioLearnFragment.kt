/*
 * Drives the audio-playback screen inside a CourseLearningActivity, to which the fragment casts
 * its activity for every playback action. Button taps and seek-bar releases are forwarded to the
 * activity and its player, while the fragment itself only animates a record needle and the
 * play-state icon. It also runs a sleep countdown. The timer dialog stores a value from time_tag
 * in flag, and restartCountDownTimer then schedules a one-second TimerTask on a background Timer.
 * That task updates remain_time and sends messages to handler, which rewrites the tv_timer label
 * on the main thread; stopCountDownTimer sends a reset message, and onDestroy stops the countdown
 * and drops the handler.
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
import com.norrinix.videoplayer.CustomVedioNewView
import com.norrinix.ykt.DialogHelper
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.mvp.view.learn.ShareActivity

import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil

import java.util.Timer
import java.util.TimerTask

/**
 * All plain buttons registered in onCreateView share this one listener, and onClick tells them
 * apart by view id.
 */
class AudioLearnFragment:BaseFragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate = inflater.inflate(R.layout.course_learn_audio, container, false)
        // Every other method finds its views through v, so before this assignment all of their
        // safe calls quietly do nothing.
        v = inflate
        v?.findViewById<TextView>(R.id.tv_play_list)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_timer)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_download)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_share)?.setOnClickListener(this)

        v?.findViewById<ImageView>(R.id.iv_last_15s)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_next_15s)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_last)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_next)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.tv_speed)?.setOnClickListener(this)
        v?.findViewById<SeekBar>(R.id.seekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Seeking happens only when the thumb is released. The bar's progress and max are both
            // passed, so the activity does the conversion to a playback position.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val act= (activity as CourseLearningActivity)
                act.seekTo(seekBar.progress.toLong(),seekBar.max.toLong())

            }
        })
        return v
    }

    /**
     * Looks the bar up on each access and yields null until onCreateView has run.
     */
    val seekBar: SeekBar? get() {
        return v?.findViewById(R.id.seekbar)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top margin of fl_animate is the status-bar height on API 19 and above, and 0
        // otherwise.
        var height = 0
        if (Build.VERSION.SDK_INT >= 19) {
            height = UiUtil.getStatusBarHeight(requireContext())
        }
        setMarginTop(height)
        // Deferred by 300 ms so the needle has likely been laid out when switchStateAnimate reads
        // its width to set the pivot.
        v?.findViewById<ImageView>(R.id.iv_needle)?.postDelayed(
            { switchStateAnimate(false) }, 300)

        // Each tap cycles the player's speed and shows the label found by indexing speedStr with
        // selectSpeed. Nothing happens while the activity has no player.
        v?.findViewById<TextView>(R.id.tv_speed)?.setOnClickListener {
           val act =  (activity as CourseLearningActivity);
            val player = act.player
            if(player!=null){
                player.switchSpeed()
                updateSpeed("播放速度："+ CustomVedioNewView.speedStr[player.selectSpeed])
            }
        }
    }
    /**
     * The pivot is the top centre of the needle. Playing turns it to 0°, stopped turns it to -30°,
     * each over 100 ms, and the state icon is swapped to match. The width!! throws if the needle
     * view is missing.
     */
    fun switchStateAnimate(isplaying:Boolean){
        v?.findViewById<ImageView>(R.id.iv_needle)?.pivotX =
            v?.findViewById<ImageView>(R.id.iv_needle)?.width!! / 2f
        v?.findViewById<ImageView>(R.id.iv_needle)?.pivotY = 0f
        if(isplaying) {
            v?.findViewById<ImageView>(R.id.iv_needle)?.animate()
                ?.rotation(0f)
                ?.setDuration(100)
                ?.start()
            v?.findViewById<ImageView>(R.id.iv_audio_state)?.setImageResource(R.drawable.audio_is_playing)
        }else{
            v?.findViewById<ImageView>(R.id.iv_needle)?.animate()
                ?.rotation(-30f)
                ?.setDuration(100)
                ?.start()
            v?.findViewById<ImageView>(R.id.iv_audio_state)?.setImageResource(R.drawable.audio_stoped)
        }
        // playerController is reattached on every call, so a controller assigned later takes
        // effect on the next state change.
        v?.findViewById<ImageView>(R.id.iv_audio_state)?.setOnClickListener(playerController)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_last ->{
                // Track and 15-second skip buttons do nothing unless the activity is in audio
                // mode.
                if(!CourseLearningActivity.isAudio()){
                    return
                }
                val act= (activity as CourseLearningActivity)
                act.last()
            }
            R.id.iv_next ->{
                if(!CourseLearningActivity.isAudio()){
                    return
                }
                val act= (activity as CourseLearningActivity)
                act.autoNext()
            }
            R.id.tv_play_list ->{
                val act= (activity as CourseLearningActivity)
                // The play-list and download buttons open the same dialog and differ only in the
                // second flag.
                act.showCacheDialog(true, false, false)
            }

            R.id.tv_share ->{
                // Sharing is offered only once a positive course_id is set.
                if(CourseLearningActivity.course_id>0){
                    startActivity(
                        Intent(activity, ShareActivity::class.java)
                            .putExtra("cert_id",CourseLearningActivity.cert_id)
                            .putExtra("course_id",CourseLearningActivity.course_id)
                    )
                }
            }
            R.id.tv_download ->{
                val act= (activity as CourseLearningActivity)
                act.showCacheDialog(true, true, false)
            }
            R.id.iv_last_15s ->{
                if(!CourseLearningActivity.isAudio()){
                    return
                }
                val act= (activity as CourseLearningActivity)
                act.last15s()
            }
            R.id.iv_next_15s ->{
                if(!CourseLearningActivity.isAudio()){
                    return
                }
                val act= (activity as CourseLearningActivity)
                act.next15s()
            }
            R.id.tv_timer ->{
                if(!CourseLearningActivity.isAudio()){
                    showToast("音频环境播放可以设置倒计时哦")
                    return
                }
                // The tapped index selects the entry of time_tag: index 1 gives 30 minutes and
                // index 3 gives 1, meaning close after the current audio. The fifth entry, -1, is
                // listed only while a countdown runs.
                var stringArr = arrayOf("15分钟","30分钟","60分钟","播放完当前音频后关闭")
                if(countDownTimer!=null){
                    stringArr = arrayOf("15分钟","30分钟","60分钟","播放完当前音频后关闭","关闭倒计时")
                }
                DialogHelper.showSelectionDialog(requireContext(),"选择操作",stringArr,"取消",{dialog, which ->
                    flag = time_tag[which]
                    restartCountDownTimer()
                },null)
            }
        }
    }
    /**
     * Assigned from outside the fragment and attached to iv_audio_state in switchStateAnimate.
     */
    var playerController : View.OnClickListener?=null
    var v :View?=null


    var umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {}
        override fun onResult(share_media: SHARE_MEDIA) {}

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {}

        override fun onCancel(share_media: SHARE_MEDIA) {}
    }


    override fun onDestroy() {
        if (countDownTimer !=null)
        {
            stopCountDownTimer()
        }
        // Nulling handler makes any tick still in flight send nothing.
        handler?.removeMessages(0)
        handler?.removeMessages(1)
        handler = null
        super.onDestroy()
    }
    // Timer options in minutes; 1 closes after the current audio, -1 cancels the countdown
    private var time_tag = arrayOf(15,30,60,1,-1)
    private var countDownTimer: Timer? = null
    private var countDownTask: TimerTask? = null
    /**
     * Holds the chosen time_tag value. The handler also reads it to decide what the label shows.
     */
    var flag=0
    var closeWhenFinish:Boolean = false
    /**
     * For -1 the countdown only stops. For 1 each tick reports playback position instead of
     * counting down. Any other value sets remain_time to 60 × minutes, so 30 gives 1800 ticks. A
     * running timer is always stopped first, so at most one task is active, and the first tick
     * comes after one second.
     */
    private fun restartCountDownTimer() {
        closeWhenFinish = false
        if(flag==-1){
            stopCountDownTimer()
        }else {
            if (flag == 1){
                closeWhenFinish = true
            }else {
                closeWhenFinish = false
                remain_time = 60 * flag
            }
            if (countDownTimer != null) {
                stopCountDownTimer()
            }
            countDownTimer = Timer()
            countDownTask = object : TimerTask() {
                // Runs on the Timer's background thread, so UI work goes through handler or
                // runOnUiThread. remain_time drops on every tick, including in close-after-current
                // mode, where nothing reads it.
                override fun run() {
                    remain_time--
                    val msg = Message()
                    val what = 0
                    msg.what = what
                    // Sends duration and position in milliseconds. For example, 300000 and 120000
                    // are shown as 180 remaining seconds. player!! throws if the activity has no
                    // player.
                    if(closeWhenFinish){
                        val act = (activity as CourseLearningActivity)
                        val player = act.player
                        msg.arg1= player!!.duration.toInt()
                        msg.arg2= player.currentPositionWhenPlaying.toInt()
                    }else{
                        // At zero the task cancels itself and pauses playback on the UI thread.
                        // The identity check stops the timer only if no newer task has replaced
                        // this one in the meantime.
                        if (remain_time == 0) {
                            cancel()
                            val task = this
                            runOnUiThread {
                                val act = (activity as CourseLearningActivity)
                                act.player?.onVideoPause()
                                switchStateAnimate(false)
                                if (countDownTask === task) {
                                    stopCountDownTimer()
                                }
                            }
                        }
                    }
                    // Sent on every tick, including the last one.
                    handler?.sendMessage(msg)

                }
            }
            if(countDownTimer!=null){
                countDownTimer!!.schedule(countDownTask!!, (1000).toLong(), (1000).toLong())
            }
        }
    }
    /**
     * Cancels and clears both the task and the timer, then asks the handler to restore the default
     * label. restartCountDownTimer also calls this, so the label resets briefly until the next
     * tick.
     */
    fun stopCountDownTimer(){
        countDownTask?.cancel()
        countDownTimer?.cancel()
        countDownTask = null
        countDownTimer = null
        handler?.sendEmptyMessage(1)
    }
    private var remain_time = 0
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment.
     * what 0 means a tick and what 1 means a reset.
     */
    var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                v?.findViewById<TextView>(R.id.tv_timer)?.text =
                    if(closeWhenFinish)  if (flag == 1 && msg.arg2 > 0) {
                        val remain_secs = (msg.arg1 - msg.arg2) / 1000
                        SUtil.secToTime(remain_secs, false)
                    }else {
                        "定时"
                    }else {
                        // In minutes mode the seconds left are formatted by SUtil.secToTime.
                        SUtil.secToTime(remain_time, false)
                    }
            } else if (msg.what == 1) {
                if (v != null) {
                    val timeBtn = v?.findViewById<TextView>(R.id.tv_timer)
                    if (timeBtn != null) {
                        // The reset is posted to the view's own queue rather than applied
                        // directly.
                        timeBtn.post {
                            val timeBtn = v?.findViewById<TextView>(R.id.tv_timer)
                            timeBtn?.text = "定时"
                        }
                    }
                }
            }
        }
    }

    private fun setMarginTop(top: Int) {
        val frameLayout = v?.findViewById<FrameLayout>(R.id.fl_animate)

        // Requires fl_animate's parent to supply FrameLayout.LayoutParams, because the cast is
        // unchecked.
        val params = frameLayout?.layoutParams as FrameLayout.LayoutParams

        params?.setMargins(0, top, 0, 0)
        v?.findViewById<FrameLayout>(R.id.fl_animate)?.requestLayout()

    }

    /**
     * Posting to the view lets callers use this from any thread. It sets the bar to 0 of 100 and
     * the timer, progress and length labels to their defaults.
     */
    fun resetUI(){
        v?.post {
            v?.findViewById<SeekBar>(R.id.seekbar)?.progress=0
            v?.findViewById<SeekBar>(R.id.seekbar)?.max=100
            v?.findViewById<TextView>(R.id.tv_timer)?.setText("定时")
            v?.findViewById<TextView>(R.id.tv_progress)?.text = "00:00"
            v?.findViewById<TextView>(R.id.tv_max)?.text = "00:00"
        }

    }
    /**
     * Only sets the label; it does not change the player's speed.
     */
    fun updateSpeed(newStr:String){
        v?.findViewById<TextView>(R.id.tv_speed)?.text = newStr
    }
}
