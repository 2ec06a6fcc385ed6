/*
 * Plays one audio or video URL passed through intent extras in a CustomVedioView, with optional
 * fullscreen. onCreate reads the extras, registers videoAllCallBack and completeCallback on the
 * player, creates OrientationUtils, then starts playback if a URL is present. The callbacks react
 * to player events: they keep the screen on only for video, and on fullscreen entry or exit they
 * repoint video_player to the view passed in objects[1]. video_player is therefore shared state
 * naming whichever view is currently playing, and onDestroy pauses, resets and clears it.
 */
package com.norrinix.videoplayer

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.jaeger.library.StatusBarUtil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.norrinix.R
import com.norrinix.videoplayer.CustomVedioView.CompleteViewCallback
import com.norrinix.ykt.App
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.UiUtil
import java.io.File

class MediaPlayerActivity : BaseActivity() {

    companion object

    var url: String? = null
    var title: String? = null
    var cover: String? = null
    var orientationUtils: OrientationUtils? = null
    var is_audio = false
    /**
     * Stays true unless the intent carries a "hor" extra; false disables fullscreen just as audio
     * mode does.
     */
    var hor: Boolean? = true

    override fun initStatusBar() {
        StatusBarUtil.setDarkMode(this)
    }


    /**
     * 单品全屏的使用方式
     */
    var videoAllCallBack: VideoStateCallback = object : VideoStateCallback() {
        override fun onStartPrepared(url: String?, vararg objects: Any?) {

        }

        // Audio lets the screen turn off and makes the fullscreen button unclickable; video keeps
        // the screen on.
        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            val window = window
            if (is_audio) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            video_player?.fullscreenButton?.let {
                it.isClickable = !is_audio
            }
        }


        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            super.onAutoComplete(url, *objects)
            // For video, shows the completion view whose replay and next buttons are handled by
            // completeCallback.
            if (!is_audio) {
                video_player?.showCompleteView(false)
            }
        }

        override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
            super.onEnterFullscreen(url, *objects)
            // objects[1] is taken as the fullscreen CustomVedioView; reassigning video_player
            // makes completeCallback and onDestroy act on that view instead of the inline one.
            video_player = objects[1] as CustomVedioView
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
            video_player?.setNeedLockFull(true)

            video_player?.playingList?.visibility = View.GONE
            video_player?.setIfCurrentIsFullscreen(true)
            video_player?.addCompleteViewCallback(completeCallback)
            video_player?.fullscreenButton?.let {
                it.visibility = View.GONE
            }
            // Replaces the state callback on the fullscreen view with one that adds nothing beyond
            // the superclass, so auto-completion there does not show the completion view.
            video_player?.setVideoAllCallBack(object : VideoStateCallback() {
                override fun onStartPrepared(url: String?, vararg objects: Any?) {

                }

                override fun onComplete(url: String?, vararg objects: Any?) {


                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)


                }

            })
        }

        override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
            super.onQuitFullscreen(url, *objects)
            // On exit, objects[1] becomes the playing view again, and OrientationUtils returns the
            // screen to portrait.
            video_player = objects[1] as CustomVedioView
            video_player?.setNeedLockFull(false)
            video_player?.setIfCurrentIsFullscreen(false)
            orientationUtils?.setRotateWithSystem(true)
            if (orientationUtils != null) {
                orientationUtils?.backToProtVideo()
            }
        }

        override fun onComplete(url: String?, vararg objects: Any?) {


        }

    }


    var completeCallback: CompleteViewCallback = object : CompleteViewCallback() {
        override fun onReplayClick() {
            video_player?.dismissCompleteView()
            video_player?.startPlayLogic()
        }

        // Only hides the completion view; no other item is started.
        override fun onNextClick() {
            video_player?.dismissCompleteView()

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each extra overrides its default only when present.
        if (intent != null) {
            if (intent.hasExtra("hor"))
                hor=intent.getBooleanExtra("hor",true)
            if (intent.hasExtra("cover"))
                cover = intent.getStringExtra("cover")
            if (intent.hasExtra("url"))
                url = intent.getStringExtra("url")
            if (intent.hasExtra("is_audio"))
                is_audio = intent.getBooleanExtra("is_audio", false)
        }
        setContentView(R.layout.activity_media_player)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        video_player = findViewById<CustomVedioView>(R.id.player)


        video_player?.setVideoAllCallBack(videoAllCallBack)
        video_player?.addCompleteViewCallback(completeCallback)

        // OrientationUtils needs the player instance, so it is created after video_player is
        // found.
        orientationUtils = OrientationUtils(this, video_player)


        // INVISIBLE hides the fullscreen button but keeps its layout space.
        if (is_audio || !hor!!) {
            video_player?.fullscreenButton?.visibility = View.INVISIBLE
            video_player?.fullscreenenable = false

        } else {

            // Sizes the player to 16:9 across the screen width, e.g. a 1080-pixel-wide screen
            // gives 1080 * 9 / 16 = 607 pixels high after integer division.
            video_player?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtil.getScreenWidth(this) * 9 / 16
            )
            video_player?.fullscreenButton?.visibility = View.VISIBLE
            video_player?.fullscreenButton?.setOnClickListener(View.OnClickListener { view ->
                //直接横屏
                orientationUtils?.resolveByClick()

                //第一个参数是否需要隐藏actionbar，第二个参数是否需要隐藏statusbar
                video_player?.startWindowFullscreen(
                    this,
                    false, true
                )

            })
        }


        // Nothing is set up or played when url is null or empty; App.videoCache is passed as the
        // cache directory.
        if (!TextUtils.isEmpty(url)) {
            video_player?.setUp(
                url,
                false, File(App.videoCache), title
            )
            video_player?.startPlayLogic()
        }
    }

    var video_player: CustomVedioView? = null

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Playback is paused before reset, then the orientation listener is released; nulling
     * video_player turns the callbacks' safe calls into no-ops afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        video_player?.onVideoPause()
        video_player?.onVideoReset()
        orientationUtils?.releaseListener()
        video_player = null

    }


}
