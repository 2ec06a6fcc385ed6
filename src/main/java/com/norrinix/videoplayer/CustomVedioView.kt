/*
 * Extends the GSY standard player with a source switcher, a playback speed picker, an aspect-ratio
 * cycler, download, star, share and picture-in-picture buttons, and overlays drawn into the
 * thumbnail layout: a completion panel and a playlist. The source list lives in the companion's
 * mUrlList, which every instance shares. mSourcePosition indexes into it, and setUp resolves a
 * non-empty url through getUrl before handing it to the base player. Each changeUiTo* override
 * first lets the base class set its widgets, then adjusts the extra controls for the current state
 * and fullscreen mode. Clicks on next, back, star, share, replay and test are forwarded to the
 * CompleteViewCallback, while the touchable flag gates the gesture dialogs and tap toggling.
 */
package com.norrinix.videoplayer

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.norrinix.R
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.bean.Detial

import edu.melvora.swant.baselib.util.T

import java.io.File

class CustomVedioView : StandardGSYVideoPlayer {
    private var mTvPlayAudio: ImageView? = null
    private var mIvPlayAudioBg: ImageView? = null
    private var mBackVideo: TextView? = null
    private var mMoreScale: TextView? = null
    /**
     * Public handle to the tv_list view; no listener is attached to it in this class.
     */
    var playingList : TextView? = null
    private var next: ImageView? = null
    private var mTvPlaySpeed: TextView? = null
    /**
     * Shown while preparing, playing, paused or complete, and hidden in the normal and error
     * states.
     */
    var mLlTime: LinearLayout? = null
    /**
     * When false, no override here touches mFullscreenButton, so it keeps whatever visibility the
     * base class gave it.
     */
    var fullscreenenable = true
    var downloadButton: ImageView? = null

    /**
     * Index into both CustomVedioNewView.defaultSpeeds and speedStr, so the two must line up entry
     * for entry.
     */
    var selectSpeed: Int = 0

    /**
     * Steps to the next speed and wraps around; with four speeds, index 3 becomes 0. Assigning
     * speed goes through the overridden setSpeed, which recomputes selectSpeed from the value.
     */
    fun switchSpeed() {
        selectSpeed = (selectSpeed + 1) % CustomVedioNewView.defaultSpeeds.size
        speed = CustomVedioNewView.defaultSpeeds[selectSpeed]
    }

    override fun setSpeed(speed: Float) {
        // indexOf yields -1 for a speed not in defaultSpeeds; switchSpeed then computes (-1 + 1) %
        // size and restarts at index 0.
        selectSpeed = CustomVedioNewView.defaultSpeeds.indexOf(speed)
        super.setSpeed(speed)
    }

