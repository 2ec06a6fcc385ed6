/*
 * Runs the course playback screen: a video player on top and a non-swiping pager below with a
 * video course list, an audio page and a web introduction page, chosen by the radio group. The
 * presenter loads the course tree. onGetCourseInfoSuccess flattens it into result and into
 * findParent, which maps each detail to its course. playClass resolves a detail by course id or
 * flat index, then starts it as audio or video, sends the title through the handler, and starts a
 * one-second timer that reports progress. Playback state such as cert_id, course_id, lecture_id,
 * isAudio, playing and trial lives in the companion object, so it outlives any one instance. Trial
 * visitors see a join/consult bar and can play only audition courses.
 */
package com.norrinix.ykt.mvp.view.learn

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jaeger.library.StatusBarUtil
import com.liulishuo.filedownloader.AudioPlayerBSDialogFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.norrinix.R
import com.norrinix.exam.ExamActivity
import com.norrinix.videoplayer.CustomVedioNewView
import com.norrinix.videoplayer.CustomVedioView
import com.norrinix.videoplayer.VideoStateCallback
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.PayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.CERT
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.CourseLearnConstract
import com.norrinix.ykt.mvp.presenter.CourseLearnPresenter
import com.norrinix.ykt.mvp.view.fragment.AudioLearnFragment
import com.norrinix.ykt.mvp.view.fragment.VideoLearnFragment2
import com.norrinix.ykt.mvp.view.fragment.WebLearnFragment
import com.norrinix.ykt.mvp.view.mine.PlayerSettingActivity
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.bean.OrderResult
import com.norrinix.ykt.net.stract.BRCertBean
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.SectionBean
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.adapter.FragmentsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseApplication
import edu.melvora.swant.baselib.common.base.BaseMVPActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.common.widget.UnscrollableViewpager
import edu.melvora.swant.baselib.util.CircularAnim
import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.NetUtil
import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

/**
 * These equal the what codes the handler and the timer use, although those places compare and send
 * the literal numbers 0, 1 and 4.
 */
const val MESSAGE_UPDATE_PROGRESS = 0
const val MESSAGE_SYNC_AUDIO = 1
const val MESSAGE_UPDATE_TITLE = 4

class CourseLearningActivity : BaseMVPActivity<CourseLearnPresenter>(), CourseLearnConstract.View, RadioGroup.OnCheckedChangeListener,View.OnClickListener{
    /**
     * The back icon goes through onBackPressed so its play-list, fullscreen and picture-in-picture
     * handling apply; the join button passes cert_id and 6 to the presenter's createOrder.
     */
    override fun onClick(v: View?) {
        if (v?.id==R.id.tv_advisory){
            startActivity(Intent(this,BaseWebViewActivity::class.java).putExtra("url",Const.URL.BUSINESS_BRIAGE)
                .putExtra("finishWhenBack",true))
        }else if (v?.id==R.id.tv_join){
           presenter?.createOrder(cert_id,6)
        }else if (v?.id==R.id.iv_back){
            onBackPressed()
        }
    }

    /**
     * A new launch intent is delivered to this instance: the current video is paused, then
     * initView reads the new extras and rebuilds the presenter, fragments and pager adapter.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        player?.onVideoPause()
        initView(intent)
    }

    override fun initStatusBar() {
        UiUtil.setStatusTextColor(false, this)
        StatusBarUtil.setTranslucent(this)
    }

    /**
     * Computes the 16:9 height from the screen width on first use; for example, a width of 1080
     * gives 1080*9/16 = 607 after integer division. The result is kept in video_height for every
     * later layout.
     */
    val videoHeight: Int
        get() {
            if (video_height == 0) {
                video_height = UiUtil.getScreenWidth(this) * 9 / 16
            }
            return video_height
        }
    private var video_height: Int = 0
    private var lastLectureId: Int = 0
    /**
     * 1 when App.learn_type is CONTINUE, otherwise 0; sent to the video fragment, the presenter
     * and the exam screen.
     */
    private val isContinue: Int
        get() = if (App.learn_type == CONTINUE) 1 else 0

