/*
 * Extends the library's standard video player with course playback controls: a choice of sources,
 * playback speed, display ratio, download, favourite, share, picture-in-picture, a finish overlay
 * and a lesson playlist. The base init inflates the layout and then initView binds the extra
 * widgets, while initToolbarIcon must be called later to reveal the speed, source, star and share
 * buttons. Taps on these widgets reach the caller through one CompleteViewCallback, except a
 * playlist item tap, which calls the hosting activity directly. The source list and
 * mSourcePosition are shared by setUp, getUrl, initResType, hasMoreChose, showSwitchDialog and the
 * changeUiTo* overrides. The finish overlay and the playlist both live in the thumbnail layout, so
 * clearing that layout removes whichever is shown.
 */
package com.norrinix.videoplayer

import android.app.AlertDialog
import android.content.Context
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

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.norrinix.R
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.net.bean.Detial

import edu.melvora.swant.baselib.util.T

import java.io.File

class CustomVedioNewView : StandardGSYVideoPlayer {
    private var mTypeText = "标准"
    /**
     * Index of the display ratio picked with the moreScale button, from 0 to 4. The click handler
     * cycles it and resolveTypeUI maps each value to a GSYVideoType show type.
     */
    private var mType = 0
    private var mMoreScale: TextView?=null
    private var next: ImageView?=null
    /**
     * Sources for the same video, with mSourcePosition selecting the one played. It starts empty,
     * so hasMoreChose is false until setUp replaces it.
     */
    var mUrlList: List<SwitchVideoEntity>? = ArrayList()
    private var downloadButton: ImageView? = null

    /**
     * Read by the playing, pause and complete UI states, which show the download button only while
     * this is true.
     */
    private var downloadable = false