    private var vedioSwitchButton: TextView? = null

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context) : super(context)

    private var title: String? = null
    /**
     * initView runs after super.init so that the ids it looks up are found in the layout the base
     * class has just set up.
     */
    override fun init(context: Context) {
        super.init(context)
        initView(context)
    }

    private fun initView(ctx: Context) {
        mTopContainer = findViewById<ViewGroup>(R.id.layout_top)

        downloadButton = findViewById<ImageView>(R.id.iv_down)
        mLlTime = findViewById<LinearLayout>(R.id.ll_time)
        next = findViewById<ImageView>(R.id.next)
        mTvPlayAudio = findViewById<ImageView>(R.id.tv_play_state)
        mIvPlayAudioBg = findViewById<ImageView>(R.id.iv_play_audio)
        mBackVideo = findViewById<TextView>(R.id.tv_back_video)
        playingList = findViewById<TextView>(R.id.tv_list)
        setViewClickListener()
        // Clicks are dropped while no completeViewCallback is set.
        this@CustomVedioView.next?.setOnClickListener {
            completeViewCallback?.onNextClick()
        }
        // Setting a new listener replaces the one the base class attached, so back presses on this
        // button reach only the callback.
        mBackButton?.setOnClickListener {
            completeViewCallback?.onBackClick()
        }

        mMoreScale = findViewById(R.id.moreScale)
        mMoreScale?.setOnClickListener {
            // Ignored until the first playback has happened, the same guard resolveTypeUI uses.
            if (!mHadPlay) {
                return@setOnClickListener
            }
            // Cycles 0→1→2→3→4→0. A value outside 0..4 would be left as it is.
            if (mType == 0) {
                mType = 1
            } else if (mType == 1) {
                mType = 2
            } else if (mType == 2) {
                mType = 3
            } else if (mType == 3) {
                mType = 4
            } else if (mType == 4) {
                mType = 0
            }

            resolveTypeUI()
        }
    }

    private var mTypeText = "标准"
    /**
     * Aspect mode index: 0 default, 1 16:9, 2 4:3, 3 full, 4 stretched full, as mapped in
     * resolveTypeUI.
     */
    private var mType = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var mIvStar: ImageView? = null
    private var mIvShare: ImageView? = null
    /**
     * Each control is set up only while it is still GONE, so calling this again does not rebind
     * listeners on controls that are already showing. The switch button appears only when there is
     * more than one source.
     */
    fun initToolbarIcon(shareable: Boolean) {
        mTvPlaySpeed = findViewById(R.id.tv_play_speed)
        mIvStar = findViewById(R.id.iv_star)
        mIvShare = findViewById(R.id.iv_share)
        vedioSwitchButton = findViewById(R.id.switchSize)
        if (vedioSwitchButton != null && vedioSwitchButton!!.visibility == View.GONE && hasMoreChose()) {
            vedioSwitchButton?.visibility = View.VISIBLE
            vedioSwitchButton?.setOnClickListener { showSwitchDialog() }
        }
        if (mTvPlaySpeed != null && mTvPlaySpeed!!.visibility == View.GONE) {
            // The label is taken from the current selectSpeed, so a speed set earlier through
            // setSpeed shows correctly.
            mTvPlaySpeed?.text = CustomVedioNewView.speedStr[selectSpeed]
            mTvPlaySpeed?.visibility = View.VISIBLE
            mTvPlaySpeed?.setOnClickListener {
                showSpeedDialog()
            }
        }
        initSocialOptions(shareable)
    }

    /**
     * With shareable false, both the star and share buttons are hidden, whatever state they were
     * in.
     */
    private fun initSocialOptions(shareable: Boolean) {
        if (shareable) {
            if (mIvStar != null && mIvStar!!.visibility == View.GONE) {
                mIvStar?.visibility = View.VISIBLE
                mIvStar?.setOnClickListener {
                    // The flag is flipped before the callback runs, so onStarClick receives the
                    // new state. The completion panel's star flips the same field, which keeps the
                    // two in step.
                    isFavourite = !isFavourite
                    completeViewCallback?.onStarClick(isFavourite)
                }
            }
            if (mIvShare != null && mIvShare!!.visibility == View.GONE) {
                mIvShare?.visibility = View.VISIBLE
                mIvShare?.setOnClickListener {
                    completeViewCallback?.onShareClick()
                }
            }
        } else {
            mIvShare?.visibility = View.GONE
            mIvStar?.visibility = View.GONE
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
    }

    var isPlayListShowing: Boolean = false
    /**
     * GSYVideoType.setShowType is called on the class rather than on this view, so the chosen
     * ratio is a process-wide setting. It is then applied to the current texture view and a
     * relayout is requested.
     */
    fun resolveTypeUI() {
        if (!mHadPlay) {
            return
        }
        if (mType == 1) {
            mMoreScale?.text = "16:9"
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_16_9)
        } else if (mType == 2) {
            mMoreScale?.text = "4:3"
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_4_3)
        } else if (mType == 3) {
            mMoreScale?.text = "全屏"
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)
        } else if (mType == 4) {
            mMoreScale?.text = "拉伸全屏"
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL)
        } else if (mType == 0) {
            mMoreScale?.text = "默认比例"
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        }
        changeTextureViewShowType()
        if (mTextureView != null) mTextureView?.requestLayout()
    }

    /**
     * The fullscreen instance inflates the landscape layout; every other instance uses the normal
     * one.
     */
    override fun getLayoutId(): Int {
        return if (mIfCurrentIsFullscreen) {
            R.layout.sample_video_land
        } else {
            R.layout.sample_video_normal
        }
    }

    override fun getEnlargeImageRes(): Int {
        // -1 means no custom enlarge icon was set.
        if (mEnlargeImageRes == -1) {
            return R.drawable.video_fullscreen
        }
        return mEnlargeImageRes
    }

    /**
     * When false, the wifi, seek, volume and brightness dialogs and the tap that toggles the
     * controls are all suppressed.
     */
    var touchable = true

    private var downloadable: Boolean = false
    /**
     * Besides applying visibility now, the stored flag decides whether the playing, pause and
     * complete states show the button.
     */
    fun setDownloadable(downloadable: Boolean) {
        this.downloadable = downloadable
        if (!downloadable) {
            downloadButton?.visibility = GONE
        } else {
            downloadButton?.visibility = View.VISIBLE
        }
    }

    /**
     * The tapped row index becomes selectSpeed. Picking the current speed only dismisses the
     * dialog.
     */
    private fun showSpeedDialog() {
        AlertDialog.Builder(context)
                .setItems(CustomVedioNewView.speedStr) { dialog, which ->
                    if (selectSpeed != which) {
                        selectSpeed = which
                        speed = CustomVedioNewView.defaultSpeeds[selectSpeed]
                        mTvPlaySpeed?.text = CustomVedioNewView.speedStr[selectSpeed]
                    }
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    /**
     * Stores the list in the shared companion field and keeps the current mSourcePosition. The
     * returned Boolean comes from the base setUp; an empty list returns false without calling it.
     */
    fun setUp(url: List<SwitchVideoEntity>, cacheWithPlay: Boolean, title: String, courseName: String): Boolean {
        mUrlList = url
        this.title = title
        initResType()
        return if (url.size > 0) {
            val url = getUrl()
            this.setUp(url, cacheWithPlay, title)
        } else {
            T.show("视屏地址为空")
            return false
        }
    }

    /**
     * Walks backwards from mSourcePosition until it finds a source whose url is non-empty,
     * wrapping from 0 to the last index. For example, with three sources and position 0 empty, it
     * tries 2, then 1. mSourcePosition is left pointing at the source that was returned.
     */
    fun getUrl(): String {
        val url = mUrlList?.get(mSourcePosition)?.url
        if (TextUtils.isEmpty(url)) {
            // fall back to the previous source, wrapping around to the last one
            if (mUrlList!!.all { TextUtils.isEmpty(it.url) }) {
                return ""
            }
            if (mSourcePosition > 0) {
                mSourcePosition = mSourcePosition - 1
            } else {
                mSourcePosition = mUrlList?.size!! - 1
            }
            return getUrl()
        } else {
            return url!!
        }
    }

    /**
     * Per-instance index into the shared mUrlList.
     */
    var mSourcePosition = 0

    fun initResType() {
        // Bounds are checked here so an out-of-range position leaves the label as it is.
        if (mUrlList != null && mUrlList?.size!! > 0 && mSourcePosition < mUrlList?.size!!) {
            vedioSwitchButton?.text = mUrlList!![mSourcePosition].name
        }
    }

    /**
     * Uses mSourcePosition directly, without getUrl's fallback, so the caller must ensure the
     * index is valid and its url non-empty.
     */
    fun setUp(url: List<SwitchVideoEntity>, cacheWithPlay: Boolean, cachePath: File, title: String, courseName: String, courseId: String, lectureId: String): Boolean {
        mUrlList = url
        this.title = title
        vedioSwitchButton?.text = url[mSourcePosition].name
        return this.setUp(url[mSourcePosition].url, cacheWithPlay, cachePath, title)
    }

    /**
     * The source switch and download buttons are hidden here regardless of the downloadable flag.
     */
    override fun changeUiToNormal() {
        Log.i("ui", "normal")
        super.changeUiToNormal()
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mBackButton, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.INVISIBLE)
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.INVISIBLE)
        } else {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.VISIBLE)
        }
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mLlTime, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(vedioSwitchButton, View.GONE)
        setViewShowState(downloadButton, View.GONE)
    }

    /**
     * The lock screen is hidden only outside fullscreen. The loading bar shows, the thumbnail is
     * removed and the bottom container is made invisible until playback starts.
     */
    override fun changeUiToPreparingShow() {
        Log.i("ui", "preparing")
        super.changeUiToPreparingShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.INVISIBLE)
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.INVISIBLE)
        } else {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.VISIBLE)
            setViewShowState(mLockScreen, View.GONE)
        }
        setViewShowState(vedioSwitchButton, View.GONE)
        setViewShowState(downloadButton, View.GONE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mLlTime, View.VISIBLE)
        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mLoadingProgressBar, View.VISIBLE)
        setViewShowState(mThumbImageViewLayout, View.GONE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
    }

    /**
     * The source switch button appears only in fullscreen with more than one source, and the
     * download button only when downloadable.
     */
    override fun changeUiToPlayingShow() {
        Log.i("ui", "playing")
        super.changeUiToPlayingShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.VISIBLE)
            setViewShowState(mLockScreen, View.VISIBLE)
        }
        if (mIfCurrentIsFullscreen && hasMoreChose()) {
            setViewShowState(vedioSwitchButton, View.VISIBLE)
        }
        if (downloadable) setViewShowState(downloadButton, View.VISIBLE)
        setViewShowState(mLlTime, View.VISIBLE)

        if (mIfCurrentIsFullscreen) {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.INVISIBLE)
        } else {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.VISIBLE)
        }
        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
    }

    /**
     * Applies the same optional-button rules as the playing state, except that the lock screen is
     * not touched.
     */
    override fun changeUiToPauseShow() {
        Log.i("ui", "pause")
        super.changeUiToPauseShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.VISIBLE)
        }
        if (mIfCurrentIsFullscreen && hasMoreChose()) {
            setViewShowState(vedioSwitchButton, View.VISIBLE)
        }
        if (downloadable) setViewShowState(downloadButton, View.VISIBLE)
        setViewShowState(mLlTime, View.VISIBLE)
        if (!mIfCurrentIsFullscreen) {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.VISIBLE)
        } else {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.INVISIBLE)
        }

        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
    }

    /**
     * The completion state shows the same extra controls as pause; any completion overlay comes
     * from showCompleteView.
     */
    override fun changeUiToCompleteShow() {
        Log.i("ui", "complete")
        super.changeUiToCompleteShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.VISIBLE)
        }
        if (mIfCurrentIsFullscreen && hasMoreChose()) {
            setViewShowState(vedioSwitchButton, View.VISIBLE)
        }
        if (downloadable) setViewShowState(downloadButton, View.VISIBLE)
        setViewShowState(mLlTime, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.INVISIBLE)
        } else {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.VISIBLE)
        }
        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
    }

    /**
     * Every hook has an empty default, so an implementation overrides only the clicks it cares
     * about.
     */
    abstract class CompleteViewCallback {
        open fun onReplayClick() {
            //overwrite
        }

        open fun onShareClick() {
        }

        open fun onGoTextClick() {
        }

        open fun onNextClick() {
        }

        open fun onStarClick(isStar: Boolean) {
        }

        open fun onBackClick() {
        }
    }

    /**
     * True only when the shared list holds at least two sources; this gates the switch button and
     * its dialog.
     */
    fun hasMoreChose() = mUrlList != null && mUrlList!!.size > 1

    /**
     * In the error state, the switch button is hidden only in fullscreen and the download button
     * is always hidden.
     */
    override fun changeUiToError() {
        Log.i("ui", "error")
        super.changeUiToError()
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mBackButton, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.INVISIBLE)
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.INVISIBLE)
        } else {
            if (fullscreenenable) setViewShowState(mFullscreenButton, View.VISIBLE)
        }
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mLlTime, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mTopContainer, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            setViewShowState(vedioSwitchButton, View.GONE)
        }
        setViewShowState(downloadButton, View.GONE)
    }

    var completeViewCallback: CompleteViewCallback? = null
    /**
     * Shows the stop icon only in CURRENT_STATE_PLAYING and the play icon in every other state, in
     * both modes. The base implementation is not called.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            if (mIfCurrentIsFullscreen) {
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_stop)
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_play)
                } else {
                    imageView.setImageResource(R.drawable.video_play)
                }
            } else {
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_stop)
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_play)
                } else {
                    imageView.setImageResource(R.drawable.video_play)
                }
            }
        }
    }

    /**
     * Shared by the toolbar star and the completion panel star.
     */
    var isFavourite: Boolean = false

    /**
     * A different source is applied only while playing or paused. In other states, picking one
     * changes nothing, not even mSourcePosition.
     */
    private fun showSwitchDialog() {
        if (!mHadPlay) return
        val builder = AlertDialog.Builder(context)
        builder.setItems(getNames(mUrlList!!)) { dialog: DialogInterface?, which: Int ->
            val name = mUrlList!![which].name
            if (mSourcePosition != which) {
                if (mCurrentState == CURRENT_STATE_PLAYING
                        || mCurrentState == CURRENT_STATE_PAUSE) {
                    val url = mUrlList!![which].url
                    onVideoPause()
                    // Read before the media player is released, so the new source can resume from
                    // the same point.
                    val currentPosition = mCurrentPosition
                    GSYVideoManager.instance().releaseMediaPlayer()
                    cancelProgressTimer()
                    hideAllWidget()
                    // The runnable is posted to the looper of the thread handling the dialog click
                    // and runs 500 ms after the release. It sets up the new url, seeks to the
                    // saved position and starts playback.
                    val handler = Handler()
                    handler.postDelayed({
                        setUp(url, mCache, mCachePath, mTitle)
                                setSeekOnStart(currentPosition)
                        startPlayLogic()
                                cancelProgressTimer()
                                hideAllWidget()
                    }, 500)
                    if (mIfCurrentIsFullscreen) {
                        // The label is updated only in fullscreen, where the switch button is
                        // visible.
                        vedioSwitchButton!!.text = name
                    }
                    // Updated immediately, before the delayed setUp has run.
                    mSourcePosition = which
                }
            } else {
                // Picking the source already in use only shows a toast.
                Toast.makeText(context, "已经是 $name", Toast.LENGTH_LONG).show()
            }
        }
        builder.create().show()
    }

    /**
     * Keeps the list order, so the dialog's row index is also the index into mUrlList.
     */
    private fun getNames(list: List<SwitchVideoEntity>): Array<String?> {
        val names = arrayOfNulls<String>(list.size)
        for (i in list.indices) {
            names[i] = list[i].name
        }
        return names
    }

    fun setViewClickListener() {

    }

    override fun showWifiDialog() {
        if (touchable)
            super.showWifiDialog()
    }

    override fun showProgressDialog(deltaX: Float, seekTime: String?, seekTimePosition: Long, totalTime: String?, totalTimeDuration: Long) {
        if (touchable)
            super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)
    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        if (touchable)
            super.showVolumeDialog(deltaY, volumePercent)
    }

    override fun showBrightnessDialog(percent: Float) {
        if (touchable)
            super.showBrightnessDialog(percent)
    }

    override fun onClickUiToggle(e: MotionEvent) {
        if (touchable)
            super.onClickUiToggle(e)
    }

    /**
     * Returns 64 in fullscreen and 36 otherwise.
     */
    fun getBottomHeight(): Int {
        if (mIfCurrentIsFullscreen)
            return 64
        else
            return 36
    }


    var completeView: View? = null
    /**
     * Clears the thumbnail layout first, so an open playlist or earlier panel is replaced.
     * Listeners are bound only if a callback is already set when this runs; setting one later
     * leaves this panel without click handling.
     */
    fun showCompleteView(allowGoTest: Boolean) {
        Log.i("complete", allowGoTest.toString())
        this.getThumbImageViewLayout().removeAllViews()
        if (mIfCurrentIsFullscreen) {
            completeView = LayoutInflater.from(mContext).inflate(R.layout.view_player_finish_land, null)
        } else {
            completeView = LayoutInflater.from(mContext).inflate(R.layout.view_player_finish, null)
        }
        Log.i("allowGoTest",allowGoTest.toString())
        if (allowGoTest) {
            // The test button's visibility follows allowGoTest.
            completeView?.findViewById<ImageView>(R.id.iv_test)?.visibility = View.VISIBLE
        } else {
            completeView?.findViewById<ImageView>(R.id.iv_test)?.visibility = View.GONE
        }
        completeView?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        if (completeViewCallback != null) {
            completeView?.findViewById<ImageView>(R.id.iv_test)?.setOnClickListener {
                completeViewCallback?.onGoTextClick()
            }
            completeView?.findViewById<ImageView>(R.id.iv_review)?.setOnClickListener {
                completeViewCallback?.onReplayClick()
            }
            // Only the landscape panel gets the next, share and star handlers.
            if (mIfCurrentIsFullscreen) {
                completeView?.findViewById<LinearLayout>(R.id.ll_next)?.setOnClickListener {
                    completeViewCallback?.onNextClick()
                }
                completeView?.findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener {
                    completeViewCallback?.onShareClick()
                }
                completeView?.findViewById<LinearLayout>(R.id.ll_star)?.setOnClickListener {
                    isFavourite = !isFavourite
                    completeViewCallback?.onStarClick(isFavourite)
                }
            }
        }
        this.getThumbImageViewLayout().addView(completeView)
    }

    var playlist: View? = null
    /**
     * Acts as a toggle on isPlayListShowing. Showing inflates the list into the thumbnail layout
     * and hides the top and bottom controls; hiding clears and hides the thumbnail layout.
     */
    fun showPlayList(datas: ArrayList<Detial>) {
        if (!isPlayListShowing) {
            playlist = LayoutInflater.from(mContext).inflate(R.layout.play_list, null)
            val adapter = DetialPlayListAdapter(datas)
            playlist?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(mContext)
            // The adapter position is passed straight to playClass, and mContext must be a
            // CourseLearningActivity or the cast throws.
            adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                dismissPlayList()
                // dismissPlayList does not reset the flag, so it is cleared here to keep the next
                // showPlayList call a show rather than a hide.
                isPlayListShowing = false
                (mContext as CourseLearningActivity).playClass(null, position, false, false, false)
            }
            // Tapping the list background hides the list as a second call would.
            playlist?.setOnClickListener {
                showPlayList(datas)
            }
            playlist?.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
            playlist?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            this.getThumbImageViewLayout().addView(playlist)
            setViewShowState(mBottomContainer, View.GONE)
            setViewShowState(mTopContainer, View.GONE)
            mThumbImageViewLayout.visibility = View.VISIBLE
            isPlayListShowing = true
        } else {
            isPlayListShowing = false
            mThumbImageViewLayout.removeAllViews()
            mThumbImageViewLayout.visibility = View.GONE
        }
    }

    /**
     * Removes every child of the thumbnail layout, the completion panel included, and leaves
     * isPlayListShowing unchanged.
     */
    fun dismissPlayList() {
        this.getThumbImageViewLayout().removeAllViews()
    }

    /**
     * Has the same effect as dismissPlayList, since both overlays share the thumbnail layout.
     */
    fun dismissCompleteView() {
        this.getThumbImageViewLayout().removeAllViews()
    }

    fun addCompleteViewCallback(completeViewCallback: CompleteViewCallback) {
        this.completeViewCallback = completeViewCallback
    }

    companion object {
        /**
         * Shared by every instance of this class; whichever setUp ran last decides the list that
         * all of them index with their own mSourcePosition.
         */
        var mUrlList: List<SwitchVideoEntity>? = ArrayList()
    }

    /**
     * Nothing happens when the layout has no iv_pip view. When hiding, the previous listener is
     * left attached.
     */
    fun setSupportPictureInPicture(b: Boolean, onClickListener: View.OnClickListener) {
        val pip = findViewById<ImageView>(R.id.iv_pip)
        pip?.let {
            if (b) {
                it.visibility = View.VISIBLE
                it.setOnClickListener(onClickListener)
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