    /**
     * Finishes every CourseLearningActivity in the application's activity list before
     * super.onCreate, since they all share the companion state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        finishIfExit()
        LogUtils.e("TAG=============90课程详情")
        super.onCreate(savedInstanceState)
        // sp must be set before initView, which reads the picture-in-picture preference from it.
        sp = getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        setContentView(R.layout.activity_course_learning)
        UiUtil.setStatusBarHeight(this, findViewById<LinearLayout>(R.id.ll_permission))
        initView(intent)
    }

    private fun initView(intent: Intent?) {
        if (intent != null) {
            // cert_id changes only when the extra is present; otherwise the companion's value, or
            // the persisted one, stays in use.
            if (intent.hasExtra("cert_id")) {
                cert_id = intent.getIntExtra("cert_id", 0)
            }
            trial = intent.getBooleanExtra("visiter",false)
            course_id = intent.getIntExtra("course_id", 0)
            lecture_id = intent.getIntExtra("lecture_id", 0)
            is_continue = intent.getBooleanExtra("is_continue", false)
        }
        presenter = CourseLearnPresenter(this)
        player = findViewById(R.id.player)
        orientationUtils = OrientationUtils(this, player)
        player?.layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight)
        player?.getTitleTextView()?.setVisibility(View.GONE)
        player?.backButton?.visibility = View.GONE
        // orientationUtils rotates the screen, then startWindowFullscreen creates a separate
        // fullscreen player view, which videoAllCallBack.onEnterFullscreen swaps into player.
        player?.fullscreenButton?.setOnClickListener {
            orientationUtils?.resolveByClick()
            player?.startWindowFullscreen(this@CourseLearningActivity, true, true)
        }
        player?.addCompleteViewCallback(completeCallback)
        player?.setVideoAllCallBack(videoAllCallBack)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        adapter = FragmentsPagerAdapter(supportFragmentManager)
        video_learn = VideoLearnFragment2.newInstance(isContinue,if (trial) 1 else 0)
        audio_learn = AudioLearnFragment()
        // The audio page's play control. In video mode it switches to audio only when something is
        // playing and the detail reports an enabled resource. In audio mode it presses the
        // player's start button, but only when the player is paused, playing or auto-completed. In
        // any other state it returns, first showing a toast to trial users when the course is not
        // an audition.
        audio_learn?.playerController = object : View.OnClickListener {
            override fun onClick(view: View?) {
                val detial = playing
                if (detial == null) {
                    showToast("请选择课程")
                    return
                }
                if (!isAudio) {
                    val has_audio = detial.hasEnableRes(isAudio)
                    if (has_audio) {
                        if (isPlaying && !isAudio) {
                            switchToAudio()
                        }
                    } else {
                        showToast("没有找到有效的音频文件")
                    }
                } else {
                    if (player?.currentState != GSYVideoView.CURRENT_STATE_PAUSE && player?.currentState != GSYVideoView.CURRENT_STATE_PLAYING && player?.currentState != GSYVideoView.CURRENT_STATE_AUTO_COMPLETE) {
                        if(trial){
                            if (course!=null&&course?.is_audition==1){
                                return
                            }
                            T.showToast(this@CourseLearningActivity,"该视频不是试听课程",R.drawable.toast_faild)
                        }
                        return
                    }
                    player?.startButton?.performClick()
                }
            }
        }
        web_learn = WebLearnFragment()
        adapter?.addFragment(video_learn!!, "video")
        adapter?.addFragment(audio_learn!!, "audio")
        adapter?.addFragment(web_learn!!, "web")
        // For trial users the visitor bar is shown, and the pager gets a 55dp bottom margin so the
        // bar does not cover it.
        if(trial){
            findViewById<LinearLayout>(R.id.ll_vister).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_join).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_advisory).setOnClickListener(this)
            val params=findViewById<UnscrollableViewpager>(R.id.vp).layoutParams as FrameLayout.LayoutParams
            params.setMargins(0, 0, 0, UiUtil.dp2px(mContext, 55).toInt())
        }
        // A limit of 3 keeps all three fragments alive, so their views exist when the back handler
        // and the handler call requireView.
        findViewById<UnscrollableViewpager>(R.id.vp).offscreenPageLimit = 3
        findViewById<UnscrollableViewpager>(R.id.vp).adapter = adapter
        findViewById<UnscrollableViewpager>(R.id.vp).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                // While scrolling away from page 0 or 1, the player slides left by screen width
                // times the scroll fraction. Halfway from page 0 it sits at −0.5 width, and on
                // page 1 it is a full width off-screen.
                if (position == 0 || position == 1) {
                    player?.translationX = -UiUtil.getScreenWidth(this@CourseLearningActivity.mContext) * (position + positionOffset)
                }
            }
            override fun onPageSelected(position: Int) {
                // Touch control of the video is enabled only while the video page is selected.
                player?.touchable = position == 0
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        val rg: RadioGroup? = findViewById(R.id.rg)
        rg?.setOnCheckedChangeListener(this)
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            if (player != null) {
                // Picture-in-picture is offered only to non-trial users on Android O or later who
                // have turned on ALLOW_PIP; when the player asks, the lambda enters that mode.
                val allow = if (!trial && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) sp?.getBoolean(Const.SP.ALLOW_PIP, false) else false
                this.player?.setSupportPictureInPicture(allow!!) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        enterPictureInPictureMode()
                    }
                }
            }
        }
    }

    /**
     * The window's aspect ratio is taken from the player's current pixel size, so it matches the
     * video area being shown.
     */
    override fun enterPictureInPictureMode() {
        val params: PictureInPictureParams.Builder = PictureInPictureParams.Builder()
        val width = player?.width
        val height = player?.height
        val aspectRatio = Rational(width!!, height!!)
        params.setAspectRatio(aspectRatio).build()
        enterPictureInPictureMode(params.build())
    }

    /**
     * The three preferences are reread on every start so changes made in PlayerSettingActivity
     * apply on return.
     */
    override fun onStart() {
        super.onStart()
        allowAutoPlay = sp?.getBoolean(Const.SP.ALLOW_AUTO_PLAY, true)!!
        default_hd = sp?.getInt(Const.SP.VIDEO_PLAY_LV, 1)!!
        cache_with_playing = sp?.getBoolean(Const.SP.CACHE_WHEN_PLAYING, false)!!
        if (player != null && !isAudio) {
            player?.onVideoResume()
        }
    }

    /**
     * From Android O on, video resumes in onStart/onRestart and pauses only in onStop.
     * Picture-in-picture pauses the activity without stopping it, so video keeps playing in the
     * small window. Earlier versions pause and resume in onPause/onResume. Audio mode is never
     * paused by these lifecycle calls.
     */
    override fun onRestart() {
        super.onRestart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (player != null && !isAudio) {
                player?.onVideoResume()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (player != null && !isAudio) {
                player?.onVideoResume()
            }
        }
        // Bottom padding equal to the navigation bar height keeps the pager above the bar.
        val height = UiUtil.getNavigationHeight(this)
        if (height > 0) {
            val layout = findViewById<FrameLayout>(R.id.fl_root)
            layout?.setPadding(0, 0, 0, height)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (player != null && !isAudio) {
                player?.onVideoPause()
            }
        }
    }

