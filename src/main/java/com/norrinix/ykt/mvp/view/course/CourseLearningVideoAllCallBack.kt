/*
 * Reacts to player lifecycle events for the course-learning screen, driving its host activity's
 * state, which it reads and writes directly through the activity's fields and its static playing
 * state. Preparation sets the keep-screen-on flag for video (clearing it in audio mode), the back
 * button, the favourite mark and the autoplay choice; stop, resume and seek keep the audio
 * animation and lesson progress in step. On natural completion the lesson is marked 100 and either
 * reported to the server or followed by the next lesson. Entering and leaving fullscreen swap the
 * activity's player reference to the player view passed with the event, so later calls reach the
 * view on screen.
 */
package com.norrinix.ykt.mvp.view.course

import android.view.View
import android.view.WindowManager

import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.norrinix.videoplayer.CustomVedioNewView
import com.norrinix.videoplayer.VideoStateCallback
import com.norrinix.ykt.net.Net

import edu.melvora.swant.util.LogUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CourseLearningVideoAllCallBack(private val activity: CourseLearningNewActivity) :
    VideoStateCallback() {

    override fun onStartPrepared(url: String?, vararg objects: Any?) {
        LogUtils.e("isAudioTAG======1")
    }

    /**
     * Runs once the source is ready, after onStartPrepared; rotation is enabled only if the
     * current player follows system rotation.
     */
    override fun onPrepared(url: String?, vararg objects: Any?) {
        LogUtils.e("method==========onPrepared")
        super.onPrepared(url, *objects)
        activity.orientationUtils?.setEnable(activity.video_player?.isRotateWithSystem!!)
        val window = activity.window
        // Audio playback may run with the screen off, so the keep-on flag is held only for video.
        if (CourseLearningNewActivity.isAudio) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        activity.setBackable(true)
        if (CourseLearningNewActivity.isAudio) {
            activity.switchStateAnimate(true)
        }
        activity.video_player?.isFavourite = (
            CourseLearningNewActivity.playing?.is_favorite == 1
        )
        // When autoplay is disallowed the player is paused straight after preparation, leaving the
        // first frame shown until the user resumes.
        if (!activity.allowAutoPlay) {
            activity.video_player?.onVideoPause()
        }
    }

    override fun onClickStop(url: String?, vararg objects: Any?) {
        super.onClickStop(url, *objects)
        LogUtils.e("method==========onClickStop")
        if (CourseLearningNewActivity.isAudio) {
            activity.switchStateAnimate(false)
        }
    }

    override fun onClickResume(url: String?, vararg objects: Any?) {
        super.onClickResume(url, *objects)
        LogUtils.e("method==========onClickResume")
        if (CourseLearningNewActivity.isAudio) {
            activity.switchStateAnimate(true)
        }
    }

    /**
     * Sends the new position to the lesson list as a whole-number percentage: progress_2 of 30
     * with a duration of 120 gives "25".
     */
    override fun onClickSeekbar(url: String?, vararg objects: Any?) {
        super.onClickSeekbar(url, *objects)
        LogUtils.e("TAG================2")
        // Integer arithmetic, so the percentage is rounded down and the multiply happens before
        // the divide to keep precision.
        val videoDuration = CourseLearningNewActivity.playing?.video_duration!!.toInt()
        val progress2 = activity.progress_2
        LogUtils.e("method==========onClickSeekbar==" + progress2)
        activity.learnAdapter.selectItem(activity.index, (progress2 * 100 / videoDuration).toString())
    }

    /**
     * Marks the current lesson complete before deciding what follows.
     */
    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        LogUtils.e("method==========onAutoComplete")
        LogUtils.e("TAG================3+++" + CourseLearningNewActivity.lecture_id)
        activity.learnAdapter.selectItem(activity.index, "100")
        // When is_audition is 0, the end of play is reported on an IO thread and
        // AutoCompleteSubscriber handles the reply on the main thread; any other value moves on at
        // once through autoNext.
        if (CourseLearningNewActivity.is_audition == 0) {
            Net.getInstance().apiService.playEnd(
                CourseLearningNewActivity.lecture_id.toString()
            )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AutoCompleteSubscriber(activity))
        } else {
            activity.autoNext()
        }
        super.onAutoComplete(url, *objects)
    }

    override fun onComplete(url: String?, vararg objects: Any?) {
        LogUtils.e("method==========onComplete")
        LogUtils.e("isAudioTAG======2")
    }

    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
        super.onEnterFullscreen(url, *objects)
        LogUtils.e("method==========onEnterFullscreen")
        // objects[1] carries the fullscreen player instance; the activity's reference is replaced
        // so all following calls configure that view rather than the embedded one.
        activity.video_player = objects[1] as CustomVedioNewView
        activity.video_player?.initToolbarIcon(activity.shareable)
        activity.video_player?.mSourcePosition = activity.default_hd
        activity.video_player?.initResType()
        // Show type 0 is passed to GSYVideoType for the fullscreen view, and the fullscreen button
        // is hidden because the view is already fullscreen.
        GSYVideoType.setShowType(0)
        activity.video_player?.setNeedLockFull(true)
        activity.video_player?.playingList?.setOnClickListener {
            activity.video_player?.showPlayList(activity.result)
        }
        activity.video_player?.addCompleteViewCallback(activity.completeCallback)
        activity.video_player?.fullscreenButton?.visibility = View.GONE
        // The fullscreen view is a separate player, so this callback is registered on it again or
        // its events would not reach this class.
        activity.video_player?.setVideoAllCallBack(this)
    }

    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
        LogUtils.e("method==========onQuitFullscreen")
        // objects[1] is the embedded player again; the reference is restored and its fullscreen
        // flags cleared before the superclass handles the exit, then the orientation returns to
        // portrait.
        activity.video_player = objects[1] as CustomVedioNewView
        activity.video_player?.mSourcePosition = activity.default_hd
        activity.video_player?.setNeedLockFull(false)
        activity.video_player?.setIfCurrentIsFullscreen(false)
        super.onQuitFullscreen(url, *objects)
        activity.orientationUtils?.backToProtVideo()
    }
}