    /**
     * Stores the flag for later state changes and also applies it at once if the button is already
     * bound. Before initView binds the button, only the stored flag takes effect.
     */
    fun setDownloadable(downloadable: Boolean) {
        this.downloadable = downloadable
        if (!downloadable) {
            if (null != downloadButton) {
                downloadButton!!.setVisibility(View.GONE)
            }
        } else {
            if (null != downloadButton) {
                downloadButton!!.setVisibility(View.VISIBLE)
            }
        }
    }
    private var vedioSwitchButton: TextView? = null
    private var mIvStar: ImageView? = null
    private var mIvShare: ImageView? = null
    private var mTvPlaySpeed: TextView? = null
    var mLlTime: LinearLayout? = null
    private var mTvPlayAudio: ImageView? = null
    private var mIvPlayAudioBg: ImageView? = null
    private var mBackVideo: TextView? = null
    /**
     * When false, the changeUiTo* overrides leave the fullscreen button's visibility as the base
     * class set it.
     */
    var fullscreenenable = true
    /**
     * When false, the overrides below suppress the seek, volume, brightness and Wi-Fi dialogs and
     * the tap that toggles the controls.
     */
    var touchable = true
    /**
     * Index into defaultSpeeds and speedStr. setSpeed recomputes it, so a speed not among the
     * presets makes it -1.
     */
    var selectSpeed = 0
    private var title: String? = null
    var playingList: TextView? = null
    private var playlist: View? = null
    private var completeView: View? = null
    private var completeViewCallback: CompleteViewCallback? = null
    /**
     * Toggled by showPlayList. It decides whether the next call opens or closes the list.
     */
    private var isPlayListShowing = false
    var isFavourite = false
    /**
     * Index of the current source in mUrlList. getUrl may move it backwards past entries whose URL
     * is empty.
     */
    var mSourcePosition = 0

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag) {}
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Steps to the next preset and wraps around: with selectSpeed 3, (3 + 1) % 4 gives 0, which is
     * 1x. From -1 the step also lands on index 0.
     */
    fun switchSpeed() {
        selectSpeed = (selectSpeed + 1) % defaultSpeeds.size
        setSpeed(defaultSpeeds[selectSpeed])
    }

    /**
     * Keeps selectSpeed in step with speeds set from outside too. indexOf compares floats exactly,
     * so only the preset values map to an index.
     */
    override fun setSpeed(speed: Float) {
        selectSpeed = defaultSpeeds.indexOf(speed)
        super.setSpeed(speed)
    }

    /**
     * initView's lookups depend on the layout that the base init inflates from getLayoutId, so
     * they must run after super.init.
     */
    protected override fun init(context: Context) {
        super.init(context)
        initView(context)
    }



    /**
     * Binds the extra widgets of whichever layout is active and wires the next, back and ratio
     * buttons. A lookup returns null when the current layout lacks that id, so every use is
     * guarded.
     */
    private fun initView(context: Context) {
        mTopContainer = findViewById(R.id.layout_top)
        downloadButton = findViewById(R.id.iv_down)
        mLlTime = findViewById(R.id.ll_time)
        next = findViewById(R.id.next)
        mTvPlayAudio = findViewById(R.id.tv_play_state)
        mIvPlayAudioBg = findViewById(R.id.iv_play_audio)
        mBackVideo = findViewById(R.id.tv_back_video)
        playingList = findViewById(R.id.tv_list)
        setViewClickListener()
        if (null != next) {
            next!!.setOnClickListener(OnClickListener { view: View? ->
                if (null != completeViewCallback) {
                    completeViewCallback!!.onNextClick()
                }
            })
        }

        // Replaces the base back-button behaviour. A back tap only reaches the callback, so with
        // no callback set it does nothing.
        if (null != mBackButton) {
            mBackButton!!.setOnClickListener(OnClickListener { view: View? ->
                if (null != completeViewCallback) {
                    completeViewCallback!!.onBackClick()
                }
            })
        }
        mMoreScale=findViewById(R.id.moreScale)
        if (mMoreScale!=null){
            mMoreScale!!.setOnClickListener {
                // Ratio changes are ignored until mHadPlay is set.
                if (!mHadPlay) {
                    return@setOnClickListener
                }
                // Cycles 0 to 1 to 2 to 3 to 4 and back to 0. A value outside 0 to 4 matches no
                // branch and stays unchanged.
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

    }


    /**
     * Shows and wires the speed and source buttons only while they are still GONE, so repeated
     * calls add no second listener. The source button appears only when more than one source is
     * loaded, so call this after setUp. shareable decides the star and share buttons.
     */
    fun initToolbarIcon(shareable: Boolean) {

        mTvPlaySpeed = findViewById(R.id.tv_play_speed)
        mIvStar = findViewById(R.id.iv_star)
        mIvShare = findViewById(R.id.iv_share)
        vedioSwitchButton=findViewById(R.id.switchSize)
        if (vedioSwitchButton != null && vedioSwitchButton!!.getVisibility() == GONE && hasMoreChose()) {
            if (vedioSwitchButton != null) {
                vedioSwitchButton!!.setVisibility(View.VISIBLE)
            }
            if (vedioSwitchButton != null) {
                vedioSwitchButton!!.setOnClickListener(OnClickListener { v: View? -> showSwitchDialog() })
            }
        }
        if (mTvPlaySpeed != null && mTvPlaySpeed!!.getVisibility() == GONE) {
            if (mTvPlaySpeed != null) {
                mTvPlaySpeed!!.setVisibility(View.VISIBLE)
            }
            if (mTvPlaySpeed != null) {
                mTvPlaySpeed!!.setOnClickListener(OnClickListener { v: View? -> showSpeedDialog() })
            }
        }
        initSocialOptions(shareable)
    }

    /**
     * With shareable true, the star and share buttons are shown and wired only on their first
     * reveal. With false, both are hidden but keep any listener set earlier.
     */
    private fun initSocialOptions(shareable: Boolean) {
        if (shareable) {
            if (mIvStar != null && mIvStar!!.getVisibility() == GONE) {
                if (mIvStar != null) {
                    mIvStar!!.setVisibility(View.VISIBLE)
                }
                if (mIvStar != null) {
                    mIvStar!!.setOnClickListener(OnClickListener { v: View? ->
                        isFavourite = !isFavourite
                        val favourite = isFavourite
                        if (null != completeViewCallback) {
                            completeViewCallback!!.onStarClick(favourite)
                        }
                    })
                }
            }
            if (mIvShare != null && mIvShare!!.getVisibility() == GONE) {
                if (mIvShare != null) {
                    mIvShare!!.setVisibility(View.VISIBLE)
                }
                if (mIvShare != null) {
                    mIvShare!!.setOnClickListener(OnClickListener { v: View? ->
                        if (null != completeViewCallback) {
                            completeViewCallback!!.onShareClick()
                        }
                    })
                }
            }
        } else {
            if (mIvShare != null) {
                mIvShare!!.setVisibility(View.GONE)
            }
            if (mIvStar != null) {
                mIvStar!!.setVisibility(View.GONE)
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
    }
 /**
  * Applies mType through GSYVideoType, a static setting rather than one held by this view, then
  * updates the texture view. Nothing happens before the first playback.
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
            // Pushes the new show type into the texture view and requests a fresh layout pass so
            // the new ratio is drawn.
            changeTextureViewShowType()
            if (mTextureView != null) {
                mTextureView!!.requestLayout()
            }

    }

    /**
     * The fullscreen player inflates the landscape layout and the inline player the normal one.
     * initView binds whichever of the two was inflated.
     */
    override fun getLayoutId(): Int {
        return if (mIfCurrentIsFullscreen) R.layout.sample_video_land else R.layout.sample_video_normal;
    }

    /**
     * -1 means no enlarge image was supplied, so the default fullscreen drawable is used.
     */
    override fun getEnlargeImageRes(): Int {
        return if (mEnlargeImageRes == -1) R.drawable.video_fullscreen else mEnlargeImageRes
    }

    fun getDownloadButton(): ImageView? {
        return downloadButton
    }

    fun setDownloadButton(downloadButton: ImageView?) {
        this.downloadButton = downloadButton
    }

    /**
     * speedStr is listed in the same order as defaultSpeeds, so the tapped index maps straight to
     * a speed. Tapping the current speed only dismisses the dialog.
     */
    private fun showSpeedDialog() {
        AlertDialog.Builder(context).setItems(speedStr) { dialog, which ->
            if (selectSpeed != which) {
                selectSpeed = which
                setSpeed(defaultSpeeds[which])
                if (null != mTvPlaySpeed) {
                    mTvPlaySpeed!!.text = speedStr[selectSpeed]
                }
            }
            dialog.dismiss()
        }.create().show()
    }
    /**
     * Stores the source list and title, refreshes the source label, then plays the first usable
     * URL found by getUrl. It returns false and shows a message when the list is empty or every
     * URL is empty.
     */
    fun setUp(url: List<SwitchVideoEntity>, cacheWithPlay: Boolean, title: String, courseName: String): Boolean {
        mUrlList = url
        this.title = title
        initResType()

        // Requiring at least one non-empty URL here is what lets getUrl's backward search end.
        return if (url.size > 0 && url.any { !TextUtils.isEmpty(it.url) }) {
            setUp(getUrl(), cacheWithPlay, title)
        } else {
            T.show("视屏地址为空")
            false
        }
    }
    /**
     * Returns the URL at mSourcePosition, stepping back and wrapping to the last entry while the
     * URL is empty. Example: with three sources, only index 2 non-empty, and mSourcePosition 1,
     * the search goes 1, 0, 2 and returns entry 2, leaving mSourcePosition at 2. It needs at least
     * one non-empty URL and a position inside the list.
     */
    fun getUrl(): String {
        var url = mUrlList?.get(mSourcePosition)?.url;
        return if (TextUtils.isEmpty(url)) {
            if (mSourcePosition > 0) {
                mSourcePosition--;
            } else {
                mSourcePosition = mUrlList!!.size - 1
            }
            getUrl()
        }else {
            url!!
        }
    }
    /**
     * Shows the current source's name on the switch button. The size checks stop a position beyond
     * the end of the list from throwing.
     */
    fun initResType(){
        if(mUrlList!=null&&mUrlList!!.size>0&&mSourcePosition<(if (mUrlList==null)0 else mUrlList!!.size)){
            if (vedioSwitchButton != null) {
                vedioSwitchButton!!.setText(mUrlList!![mSourcePosition].name)
            }
        }
    }


    /**
     * Variant with an explicit cache directory. Unlike the four-argument setUp, it plays the entry
     * at mSourcePosition as it is, so the list must hold that index, and empty URLs are not
     * skipped.
     */
    fun setUp(url: List<SwitchVideoEntity>, cacheWithPlay: Boolean, cachePath: File, title: String, courseName: String, courseId: String, lectureId: String): Boolean {
        mUrlList = url
        this.title = title
        if (vedioSwitchButton != null) {
            vedioSwitchButton!!.setText(url[mSourcePosition].name)
        }
        return setUp(url[mSourcePosition].url, cacheWithPlay, cachePath, title)
    }

    /**
     * 正常
     */
    override fun changeUiToNormal() {
        // After the base class sets the idle layout, the start, back and both containers are
        // forced visible. Progress, time, source and download are hidden because nothing is
        // playing.
        Log.i("ui", "normal")
        super.changeUiToNormal()
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mBackButton, View.VISIBLE)
        // In fullscreen the title is hidden and the fullscreen button made INVISIBLE, which keeps
        // its space. Inline the button is VISIBLE. fullscreenenable gates the button in both
        // cases, and the later states follow the same pattern.
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.INVISIBLE)
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.INVISIBLE)
            }
        } else {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.VISIBLE)
            }
        }
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mLlTime, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.VISIBLE)
        setViewShowState(mTopContainer, View.VISIBLE)
        setViewShowState(vedioSwitchButton, View.GONE)
        setViewShowState(downloadButton, View.GONE)
    }

    /**
     * 准备中
     */
    override fun changeUiToPreparingShow() {
        // While loading, the bottom bar is hidden but the time row, progress, start button and
        // spinner are shown. The lock button is removed only inline.
        Log.i("ui", "preparing")
        super.changeUiToPreparingShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.INVISIBLE)
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.INVISIBLE)
            }
        } else {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.VISIBLE)
            }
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
     * 播放中
     */
    override fun changeUiToPlayingShow() {
        // The source button is shown only in fullscreen with several sources, and the download
        // button only if setDownloadable(true) was called. Neither is hidden here, so otherwise
        // both keep the visibility left by an earlier state.
        Log.i("ui", "playing")
        super.changeUiToPlayingShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.VISIBLE)
            setViewShowState(mLockScreen, View.VISIBLE)
        }
        if (mIfCurrentIsFullscreen && hasMoreChose()) {
            setViewShowState(vedioSwitchButton, View.VISIBLE)
        }
        if (downloadable) {
            setViewShowState(downloadButton, View.VISIBLE)
        }
        setViewShowState(mLlTime, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.INVISIBLE)
            }
        } else {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.VISIBLE)
            }
        }
        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
    }

    /**
     * 暂停
     */
    override fun changeUiToPauseShow() {
        // Mirrors the playing state, except that the lock button is left as the base class set it.
        Log.i("ui", "pause")
        super.changeUiToPauseShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.VISIBLE)
        }
        if (mIfCurrentIsFullscreen && hasMoreChose()) {
            setViewShowState(vedioSwitchButton, View.VISIBLE)
        }
        if (downloadable) {
            setViewShowState(downloadButton, View.VISIBLE)
        }
        setViewShowState(mLlTime, View.VISIBLE)
        if (!mIfCurrentIsFullscreen) {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.VISIBLE)
            }
        } else {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.INVISIBLE)
            }
        }
        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
    }

    /**
     * 完成后
     */
    override fun changeUiToCompleteShow() {
        // Same visibility rules as pause. The finish overlay is added separately through
        // showCompleteView.
        Log.i("ui", "complete")
        super.changeUiToCompleteShow()
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.VISIBLE)
        }
        if (mIfCurrentIsFullscreen && hasMoreChose()) {
            setViewShowState(vedioSwitchButton, View.VISIBLE)
        }
        if (downloadable) {
            setViewShowState(downloadButton, View.VISIBLE)
        }
        setViewShowState(mLlTime, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.INVISIBLE)
            }
        } else {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.VISIBLE)
            }
        }
        setViewShowState(mProgressBar, View.VISIBLE)
        setViewShowState(mStartButton, View.VISIBLE)
    }

    /**
     * True only with two or more sources. A null list or a single entry gives false.
     */
    fun hasMoreChose(): Boolean {
        return if (mUrlList != null && mUrlList!!.size > 1) {
            true
        } else {
            false
        }
    }

    /**
     * 错误状态
     */
    override fun changeUiToError() {
        // Like the normal state, except that the source button is hidden only in fullscreen and
        // keeps its previous visibility inline.
        Log.i("ui", "error")
        super.changeUiToError()
        setViewShowState(mStartButton, View.VISIBLE)
        setViewShowState(mBackButton, View.VISIBLE)
        if (mIfCurrentIsFullscreen) {
            setViewShowState(mTitleTextView, View.INVISIBLE)
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.INVISIBLE)
            }
        } else {
            if (fullscreenenable) {
                setViewShowState(mFullscreenButton, View.VISIBLE)
            }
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

    /**
     * Shows video_stop while playing and video_play in every other state, the same in both modes.
     * Nothing changes when the start button is not an ImageView.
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
     * Lets the user pick another source and resumes it at the same position. Switching happens
     * only while playing or paused: from any other state the pick does nothing and mSourcePosition
     * stays the same. Picking the current source shows a toast.
     */
    private fun showSwitchDialog() {
        if (!mHadPlay) {
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setItems(getNames(mUrlList!!)) { dialog, which ->
            val name = mUrlList!![which].name
            if (mSourcePosition != which) {
                if (mCurrentState == CURRENT_STATE_PLAYING
                        || mCurrentState == CURRENT_STATE_PAUSE) {
                    val url = mUrlList!![which].url
                    // Pausing and saving the position before the shared media player is released
                    // lets the new source seek back to it.
                    onVideoPause()
                    val position = mCurrentPosition
                    GSYVideoManager.instance().releaseMediaPlayer()
                    cancelProgressTimer()
                    hideAllWidget()
                    // The new setUp runs 500 ms later on this thread's looper. mSourcePosition and
                    // the label are updated at once, before the new source starts.
                    val handler = Handler()
                    handler.postDelayed({
                        setUp(url, mCache, mCachePath, mTitle)
                        // Makes startPlayLogic begin at the saved position instead of at zero.
                        setSeekOnStart(position)
                        startPlayLogic()
                        cancelProgressTimer()
                        hideAllWidget()
                    }, 500)
                    if (mIfCurrentIsFullscreen) {
                        // The label is refreshed only in fullscreen, the only mode where the UI
                        // states show the source button.
                        vedioSwitchButton!!.text = name
                    }
                    mSourcePosition=which
                }
            } else {
                Toast.makeText(context, "已经是 $name", Toast.LENGTH_LONG).show()
            }
        }
        builder.create().show()
    }

    /**
     * Builds the dialog items in list order, so the tapped index matches the index in mUrlList.
     */
    private fun getNames(urlList: List<SwitchVideoEntity>): Array<String?> {
        val names = arrayOfNulls<String>(urlList.size)
        for (i in urlList.indices) {
            names[i] = urlList[i].name
        }
        return names
    }

    /**
     * This and the next three overrides skip the base behaviour while touchable is false.
     */
    override fun showWifiDialog() {
        if (touchable) {
            super.showWifiDialog()
        }
    }

    override fun showProgressDialog(deltaX: Float, seekTime: String?, seekTimePosition: Long, totalTime: String?, totalTimeDuration: Long) {
        if (touchable) {
            super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration)
        }
    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        if (touchable) {
            super.showVolumeDialog(deltaY, volumePercent)
        }
    }

    override fun showBrightnessDialog(percent: Float) {
        if (touchable) {
            super.showBrightnessDialog(percent)
        }
    }

    /**
     * With touchable false, taps no longer show or hide the controls.
     */
    override fun onClickUiToggle(e: MotionEvent) {
        if (touchable) {
            super.onClickUiToggle(e)
        }
    }

    fun setViewClickListener() {
    }

    fun getCompleteView(): View? {
        return completeView
    }

    fun setCompleteView(completeView: View?) {
        this.completeView = completeView
    }

    fun getCompleteViewCallback(): CompleteViewCallback? {
        return completeViewCallback
    }

    fun setCompleteViewCallback(completeViewCallback: CompleteViewCallback?) {
        this.completeViewCallback = completeViewCallback
    }

    /**
     * Replaces whatever the thumbnail layout holds, including an open playlist, with a new finish
     * overlay for the current mode. The test button shows only when allowGoTest is true. Listeners
     * are attached only if a callback is already set, and next, share and star are wired only in
     * fullscreen.
     */
    fun showCompleteView(allowGoTest: Boolean) {
        Log.i("complete",allowGoTest.toString())
        // Clearing first stops a new overlay from stacking on an earlier one.
        thumbImageViewLayout!!.removeAllViews()
        if (mIfCurrentIsFullscreen) {
            completeView = LayoutInflater.from(mContext).inflate(R.layout.view_player_finish_land, null)
        } else {
            completeView = LayoutInflater.from(mContext).inflate(R.layout.view_player_finish, null)

        }
        Log.i("allowGoTest",allowGoTest.toString())
        if (allowGoTest) {
            (completeView as View).findViewById<ImageView>(R.id.iv_test)?.visibility = View.VISIBLE
        }else{
            (completeView as View).findViewById<ImageView>(R.id.iv_test)?.visibility = View.GONE
        }
        (completeView as View).layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // Each listener checks the callback again because it can be replaced or cleared after the
        // overlay is built.
        if (null != completeViewCallback) {
            (completeView as View).findViewById<ImageView>(R.id.iv_test)?.setOnClickListener { if (null != completeViewCallback) {
                completeViewCallback!!.onGoTextClick()
            } }
            (completeView as View).findViewById<ImageView>(R.id.iv_review)?.setOnClickListener { if (null != completeViewCallback) {
                completeViewCallback!!.onReplayClick()
            } }
            if (mIfCurrentIsFullscreen) {
                (completeView as View).findViewById<LinearLayout>(R.id.ll_next)?.setOnClickListener { if (null != completeViewCallback) {
                    completeViewCallback!!.onNextClick()
                } }
                (completeView as View).findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener { if (null != completeViewCallback) {
                    completeViewCallback!!.onShareClick()
                } }
                (completeView as View).findViewById<LinearLayout>(R.id.ll_star)?.setOnClickListener { isFavourite = !isFavourite
                    val favourite = isFavourite
                    if (null != completeViewCallback) {
                        completeViewCallback!!.onStarClick(favourite)
                    } }
            }
        }
        // The overlay fills the thumbnail layout through the MATCH_PARENT params set above.
        thumbImageViewLayout!!.addView(completeView)
    }
    /**
     * Shows the iv_pip button with the caller's listener, or hides it. Nothing happens if the
     * current layout has no such button, and hiding keeps any earlier listener.
     */
    fun setSupportPictureInPicture(show: Boolean, callback: View.OnClickListener) {
        val pip = findViewById<ImageView>(R.id.iv_pip)
        if (pip != null) {
            if (show) {
                pip.visibility = View.VISIBLE
                pip.setOnClickListener(callback)
            } else {
                pip.visibility = View.GONE
            }
        }
    }
    /**
     * Returns 64 in fullscreen and 36 inline. No unit is applied here, so callers decide how to
     * use the value.
     */
    val bottomHeight: Int
        get() = if (mIfCurrentIsFullscreen) {
            64
        } else {
            36
        }

    fun isPlayListShowing(): Boolean {
        return isPlayListShowing
    }

    fun setPlayListShowing(playListShowing: Boolean) {
        isPlayListShowing = playListShowing
    }

    fun getPlaylist(): View? {
        return playlist
    }

    fun setPlaylist(playlist: View?) {
        this.playlist = playlist
    }

    /**
     * Toggles the lesson list over the player. Opening inflates a new list each time, hides the
     * top and bottom bars and shows the thumbnail layout. Closing clears and hides that layout but
     * does not restore the bars. An item tap asks the hosting activity to play that position, so
     * mContext must be a CourseLearningNewActivity.
     */
    fun showPlayList(datas: ArrayList<Detial>) {
        if (!isPlayListShowing) {
            playlist = LayoutInflater.from(mContext).inflate(R.layout.play_list, null)
            val adapter = DetialPlayListAdapter(datas)
            if (playlist != null) {
                (playlist as View).findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(mContext)
            }
            // The item handler clears the flag itself because dismissPlayList only removes views.
            adapter.setOnItemClickListener { adapter, view, position ->
                dismissPlayList()
                isPlayListShowing = false
                (mContext as CourseLearningNewActivity).playClass(position, false, false, false)
            }
            // A tap on the list background calls showPlayList again, and because the flag is then
            // true, that call closes the list.
            if (playlist != null) {
                (playlist as View).setOnClickListener { showPlayList(datas) }
            }
            if (playlist != null) {
                (playlist as View).findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
            }
            if (playlist != null) {
                (playlist as View).layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            }
            thumbImageViewLayout!!.addView(playlist)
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
     * Removes every child of the thumbnail layout, so a finish overlay goes too. It neither resets
     * isPlayListShowing nor hides the layout.
     */
    fun dismissPlayList() {
        thumbImageViewLayout!!.removeAllViews()
    }

    /**
     * Does the same removal as dismissPlayList, so either call clears both overlays.
     */
    fun dismissCompleteView() {
        thumbImageViewLayout!!.removeAllViews()
    }

    /**
     * Same effect as setCompleteViewCallback. Only one callback is held, so this replaces any
     * earlier one.
     */
    fun addCompleteViewCallback(callback: CompleteViewCallback) {
        completeViewCallback = callback
    }

    /**
     * Every hook has an empty default, so subclasses override only the taps they handle. With no
     * callback set, all of these taps do nothing.
     */
    abstract class CompleteViewCallback {
        open fun onReplayClick() {}
        open fun onNextClick() {}
        open fun onBackClick() {}
        open fun onShareClick() {}
        open fun onStarClick(favourite: Boolean) {}
        open fun onGoTextClick() {}
    }

    companion object {
        /**
         * defaultSpeeds and speedStr are paired by index, so both arrays must keep the same length
         * and order.
         */
        val defaultSpeeds = arrayOf(1f, 1.25f, 1.5f, 2f)
        val speedStr = arrayOf("1.0X", "1.25X", "1.5X", "2.0X")
    }
}