    override fun onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (player != null && !isAudio) {
                player?.onVideoPause()
            }
        }
        super.onStop()
    }

    /**
     * Besides stopping the timer and releasing the player, this clears the companion's playing
     * detail and opened course id, which would otherwise carry into the next instance. Pending
     * handler messages 0, 1 and 4 are removed before the handler is dropped.
     */
    override fun onDestroy() {
        if (updateTask != null) {
            updateTask!!.cancel()
            updateTask = null
        }
        if (update_timer != null) {
            update_timer!!.cancel()
            update_timer = null
        }
        if (player != null) {
            player?.onVideoPause()
            player?.release()
        }
        orientationUtils?.releaseListener()
        player = null
        lastLectureId = 0
        playList = null
        playing = null
        isPlaying = false
        opend_course_id = 0
        handler?.removeMessages(1)
        handler?.removeMessages(0)
        handler?.removeMessages(4)
        handler = null
        if (orientationUtils != null) orientationUtils!!.releaseListener()
        super.onDestroy()
    }

    /**
     * Entering picture-in-picture hides the title bar and pager, drops the padding and stretches
     * the player over the window; leaving restores them along with the 16:9 height.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        val height = UiUtil.getNavigationHeight(this)
        if (isInPictureInPictureMode) {
            findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.GONE
            findViewById<UnscrollableViewpager>(R.id.vp).visibility = View.GONE
            val layout = findViewById<FrameLayout>(R.id.fl_root)
            layout?.setPadding(0, 0, 0, 0)
            player?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        } else {
            findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.VISIBLE
            findViewById<UnscrollableViewpager>(R.id.vp).visibility = View.VISIBLE
            if (height > 0) {
                val layout = findViewById<FrameLayout>(R.id.fl_root)
                layout?.setPadding(0, 0, 0, height)
            }
            player?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                videoHeight
            )
        }
    }

    /**
     * Checks run in order, and each early return consumes the press: an open fullscreen play list;
     * landscape/fullscreen; on Android O or later with the video page, video mode, playback
     * running and ALLOW_PIP on, it enters picture-in-picture instead of leaving; an open fl_more
     * panel, which collapses with an animation. Only after all of these does the screen close.
     */
    override fun onBackPressed() {
        if (player?.isPlayListShowing!!) {
            player?.showPlayList(result)
            return
        }
        if (orientationUtils?.isLand == 1) {
            orientationUtils?.backToProtVideo()
            if (GSYVideoManager.backFromWindowFull(this)) {
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && findViewById<UnscrollableViewpager>(R.id.vp).currentItem == 0 && !isAudio && isPlaying) {
            val allow = sp?.getBoolean(Const.SP.ALLOW_PIP, false)
            if (allow!!) {
                enterPictureInPictureMode()
                return
            }
        }
        if (video_learn != null) {
            if (video_learn!!.requireView().findViewById<FrameLayout>(R.id.fl_more) != null) {
                val more = video_learn!!.requireView().findViewById<FrameLayout>(R.id.fl_more)
                if (more != null && more.visibility == View.VISIBLE) {
                    val fab_more = video_learn!!.requireView().findViewById<FloatingActionButton>(R.id.fab_more)
                    fab_more?.post {
                        CircularAnim.hide(video_learn?.requireView()?.findViewById<FrameLayout>(R.id.fl_more))
                            .triggerView(video_learn?.requireView()?.findViewById<FloatingActionButton>(R.id.fab_more))
                            .go()
                    }
                    return
                }
            }
            // Detaching the callback stops completion and progress reporting from firing while the
            // screen closes.
            player?.setVideoAllCallBack(null)
            course_id = 0
            lecture_id = 0
            cert_id = 0
        }
        super.onBackPressed()
    }

    /**
     * Switching to audio while video is playing restarts the same detail as audio with seek on,
     * resuming at its last_learn_second; otherwise it only clears the opened course and refreshes
     * the selected row. Switching to video mirrors this.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.rb_audio) {
            findViewById<UnscrollableViewpager>(R.id.vp).currentItem = 1
            if (!isAudio && isPlaying){
                playClass(playing!!, true, true,true)
            } else {
                opend_course_id=0
                video_learn?.courseAdapter?.notifyItemChanged(video_learn?.courseAdapter!!.selectIndex)
            }
        } else if (checkedId == R.id.rb_vedio) {
            findViewById<UnscrollableViewpager>(R.id.vp).currentItem = 0
            if (isAudio && isPlaying){
                playClass(playing!!, false, true, true)
            } else {
                audio_learn?.switchStateAnimate(false)
                audio_learn?.resetUI()
            }
        } else if (checkedId == R.id.rb_web) {
            findViewById<UnscrollableViewpager>(R.id.vp).currentItem = 2
        }
    }

    /**
     * Resolves which detail to play. With courseId it takes index in that course's detail array;
     * without it, index in the flat result list, with the course found through parent_couser_id.
     * Non-trial video on a non-Wi-Fi network with ALLOW_PLAY off shows a dialog pointing to the
     * settings and returns false.
     */
    fun playClass(courseId:Int?,index: Int, isAudio: Boolean, seek: Boolean,switchCheckState:Boolean=true): Boolean {

        LogUtils.e("1TAGYY============$courseId")
        LogUtils.e("2TAGYY============$index")
        LogUtils.e("3TAGYY============$isAudio")
        LogUtils.e("4TAGYY============$seek")
        LogUtils.e("5TAGYY============$switchCheckState")

        if (!trial&&!isAudio && !NetUtil.isWifi(mContext) &&
            !getSharedPreferences(CACHE, Context.MODE_PRIVATE).getBoolean(
                Const.SP.ALLOW_PLAY, true)) {
            AlertDialog.Builder(mContext)
                .setTitle("提醒")
                .setMessage("当前网络环境不允许播放视屏,是否前往设置")
                .setPositiveButton("前往设置") { _, _ ->
                    startActivity(Intent(mContext, PlayerSettingActivity::class.java))
                }
                .setNegativeButton("取消", null)
                .create()
                .show()
            return false
        } else {
            // A nonzero course_id here is still the previous course, so its flat row is saved for
            // the private overload to refresh after the switch.
            if (course_id!=0) {
                needClear = true
                playing_position = CourseLearnHelper.findPosition(video_learn?.data, course_id, null)
            } else {
                needClear = false
            }
            // The id of the detail being replaced is kept so its row can be refreshed after the
            // switch.
            val data = CourseLearningActivity.playing
            if (data!=null){
                lastLectureId = data.id!!.toInt()
            }
            if (courseId!=null){
                course = CourseLearnHelper.findCourse(this.data, courseId)
                playList = course?.detail
                playing = playList?.get(index)
            }else{
                playing = result[index]
                course = CourseLearnHelper.findCourse(this.data,playing?.parent_couser_id)
                playList = course?.detail
            }
            if (course!=null){
                video_learn?.courseAdapter?.selectItem(course!!)
            }
            lecture_id = CourseLearningActivity.playing?.id!!.toInt()
            if (courseId!=null){
                course_id=courseId
            }else{
                // findParent is filled by getSimpleList; a lecture id missing from it throws at
                // the !!.
                course_id = findParent[lecture_id]!!
            }

            return playClass(playing!!, isAudio, seek,switchCheckState)
        }
    }

    private var needClear = false
    /**
     * Starts the given detail. A trial user is refused unless the current course is an audition.
     * The title goes to the handler as message 4. An audio request with no mp3 URL falls back to
     * video, and a video request with no video URLs falls back to audio; in both cases the radio
     * button is switched to match.
     */
    private fun playClass(playing: Detial, is_audio: Boolean, seek:Boolean,switchCheckState: Boolean,): Boolean {
        lecture_id = playing.id!!.toInt()
        if (trial&&(course==null||course?.is_audition!=1)){
            T.showToast(mContext,"该${if(isAudio) "音频" else "视频"}\n不是试听课程",
                R.drawable.toast_faild)
            return false
        }
        // isPlaying is always false after this, so the block below always runs and marks the new
        // detail as playing at its end.
        if (isPlaying) {
            isPlaying = false
        }
        if (!isPlaying) {
            val title = playing.title
            val message: Message = Message()
            message.what = 4
            val bundle: Bundle = Bundle()
            bundle.putString("title", title)
            message.data = bundle
            handler?.sendMessage(message)
            val mp3_url = playing.mp3_url
            val video_url = playing.getUrls()
            if (is_audio) {
                if (TextUtils.isEmpty(mp3_url)) {
                    showToast("该课程不存在音频文件")
                    isAudio = false
                    player?.setUp(video_url, cache_with_playing, title!!, title)
                    // Checking the button runs onCheckedChanged, which here only moves the pager
                    // and resets UI, because isAudio already matches and isPlaying is false.
                    findViewById<RadioButton>(R.id.rb_vedio).isChecked = true
                } else {
                    backable = false
                    isAudio = true
                    player?.setUp(mp3_url, cache_with_playing, File(App.videoCache), title)
                }
                // Posted so it runs after the player is laid out; with seek off, the resume notice
                // is offered instead of jumping automatically.
                player?.post {
                    if (!seek) {
                        showSeekNotice(this@CourseLearningActivity, player!!, playing.last_learn_second)
                    }
                }
            } else {
                backable = false
                if (video_url.isEmpty()) {
                    if (player?.isIfCurrentIsFullscreen!!) {
                        player?.dismissPlayList()
                        player?.fullscreenButton?.performClick()
                    }
                    isAudio = true
                    showToast("该课程不存在视频文件")
                    player?.setUp(mp3_url, cache_with_playing, File(App.videoCache), title)
                    findViewById<RadioButton>(R.id.rb_audio).isChecked = true
                } else {
                    isAudio = false
                    player?.setUp(video_url, cache_with_playing, title!!, title)
                    player?.post {
                        if (!seek) {
                            showSeekNotice(
                                this@CourseLearningActivity,
                                player!!,
                                playing.last_learn_second
                            )
                        }
                    }
                }
            }
            // With seek on, playback starts at the saved point; for example, last_learn_second 95
            // starts at 95000 ms.
            if (seek) {
                player?.setSeekOnStart(playing.last_learn_second * 1000L)
            }
            web_learn?.proxyLoad(Const.URL.API + "mv2/index/lecture-introduce?lecture_id=" + playing.id)
            lecture_id = playing.id!!.toInt()
            isPlaying = true
            if (audio_learn != null) {
                // The audio page's speed label is indexed by the player's current speed selection.
                val speedStr = CustomVedioNewView.speedStr
                audio_learn?.updateSpeed("播放速度：" + speedStr[player!!.selectSpeed])
            }
            player?.startPlayLogic()
            if (!trial){
                initUpdateTask()
            }
        }
        // Refreshes the previous and the new lecture rows when there was a previous lecture, or
        // only the new row (passing true) on the first play.
        if (switchCheckState) {
            player?.post {
                if (lastLectureId != 0) {
                    video_learn?.notifyUiChanged(lastLectureId, false)
                    video_learn?.notifyUiChanged(playing.id!!.toInt(), false)
                } else {
                    video_learn?.notifyUiChanged(playing.id!!.toInt(), true)
                }
            }
        }
        if(needClear){
            player?.post(Runnable { video_learn?.courseAdapter?.notifyItemChanged(playing_position) })
        }
        return true
    }

    var rl_root: RelativeLayout? = null
    var seek_notice: View? = null
    /**
     * Removes any earlier notice first, then shows one only when the saved position is over 180
     * seconds; for example, 200 shows it and 150 does not. Its seek button jumps to last*1000 ms
     * and starts playing. A one-shot Timer removes it after 10 seconds by posting to the view's
     * thread.
     */
    fun showSeekNotice(context:Context, player:CustomVedioView, last:Int) {
            if (seek_notice != null) {
                rl_root?.removeView(seek_notice)
            }
            if (last > 180) {
                rl_root = findViewById(R.id.rl_root)
                val inflater: LayoutInflater = LayoutInflater.from(context)
                seek_notice = inflater.inflate(R.layout.video_seek_notice, null)
                seek_notice?.findViewById<ImageView>(R.id.iv_seek_close)?.setOnClickListener {
                    rl_root?.removeView(
                        seek_notice
                    )
                }
                seek_notice?.findViewById<TextView>(R.id.tv_seek_time)?.text = "您上次观看到 " + SUtil.secToTime(
                    last,
                    false
                )
                seek_notice?.findViewById<TextView>(R.id.tv_seek)
                    ?.setOnClickListener {
                        player.setSeekOnStart(last * 1000L)
                        player.startPlayLogic()
                        rl_root?.removeView(seek_notice)
                    }
                val layoutParams: RelativeLayout.LayoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                layoutParams.setMargins(
                    UiUtil.dp2px(context, 12).toInt(),
                    0,
                    0,
                    UiUtil.dp2px(context, player.getBottomHeight()).toInt()
                )
                seek_notice?.layoutParams = layoutParams
                rl_root?.addView(seek_notice)
                val notice = seek_notice
                var timer: Timer? = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        rl_root?.post { rl_root?.removeView(notice) }
                        timer?.cancel()
                        timer = null
                    }
                }, (10 * 1000).toLong())
            }

    }
    var times: Int = 0
    private var updateTask: TimerTask? = null
    private var update_timer: Timer? = null
    /**
     * Cancels any earlier task and timer, then schedules a fresh task that runs every second after
     * a one-second delay. Only ticks that find the player playing count. In audio mode each such
     * tick posts message 1 with position and duration in seconds and stores the position in
     * playing.last_learn_second. Every 15th counted tick sends message 0, so progress is reported
     * about every 15 seconds of actual playback.
     */
    private fun initUpdateTask() {
        if (updateTask != null) {
            updateTask?.cancel()
            updateTask = null
        }
        if (update_timer != null) {
            update_timer?.cancel()
            update_timer = null
        }
        if (update_timer == null) {
            update_timer = Timer()
        }
        val task = object : TimerTask() {
            override fun run() {
                if (player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING) {
                    times++
                    if (isAudio && isPlaying) {
                        player?.post{
                            val msg = Message()
                            msg.what = 1
                            msg.arg1 = (player?.currentPositionWhenPlaying!! / 1000).toInt()
                            msg.arg2 = (player?.duration!! / 1000).toInt()
                            playing?.last_learn_second = msg.arg1
                            handler?.sendMessage(msg)
                        }
                    }
                    if (times % 15 == 0) {
                        handler?.sendEmptyMessage(0)
                    }
                }
            }
        }
        updateTask = task
        times = 0
        update_timer?.schedule(task, 1000, 1000)
    }

    // what: 0 reports progress, 1 refreshes the audio progress UI, 4 updates the title
    @SuppressLint("HandlerLeak")
    private var handler: Handler? = object : Handler() {
        // Message 0 sends the companion ids, isContinue and progress_2 to the presenter. Message 1
        // touches only the audio page in audio mode: an arg1 of 0 resets it, anything else fills
        // in the times and the seek bar. The bar's max is reset only when the duration changes.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                presenter?.updateProgress(cert_id,lecture_id,course_id,isContinue,progress_2)
            } else if (msg.what == 1) {
                if (isAudio&&audio_learn!=null) {
                    if (msg.arg1 > 0){
                        audio_learn!!.requireView().findViewById<TextView>(R.id.tv_progress)?.setText(SUtil.secToTime(msg.arg1, false))
                        audio_learn!!.requireView().findViewById<TextView>(R.id.tv_max)?.setText(SUtil.secToTime(msg.arg2, false))
                        if (audio_learn!!.seekBar?.max != msg.arg2){
                            audio_learn!!.seekBar?.max = msg.arg2
                        }
                        audio_learn!!.seekBar?.progress = msg.arg1
                    }else{
                        audio_learn!!.resetUI()
                    }

                }
            }else if(msg.what==4){
                //更新课程详情title
                val title = msg.data?.getString("title")
                findViewById<TextView>(R.id.tv_course_title).text = title
            }
        }
    }

    /**
     * Flat row of the previously current course, set in the public playClass; -1 until then.
     */
    private var playing_position = -1

    /**
     * Handles the end-of-play overlay: next plays the following flat item, and replay restarts.
     * The test button confirms, then opens ExamActivity for a result with code 1. Share works only
     * once course_id is positive. The star adds or removes the favourite through the presenter.
     */
    var completeCallback: CustomVedioView.CompleteViewCallback = object : CustomVedioView.CompleteViewCallback() {
        override fun onBackClick() {
            onBackPressed()
        }

        override fun onNextClick() {
            player?.dismissCompleteView()
            autoNext()
        }

        override fun onReplayClick() {
            player?.dismissCompleteView()
            player?.startPlayLogic()
        }

        override fun onGoTextClick() {
            val dialog = DialogFrag4Notice.newInstance(
                "提醒",
                "确认开始课后测试?",
                arrayListOf("取消", "开始测试")
            )
            dialog.setClick(ClickProxy { v ->
                if (v.id == R.id.positive) {
                    startActivityForResult(Intent(mContext, ExamActivity::class.java)
                        .putExtra("cert_id", cert_id)
                        .putExtra("course_id", course_id)
                        .putExtra("is_continue",isContinue), 1)
                    player?.dismissCompleteView()
                }
                dialog.dismiss()
            })
            dialog.show(supportFragmentManager, "test")
        }

        override fun onShareClick() {
            if (course_id > 0) {
                startActivity(Intent(this@CourseLearningActivity, ShareActivity::class.java)
                    .putExtra("course_id", course_id)
                    .putExtra("cert_id", cert_id))
            }
        }

        override fun onStarClick(starClick: Boolean) {
            if (starClick) {
                presenter?.addToFavourite(cert_id,lecture_id,course_id, App.learn_type == CONTINUE)
            } else {
                presenter?.removeFavourite(cert_id,lecture_id,course_id, App.learn_type == CONTINUE)
            }
        }
    }

    var isPlaying: Boolean = false

    //章节
    var course: CourseInfo? = null
    //播放列表（一个章节下的课程）
    var playList: Array<Detial>? = null
    var is_continue: Boolean = false

    var data: List<SectionBean>? = null

    var result: ArrayList<Detial> = ArrayList()
    /**
     * Appends every detail of every course to result in section order and maps each detail id to
     * its course_id in findParent. For sections [c1: d1, d2] and [c2: d3], result becomes [d1, d2,
     * d3] and d3 maps to c2. last, autoNext and switchToAudio step through this list, which
     * crosses course boundaries.
     */
    private fun getSimpleList(data:List<SectionBean>?): ArrayList<Detial> {
        if (data!=null){
            val iterator: Iterator<SectionBean> = data.iterator()
            while (iterator.hasNext()) {
                val section = iterator.next()
                if (section.courseList!=null){
                    for (info in section.courseList!!) {
                        result.addAll(info.detail!!)
                        info.detail?.forEach {
                            findParent.put(it.id!!.toInt(),info.course_id)
                        }
                    }
                }
            }
        }
        return result
    }

    var findParent:HashMap<Int,Int> = HashMap()
    private var allowAutoPlay:Boolean = false
    private var default_hd: Int = 0
    var sp: SharedPreferences? = null
    var cache_with_playing: Boolean = true
    var player: CustomVedioView? = null
    var orientationUtils: OrientationUtils? = null
    var adapter: FragmentsPagerAdapter? = null
    var video_learn: VideoLearnFragment2? = null
    var audio_learn: AudioLearnFragment? = null
    var web_learn: WebLearnFragment? = null
    private var last_learn_course_id: Int = 0
    /**
     * Set false while a new source is set up in playClass and true again in onPrepared.
     */
    var backable: Boolean = true

    companion object {
        /**
         * Walks the application's activity list and finishes every instance of this screen.
         */
        fun finishIfExit() {
            val activitys = BaseApplication.getInstance().activitys
            if (activitys != null) {
                for (ac in activitys) {
                    if (ac is CourseLearningActivity) {
                        ac.finish()
                    }
                }
            }
        }

        /**
         * Adds one to review_test_count and stores score for every course with this id in
         * App.cert_bean; each matching course's progress must be non-null for the !! to pass.
         */
        fun updateTestResult(courseId: Int, score: Int) {
            if (App.cert_bean != null && App.cert_bean?.lectureInfo != null) {
                for (bean in App.cert_bean?.lectureInfo!!) {
                    if (bean.courseList != null) {
                        for (info in bean.courseList!!) {
                            if (courseId == info.course_id) {
                                info.progress?.review_test_count = info.progress?.review_test_count!! + 1
                                info.progress?.review_test_score = score
                            }
                        }
                    }
                }
            }
        }

        /**
         * Parses the JSON and rejects it when lectureInfo is missing. The version goes into App.sp
         * under valueKey + "_" + cert_id, written synchronously with commit. The data is written
         * to the cache directory under versionKey + "_" + cert_id + "_" + version. Then
         * App.cert_bean and the persisted cert_id are updated. For cert 12 at version 3, the key
         * ends in "_12" and the file name ends in "_12_3". Any exception returns false.
         */
        fun saveCertBean(
            json: String,
            cert_id: Int,
            valueKey: String = Const.SP.CERT_BEAN_VERSION,
            versionKey: String = Const.SP.CERT_BEAN
        ): Boolean {
            try {
                val bean = createGson().fromJson(json, BRCertBean::class.java)
                if (bean == null || bean.data?.lectureInfo == null) {
                    Log.d("cert_bean", "save bean faild: lectureInfo is null")
                    return false
                }
                App.sp?.edit()?.putInt(valueKey + "_" + cert_id, bean.version)?.commit()
                // The file holds the certificate's data, as App reads it back
                FileUtils.writeByteArrayToFile(
                    createGson().toJson(bean.data).toByteArray(Charsets.UTF_8),
                    BaseApplication.getInstance().cacheDir.absolutePath,
                    versionKey + "_" + cert_id + "_" + bean.version
                )
                App.cert_bean = bean.data
                this.cert_id = cert_id
                return true
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * The getter falls back to the "cert_id" preference while the field is 0; the setter
         * ignores 0 and unchanged values and otherwise persists the id, so it survives a process
         * restart.
         */
        var cert_id: Int = 0
            get() {
                if (field == 0) {
                    field = App.sp?.getInt("cert_id", 0)!!
                }
                return field
            }
            set(cert_id: Int) {
                if (cert_id != 0 && field != cert_id) {
                    App.sp?.edit()?.putInt("cert_id", cert_id)?.apply()
                    field = cert_id
                }
            }

        /**
         * A progress update refreshes a row only when that row's course equals this id.
         */
        var opend_course_id: Int = 0
        var course_id: Int = 0
        var lecture_id: Int = 0

        var trial:Boolean = false

        // 判断是视频还是音频
        @get:JvmName("audioMode")
        var isAudio: Boolean = false

        /**
         * The property's getter is renamed audioMode on the JVM, so this function can keep the
         * name isAudio without clashing with it.
         */
        fun isAudio() = isAudio
        var playing: Detial? = null
    }


    /**
     * An order for this certificate already exists, so the screen closes and the payment screen
     * for that order opens with product_type "1".
     */
    override fun OnOrderExist(data: OrderResult) {
        finish()
        startActivity(Intent(mContext,OrderPayEntryActivity::class.java).putExtra("num",data?.order_num).putExtra("product_type","1"))
    }

    /**
     * The payment screen opens for a result; onActivityResult closes this screen when PAY_FOR_CRIT
     * returns RESULT_OK.
     */
    override fun onCreateOrderSuccess(data: OrderResult) {
        startActivityForResult(Intent(mContext,PayEntryActivity::class.java).putExtra("orderNum",data?.order_num)
            .putExtra("data",data as Serializable?),Const.REQUEST_CODE.PAY_FOR_CRIT)
    }

    /**
     * Stores the server's last second on the detail and raises max_learn_second to it if that is
     * higher. Beyond 95% of video_duration it counts as watched in full: with a duration of 600, a
     * max of 575 (0.958) becomes 600, while 570 (exactly 0.95) stays. The course row is refreshed
     * only when it is the opened course, and share == 1 opens ShareActivity.
     */
    override fun onUpdateProgressSuccess(cert_id:Int,lecture_id:Int,course_id:Int,last: Int,share:Int) {
        val detial = CourseLearnHelper.findDetial(data, lecture_id)
        detial?.last_learn_second = last
        if (detial?.max_learn_second!! < detial.last_learn_second) {
            detial.max_learn_second = detial.last_learn_second
        }
        val videoDuration = detial.video_duration!!.toInt()
        if (detial.max_learn_second * 1.0 / videoDuration > 0.95) {
            detial.max_learn_second = videoDuration
        }
        val position = CourseLearnHelper.findPosition(data, course_id, lecture_id)
        val entity:MultiItemEntity? = video_learn?.courseAdapter?.getItem(position)
        if (entity is CourseInfo){
            if (opend_course_id==entity.course_id){
                video_learn?.courseAdapter?.notifyItemChanged(position)
            }
        }
        if(share==1){
            startActivity(Intent(this,ShareActivity::class.java).putExtra(
                "cert_id",cert_id).putExtra("course_id",course_id)
            )
        }
    }
    override fun onGetCourseInfoSuccess(data: com.norrinix.ykt.net.bean.CourseInfo) {
        this.data = data?.lectureInfo
        // Sharing needs a token; for trial users it also needs has_audition == 1, and every user
        // needs App.learn_type to be CERT.
        shareable = if (TextUtils.isEmpty(App.token)) false else if(trial) data?.has_audition==1&&App.learn_type ==CERT else App.learn_type == CERT
        if (video_learn == null) {
            player?.postDelayed({
                this@CourseLearningActivity.runOnUiThread {
                    video_learn?.shareable = shareable
                    video_learn?.onGetCourseInfoSuccess(data?.lectureInfo!!)
                } }, 1000
            )
        } else {
            video_learn?.shareable=shareable
            video_learn?.onGetCourseInfoSuccess(data?.lectureInfo!!)
        }
        // After the fragment gets the tree, the same tree is flattened into result and findParent
        // for index-based navigation.
        last_learn_course_id = data?.last_learn_course_id!!
        getSimpleList(data.lectureInfo)
    }

    override fun onGetCourseInfoFaild(msg: String) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode== Activity.RESULT_OK&&requestCode==Const.REQUEST_CODE.PAY_FOR_CRIT){
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * The current second is saved as last_learn_second before replaying the same flat item as
     * audio with seek on, so audio resumes where video stopped.
     */
    fun switchToAudio() {
        isAudio = true
        if (playing != null) {
            playing?.last_learn_second = progress_2
            playClass(null,result.indexOf(playing!!),isAudio, true)
        }
    }

    /**
     * Steps back one item in the flat list, which can cross into the previous course; at index 0
     * it only shows a toast.
     */
    fun last() {
        isPlaying = false
        val index = result.indexOf(playing)
        if (index > 0){
            playClass(null,index - 1,isAudio,false)
        }else{
            showToast("没有上一节课程了")
        }
    }

    /**
     * Trial users never advance automatically; at the last flat item it only shows a toast.
     */
    fun autoNext() {
        if(!trial){
            isPlaying=false
            val index = result.indexOf(playing)
            if (index < result.size-1) {
                playClass(null,index + 1,isAudio,false)
            }else{
                showToast("没有下一节课程了")
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING) {
            player?.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.GONE
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<LinearLayout>(R.id.ll_title_bar).visibility = View.VISIBLE
        }
    }

    /**
     * The player position in whole seconds, for example 65400 ms gives 65; 0 when there is no
     * player.
     */
    val progress_2: Int
        get() = if (player != null) (player?.currentPositionWhenPlaying!! / 1000).toInt() else 0

    var audioPlayList: AudioPlayerBSDialogFragment?=null
    fun showCacheDialog(audio:Boolean,down:Boolean,hd:Boolean) {
        audioPlayList = AudioPlayerBSDialogFragment(audio,down,result,hd)
        audioPlayList?.show(supportFragmentManager,"audio_play_list")
    }

    /**
     * Works only while playing and before the end; it jumps by restarting playback 15 seconds
     * later.
     */
    fun next15s() {
        val max = player?.duration
        LogUtils.e("progressTAGmethod==========onStartPrepared============$progress_2=======${player?.currentState}------$max===${player?.currentPositionWhenPlaying!!}")
        if (max!=null&&player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING && max > player?.currentPositionWhenPlaying!!) {
            player?.setSeekOnStart(player!!.currentPositionWhenPlaying + 15*1000L)
            player?.startPlayLogic()
        }
    }

    /**
     * The target is clamped at 0, so at 9 seconds it goes back to the start rather than to −6
     * seconds.
     */
    fun last15s() {
        if (player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING && 0 < player?.currentPositionWhenPlaying!!) {
            val target = player?.currentPositionWhenPlaying!! - 15*1000
            player?.setSeekOnStart(if (target >= 0) target else 0L)
            player?.startPlayLogic()
        }
    }

    /**
     * progress is in seconds and converted to milliseconds for the restart.
     */
    fun seekTo(progress: Long, max: Long) {
        player?.setSeekOnStart(progress*1000L)
        player?.startPlayLogic()
    }

    var shareable: Boolean = false
    private var videoAllCallBack: VideoStateCallback = object : VideoStateCallback() {
        // A non-trial user's completion reports the full duration as progress. In audio mode with
        // auto-continue on, a set closeWhenFinish stops the countdown instead of advancing. In
        // video mode without auto-continue, the completion overlay is shown, with the test option
        // decided by course.testable(playing).
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            if (!trial){
                presenter?.updateProgress(cert_id,lecture_id,course_id,isContinue,(player?.duration!! /1000).toInt())
            }
            super.onAutoComplete(url, *objects)
            if (isAudio) {
                audio_learn?.switchStateAnimate(false)
                if (video_learn?.auto_play_continue!!) {
                    if (audio_learn?.closeWhenFinish!!) {
                        audio_learn?.flag = 0
                        audio_learn?.stopCountDownTimer()
                    } else {
                        autoNext()
                    }
                }
            } else {
                if (video_learn?.auto_play_continue!!) {
                    autoNext()
                }else{
                    if (course!=null&&playing!=null&&player!=null){
                        player?.showCompleteView(course?.testable(playing)!!)
                    }
                }
            }
        }

        override fun onComplete(url: String?, vararg objects: Any?) {}
        // Rotation is enabled only once playback is prepared. The screen is kept on only for
        // video. With auto-play off, the player pauses as soon as it is prepared.
        override fun onPrepared(url: String?, vararg objects: Any?) {
            super.onPrepared(url, *objects)
            orientationUtils?.setEnable(player!!.isRotateWithSystem)
            //开始播放了才能旋转和全屏
            if (isAudio) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            backable=true
            if (isAudio) {
                audio_learn?.switchStateAnimate(true)
            }
            player?.isFavourite = playing!=null&&playing?.is_favorite==1
            if (!allowAutoPlay){
                player?.onVideoPause()
            }

        }

        // Fullscreen uses a separate player view passed as objects[1]. player is pointed back at
        // the normal view, and the speed and quality position are copied so they carry over.
        override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
            val speed = player!!.speed
            super.onQuitFullscreen(url, *objects)
            player = (objects as Array<Any?>)[1] as CustomVedioView
            player?.setSpeed(speed)
            player?.mSourcePosition = default_hd
            player?.setNeedLockFull(false)
            player?.setIfCurrentIsFullscreen(false)
            video_learn?.requireView()?.findViewById<FrameLayout>(R.id.fl_menu)?.visibility = View.VISIBLE
            super.onQuitFullscreen(url, *objects)
            if (orientationUtils != null) {
                orientationUtils!!.backToProtVideo()
            }
        }

        // The new fullscreen view becomes player and takes the old speed, toolbar icons, quality
        // position, play-list button and both callbacks, so later calls act on the visible view.
        override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
            val speed = player!!.speed
            super.onEnterFullscreen(url, *objects)
            player = (objects as Array<Any?>)[1] as CustomVedioView
            player?.setSpeed(speed)
            player?.initToolbarIcon(shareable)
            player?.mSourcePosition = default_hd
            player?.initResType()
            GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
            player?.setNeedLockFull(true)
            player?.playingList?.setOnClickListener { view: View? -> player?.showPlayList(result) }
            player?.addCompleteViewCallback(completeCallback)
            player?.fullscreenButton?.setVisibility(View.GONE)
            player?.setVideoAllCallBack(this)
        }

        override fun onClickStop(url: String?, vararg objects: Any?) {
            super.onClickStop(url, *objects)
            if (isAudio) {
                audio_learn?.switchStateAnimate(false)
            }
        }

        override fun onClickResume(url: String?, vararg objects: Any?) {
            super.onClickResume(url, *objects)
            if (isAudio) {
                audio_learn?.switchStateAnimate(true)
            }
        }

        override fun onStartPrepared(url: String?, vararg objects: Any?) {}

        // Dragging the seek bar reports progress right away for non-trial users instead of waiting
        // for the 15-tick report.
        override fun onClickSeekbar(url: String?, vararg objects: Any?) {
            super.onClickSeekbar(url, *objects)
            if(!trial){
                presenter?.updateProgress(cert_id,lecture_id,course_id,isContinue,progress_2)
            }
        }
    }
}
