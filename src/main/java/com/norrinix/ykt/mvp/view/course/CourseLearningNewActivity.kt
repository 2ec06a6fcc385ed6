/*
 * Runs the lecture player screen. onCreate sets up the video player, a two-page pager (lecture
 * list and audio page) and a radio group that switches pages; readExtras and loadData then choose
 * one of four APIs from course_type and classroom_course_id. getDataSuccess fills result and
 * starts the requested lecture through playClass, which list taps, autoNext, last and tab switches
 * also call. State read beyond this screen, such as the playing lecture, the ids and isAudio, sits
 * in the companion object and is partly reset in onDestroy.
 */
package com.norrinix.ykt.mvp.view.course

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.liulishuo.filedownloader.AudioPlayerBSDialogNewFragment
import com.norrinix.R
import com.norrinix.videoplayer.CustomVedioNewView
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.CourseLearningAdapter
import com.norrinix.ykt.mvp.constract.CourseLearnNewConstract
import com.norrinix.ykt.mvp.presenter.CourseLearnNewPresenter
import com.norrinix.ykt.mvp.view.fragment.AudioLearnNewFragment
import com.norrinix.ykt.mvp.view.fragment.VideoLearnNewFragment2
import com.norrinix.ykt.mvp.view.learn.CourseLearnHelper
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.mvp.view.learn.ShareActivity
import com.norrinix.ykt.mvp.view.mine.PlayerSettingActivity
import com.norrinix.ykt.mvp.view.mine.cacheCert
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.CourseInfo as CertInfo
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.stract.CourseDetailBean
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.CourseLearningBean
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import com.tbruyelle.rxpermissions2.RxPermissions
import edu.melvora.swant.baselib.common.adapter.FragmentsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseMVPActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.common.widget.UnscrollableViewpager
import edu.melvora.swant.baselib.util.CircularAnim
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.Callback
import edu.melvora.swant.util.NetUtil
import edu.melvora.swant.view.PermissionUtils
import java.io.File
import java.util.Timer
import kotlin.jvm.internal.Ref
import rx.Observable

/**
 * Player of one course's lectures (a single course, a classroom or a certificate course) as video
 * or audio: page 0 lists the lectures under the player, page 1 is the audio page.
 */
class CourseLearningNewActivity : BaseMVPActivity<CourseLearnNewPresenter>(), CourseLearnNewConstract.View,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Plays both media: audio lectures are set up on it with their mp3 url, so pausing, resuming
     * and releasing it covers audio too.
     */
    var video_player: CustomVedioNewView? = null
    /**
     * Handles rotation for the fullscreen button; onBackPressed checks its isLand.
     */
    var orientationUtils: OrientationUtils? = null
    var video_learn: VideoLearnNewFragment2? = null
    var audio_learn: AudioLearnNewFragment? = null
    var audioPlayList: AudioPlayerBSDialogNewFragment? = null
    var evalute_dialog: Dialog? = null
    var sp: SharedPreferences? = null
    var rl_root: RelativeLayout? = null
    var seek_notice: View? = null
    /**
     * Cleared of pending messages and set to null in onDestroy.
     */
    var handler: Handler? = CourseLearningHandler(this)
    /**
     * The loaded lectures; it is handed to learnAdapter at creation and never reassigned, only
     * cleared and appended to.
     */
    var result: ArrayList<Detial> = ArrayList()
    lateinit var learnAdapter: CourseLearningAdapter
    val completeCallback: CustomVedioNewView.CompleteViewCallback = CourseCompleteCallback(this)
    val umShareListener = EmptyShareListener()
    var course: CourseInfo? = null
    /**
     * Position of the playing lecture in result, or -1 when none; readExtras resets it before a
     * new course loads.
     */
    var index = -1
    /**
     * Reset to 0 whenever initUpdateTask starts a new timer.
     */
    var times = 0
    var shareable = false
    var allowAutoPlay = true
    /**
     * Preferred source index from the quality setting; playClass clamps it to the lecture's
     * sources, e.g. 1 with a single url gives 0.
     */
    var default_hd = 1
    /**
     * Read in onStart and passed to setUp for both audio and video.
     */
    private var cache_with_playing = false
    private var backable = true
    /**
     * Above 0 selects the classroom single-course API in loadData, ahead of the course_type 3
     * check.
     */
    private var classroom_course_id = 0
    private var update_timer: Timer? = null

    /** 1 while learning a continuing-education certificate, as the progress API expects. */
    @get:JvmName("continueFlag")
    val isContinue: Int
        get() = if (App.learn_type == CONTINUE) 1 else 0

    /**
     * The property's getter is renamed continueFlag so its JVM name does not clash with this
     * function's.
     */
    fun isContinue() = isContinue

    /**
     * Whole seconds played, e.g. 125 400 ms gives 125; 0 without a player.
     */
    val progress_2: Int
        get() = video_player?.let { (it.currentPositionWhenPlaying / 1000).toInt() } ?: 0

    // The audio page's seek bar and times, updated by CourseLearningHandler
    val seekBar: SeekBar?
        get() = audio_learn?.seekBar
    val tvCur: TextView?
        get() = audio_learn?.v?.findViewById(R.id.tv_progress)
    val tvTol: TextView?
        get() = audio_learn?.v?.findViewById(R.id.tv_max)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        setContentView(R.layout.activity_course_learning_new)
        presenter = CourseLearnNewPresenter(this)
        rl_root = findViewById(R.id.rl_root)
        video_player = findViewById(R.id.video_player)
        // Keeps a 16:9 player across the screen width, e.g. 1080 px wide gives 607 px high.
        video_player?.layoutParams?.height = UiUtil.getScreenWidth(this) * 9 / 16
        video_player?.titleTextView?.visibility = View.GONE
        video_player?.backButton?.visibility = View.GONE
        orientationUtils = OrientationUtils(this, video_player)
        video_player?.fullscreenButton?.setOnClickListener {
            orientationUtils?.resolveByClick()
            video_player?.startWindowFullscreen(this, true, true)
        }
        video_player?.addCompleteViewCallback(completeCallback)
        video_player?.setVideoAllCallBack(CourseLearningVideoAllCallBack(this))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_evaluate).setOnClickListener { evaluate() }
        findViewById<ImageView>(R.id.iv_audio_state).setOnClickListener { video_player?.startButton?.performClick() }
        // Starts with the stopped audio icon.
        switchStateAnimate(false)
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener(this)
        learnAdapter = CourseLearningAdapter(result, course_type)
        // A tapped row plays in the current medium without seeking, so playClass offers the resume
        // notice instead.
        learnAdapter.setOnItemClickListener { _, _, i -> playClass(i, isAudio, false) }
        // Must follow learnAdapter's creation, since readExtras sets its type, and must precede
        // the fragments, which take the ids read here.
        readExtras(intent)
        video_learn = VideoLearnNewFragment2.newInstance(isContinue, is_audition, mCourseId, course_type, classroom_course_id)
        audio_learn = AudioLearnNewFragment()
        val adapter = FragmentsPagerAdapter(supportFragmentManager)
        adapter.addFragment(video_learn!!, "video")
        adapter.addFragment(audio_learn!!, "audio")
        val vp = findViewById<UnscrollableViewpager>(R.id.vp)
        // Keeps both pages alive, so the audio page's views stay available for seekBar, tvCur and
        // tvTol.
        vp.offscreenPageLimit = 2
        vp.adapter = adapter
        vp.addOnPageChangeListener(CourseViewPagerListener(this))
        loadData()
    }

    /**
     * The screen is reused for another course: the current video is paused, then the extras are
     * re-read and the data reloaded.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        video_player?.onVideoPause()
        readExtras(intent)
        loadData()
    }

    /**
     * Any extra type is read through toString, so ids may arrive as Int or String.
     */
    private fun extra(intent: Intent?, key: String) = intent?.extras?.get(key)?.toString()

    private fun readExtras(intent: Intent?) {
        // Missing or non-numeric ids become 0, and a missing course_id becomes "0".
        cert_id = extra(intent, "cert_id")?.toIntOrNull() ?: 0
        course_id = extra(intent, "course_id") ?: "0"
        mCourseId = course_id.toIntOrNull() ?: 0
        lecture_id = extra(intent, "lecture_id")?.toIntOrNull() ?: 0
        if (lecture_id == 0) lecture_id = extra(intent, "last_learn_resource_id")?.toIntOrNull() ?: 0
        // Every certificate path that leaves course_type out is a certificate course
        course_type = extra(intent, "course_type")?.toIntOrNull() ?: 2
        classroom_course_id = extra(intent, "classroom_course_id")?.toIntOrNull() ?: 0
        // Only a value that prints as "true" counts, so both the Boolean true and the String
        // "true" enable audition.
        is_audition = if (extra(intent, "is_audition") == "true") 1 else 0
        extra(intent, "learn_type")?.toIntOrNull()?.let { App.learn_type = it }
        // Evaluation is offered only for certificate courses outside audition.
        findViewById<TextView>(R.id.tv_evaluate).visibility = if (course_type == 2 && is_audition == 0) View.VISIBLE else View.GONE
        learnAdapter.type = course_type
        index = -1
    }

    /**
     * Picks the API: course_type 2 loads the certificate's lecture list; otherwise a positive
     * classroom_course_id wins, then course_type 3, else a single course. e.g. course_type 3 with
     * classroom_course_id 5 uses getSingleCourse2.
     */
    private fun loadData() {
        val token = App.token ?: ""
        val api = Net.instance.getApiService()
        when {
            course_type == 2 -> {
                // The completion view reads the course from the certificate's data, which not every caller caches
                if (is_audition == 0 && (CourseLearningActivity.cert_id != cert_id || App.cert_bean == null)) cacheCert(cert_id, object : Callback {
                    override fun call() { course = CourseLearnHelper.findCourse(App.cert_bean?.lectureInfo, mCourseId) }
                })
                // Sent at once, without waiting for the certificate cache above.
                api.getLearnCourse(token, 1, cert_id, mCourseId, is_audition).load(InitNewDataSubscriber1(this, true))
            }
            classroom_course_id > 0 -> api.getSingleCourse2(token, mCourseId, classroom_course_id, 1).load(InitNewDataSubscriber2(this, true))
            course_type == 3 -> api.getClassRoomCourse2(token, mCourseId).load(InitNewDataSubscriber4(this, true))
            else -> api.getSingleCourse3(token, mCourseId).load(InitNewDataSubscriber3(this, true))
        }
    }

    // The subscribers take the data as nullable
    @Suppress("UNCHECKED_CAST")
    private fun <T> Observable<BR<T>>.load(subscriber: NESubscriber<BR<T?>>) {
        (this as Observable<BR<T?>>).compose(RxUtil.applySchedulers()).subscribe(subscriber)
    }

    fun getDataSuccess(data: CourseLearningBean, isFirst: Boolean) =
        showData(data.title, data.description, data.share_url, data.thumb, data.lecture, isFirst)

    fun getDataSuccess(data: CourseDetailBean, isFirst: Boolean) =
        showData(data.title, data.description, data.share_url, data.thumb, data.lecture, isFirst)

    /**
     * With isFirst the list is replaced, otherwise lectures are appended. The title, description,
     * share url and thumb overwrite the companion values each time, with null read as empty.
     */
    private fun showData(title: String?, description: String?, share_url: String?, thumb: String?,
                         lecture: List<Detial>?, isFirst: Boolean) {
        courseName = title ?: ""
        Companion.description = description ?: ""
        Companion.share_url = share_url ?: ""
        Companion.thumb = thumb ?: ""
        if (isFirst) result.clear()
        lecture?.let { result.addAll(it) }
        learnAdapter.notifyDataSetChanged()
        if (isFirst && result.isNotEmpty()) {
            // Starts at the lecture asked for (or learnt last), else at the first one
            playClass(result.indexOfFirst { it.id.toIntOrNull() == lecture_id }.coerceAtLeast(0), false, true)
        }
    }

    /**
     * Plays result[i]; a lecture without the asked medium falls back to the other one. Returns
     * false when nothing is played (no such lecture, or video over mobile data is not allowed).
     */
    fun playClass(i: Int, isAudio: Boolean, seek: Boolean, switchCheckState: Boolean = true): Boolean {
        // An index outside result returns false before anything changes.
        val item = result.getOrNull(i) ?: return false
        // Video off Wi-Fi is blocked only when ALLOW_PLAY is stored as false; an absent setting or
        // missing preferences allow it.
        if (!isAudio && !NetUtil.isWifi(mContext) && sp?.getBoolean(Const.SP.ALLOW_PLAY, true) == false) {
            AlertDialog.Builder(mContext).setTitle("提醒").setMessage("当前网络环境不允许播放视屏,是否前往设置")
                .setPositiveButton("前往设置") { _, _ -> startActivity(Intent(mContext, PlayerSettingActivity::class.java)) }
                .setNegativeButton("取消", null).create().show()
            return false
        }
        // The adapter is told only when the position changes.
        if (index != i) learnAdapter.setItem(i, index)
        index = i
        playing = item
        lecture_id = item.id.toInt()
        // A lecture with its own positive course id replaces mCourseId and course_id, which
        // evaluate then sends.
        item.course_id?.toIntOrNull()?.takeIf { it > 0 }?.let { mCourseId = it; course_id = "$it" }
        course = if (course_type == 2) CourseLearnHelper.findCourse(App.cert_bean?.lectureInfo, mCourseId) else null
        val title = item.title ?: ""
        findViewById<TextView>(R.id.tv_course_title).text = title
        // Asking for audio keeps audio when it exists or when there is no video either; asking for
        // video falls back to audio only without video. e.g. audio asked, no mp3 but a video
        // present: plays video and shows a toast.
        val audio = if (isAudio) item.hasEnableRes(true) || !item.hasEnableRes(false) else !item.hasEnableRes(false)
        if (audio != isAudio) showToast(if (isAudio) "该课程不存在音频文件" else "该课程不存在视频文件")
        Companion.isAudio = audio
        backable = false
        if (audio) {
            video_player?.setUp(item.mp3_url, cache_with_playing, File(App.videoCache), title)
        } else {
            // The quality setting picks the source when the lecture has it
            val urls = item.getUrls()
            // maxOf keeps the range valid with no urls, so 0..0 gives 0.
            video_player?.mSourcePosition = default_hd.coerceIn(0, maxOf(urls.size - 1, 0))
            video_player?.setUp(urls, cache_with_playing, title, courseName)
        }
        // isAudio is already set, so the onCheckedChanged this may trigger sees no change of
        // medium and only switches the page instead of calling playClass again.
        findViewById<RadioGroup>(R.id.rg).check(if (audio) R.id.rb_audio else R.id.rb_vedio)
        // With seek set, playback starts at the stored second; otherwise the resume notice is
        // posted once the player is laid out.
        if (seek) {
            video_player?.setSeekOnStart(item.last_learn_second * 1000L)
        } else {
            video_player?.post { showSeekNotice(item.last_learn_second) }
        }
        video_player?.startPlayLogic()
        // Restarts the ticking for the new lecture.
        initUpdateTask()
        return true
    }

    /** Offers to resume at the last position when more than 3 minutes were watched; gone after 10 s. */
    private fun showSeekNotice(last: Int) {
        // Any earlier notice is removed first, so at most one shows.
        rl_root?.removeView(seek_notice)
        // e.g. 180 s shows nothing and 181 s shows the notice.
        if (last <= 180) return
        seek_notice = LayoutInflater.from(this).inflate(R.layout.video_seek_notice, null)
        seek_notice?.findViewById<ImageView>(R.id.iv_seek_close)?.setOnClickListener { rl_root?.removeView(seek_notice) }
        seek_notice?.findViewById<TextView>(R.id.tv_seek_time)?.text = "您上次观看到 " + SUtil.secToTime(last, false)
        seek_notice?.findViewById<TextView>(R.id.tv_seek)?.setOnClickListener {
            seekTo(last.toLong(), 0)
            rl_root?.removeView(seek_notice)
        }
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // bottomHeight is converted like a dp value, lifting the notice above the player's bottom
        // bar.
        params.setMargins(UiUtil.dp2px(this, 12).toInt(), 0, 0, UiUtil.dp2px(this, video_player?.bottomHeight ?: 0).toInt())
        rl_root?.addView(seek_notice, params)
        val timer = Ref.ObjectRef<Timer?>()
        timer.element = Timer()
        // The timer goes to SeekNoticeTask inside a holder, one Timer per notice shown.
        timer.element?.schedule(SeekNoticeTask(this, timer), 10 * 1000L)
    }

    /** One tick a second: audio UI and, every 15 s of playback, a progress report. */
    private fun initUpdateTask() {
        // The previous timer is cancelled so only one ticks at a time.
        update_timer?.cancel()
        times = 0
        update_timer = Timer().apply { schedule(UpdateTimerTask(this@CourseLearningNewActivity), 1000, 1000) }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val audio = checkedId == R.id.rb_audio
        findViewById<UnscrollableViewpager>(R.id.vp).currentItem = if (audio) 1 else 0
        findViewById<ImageView>(R.id.iv_audio_state).visibility = if (audio) View.VISIBLE else View.GONE
        // The seek bar listener is attached each time the audio page is chosen.
        if (audio) seekBar?.setOnSeekBarChangeListener(AudioSeekBarListener(this))
        // Switching tabs replays the playing lecture in the other medium from the same second
        if (audio != isAudio && playing != null) {
            // Saves the current second so the replay resumes there, e.g. 95 s into the video
            // continues the audio at 95 000 ms.
            playing?.last_learn_second = progress_2
            playClass(index, audio, true, false)
        }
    }

    fun switchStateAnimate(playing: Boolean) {
        findViewById<ImageView>(R.id.iv_audio_state).setImageResource(if (playing) R.drawable.audio_is_playing else R.drawable.audio_stoped)
    }

    fun setCurrentLastLearn(progress: Int) {
        playing?.last_learn_second = progress
    }

    fun setBackable(backable: Boolean) {
        this.backable = backable
    }

    /**
     * At the last lecture only a toast shows.
     */
    fun autoNext() {
        if (index < result.size - 1) playClass(index + 1, isAudio, false) else showToast("没有下一节课程了")
    }

    fun last() {
        if (index > 0) playClass(index - 1, isAudio, false) else showToast("没有上一节课程了")
    }

    /**
     * Acts only while playing and before the end, by restarting from the new position, e.g. 60 000
     * ms goes to 75 000 ms.
     */
    fun next15s() {
        val player = video_player ?: return
        if (player.currentState == GSYVideoView.CURRENT_STATE_PLAYING && player.duration > player.currentPositionWhenPlaying) {
            player.setSeekOnStart(player.currentPositionWhenPlaying + 15 * 1000L)
            player.startPlayLogic()
        }
    }

    fun last15s() {
        val player = video_player ?: return
        if (player.currentState == GSYVideoView.CURRENT_STATE_PLAYING && player.currentPositionWhenPlaying > 0) {
            // Clamped at 0, e.g. 10 000 ms goes to 0.
            player.setSeekOnStart(maxOf(player.currentPositionWhenPlaying - 15 * 1000L, 0L))
            player.startPlayLogic()
        }
    }

    /** progress in seconds; max is not needed. */
    fun seekTo(progress: Long, max: Long) {
        video_player?.setSeekOnStart(progress * 1000L)
        video_player?.startPlayLogic()
    }

    /** The play list shows at once; the offline cache asks for storage first. */
    fun showCacheDialog(audio: Boolean, down: Boolean, hd: Boolean) {
        val callBack = CacheDialogPermissionCallBack(this, audio, down, hd)
        // The callback runs directly when down is false, so only downloads go through the storage
        // permission request.
        if (down) PermissionUtils.proxyRequestFilePermission(this, callBack, RxPermissions(this)) else callBack.onPermissionAllGranted()
    }

    private fun evaluate() {
        // An absent token is sent as an empty user_ticket.
        val map = hashMapOf("course_id" to "$mCourseId", "cert_id" to "$cert_id", "user_ticket" to (App.token ?: ""))
        Net.instance.getApiService().getCourseFeedback(map).compose(RxUtil.applySchedulers())
            .subscribe(EvaluateFeedbackSubscriber(this))
    }

    /**
     * type is stored as seconds: it becomes the lecture's last position and may raise its maximum,
     * e.g. max 300 with type 250 keeps 300.
     */
    override fun onUpdateProgressSuccess(cert_id: Int, lecture_id: Int, course_id: Int, type: Int, share: Int) {
        result.find { it.id.toIntOrNull() == lecture_id }?.let {
            it.last_learn_second = type
            if (it.max_learn_second < type) it.max_learn_second = type
        }
        // The share screen opens only for certificate courses when the server sets share to 1.
        if (share == 1 && course_type == 2) {
            startActivity(Intent(this, ShareActivity::class.java).putExtra("cert_id", cert_id).putExtra("course_id", course_id))
        }
    }

    override fun onGetCourseInfoSuccess(data: CertInfo) {}

    /**
     * Failing to load the course info closes the screen.
     */
    override fun onGetCourseInfoFaild(msg: String) = finish()

    override fun onStart() {
        super.onStart()
        // Settings may have changed in PlayerSettingActivity
        allowAutoPlay = sp?.getBoolean(Const.SP.ALLOW_AUTO_PLAY, true) ?: true
        default_hd = sp?.getInt(Const.SP.VIDEO_PLAY_LV, 1) ?: 1
        cache_with_playing = sp?.getBoolean(Const.SP.CACHE_WHEN_PLAYING, false) ?: false
        // Audio was not paused in onStop, so only video resumes here.
        if (!isAudio) video_player?.onVideoResume()
    }

    override fun onStop() {
        // Audio keeps playing in the background
        if (!isAudio) video_player?.onVideoPause()
        super.onStop()
    }

    /**
     * The player adjusts only while playing; the title bar hides in landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (video_player?.currentState == GSYVideoView.CURRENT_STATE_PLAYING) {
            video_player?.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
        findViewById<View>(R.id.ll_title_bar).visibility =
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }

    override fun onBackPressed() {
        // The play list, then landscape, then the more-menu close before the screen does
        if (video_player?.isPlayListShowing() == true) {
            video_player?.showPlayList(result)
            return
        }
        // isLand 1 means landscape. When backFromWindowFull returns true the player consumed the
        // press; otherwise the checks go on.
        if (orientationUtils?.isLand == 1) {
            orientationUtils?.backToProtVideo()
            if (GSYVideoManager.backFromWindowFull(this)) return
        }
        val more = video_learn?.video?.findViewById<FrameLayout>(R.id.fl_new_more)
        if (more?.visibility == View.VISIBLE) {
            CircularAnim.hide(more).triggerView(video_learn?.video?.findViewById<View>(R.id.fab_new_more)).go()
            return
        }
        super.onBackPressed()
    }

    /**
     * The timer and handler stop before the player is released, then the shared lecture state is
     * cleared; cert_id, course_id and mCourseId keep their values.
     */
    override fun onDestroy() {
        update_timer?.cancel()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        video_player?.setVideoAllCallBack(null)
        video_player?.release()
        orientationUtils?.releaseListener()
        playing = null
        isAudio = false
        lecture_id = 0
        opend_course_id = 0
        super.onDestroy()
    }

    /**
     * Shared by every instance and read from other classes, so a new course overwrites it.
     */
    companion object {
        var cert_id = 0
        var course_id = "0"
        var mCourseId = 0
        var lecture_id = 0
        var course_type = 2
        var is_audition = 0
        var opend_course_id = 0
        var playing: Detial? = null
        var courseName = ""
        var description = ""
        var share_url = ""
        var thumb = ""

        /** True while the lecture plays as audio. */
        @get:JvmName("audioMode")
        var isAudio = false

        /**
         * The property's getter is renamed audioMode so it does not clash with this function on
         * the JVM.
         */
        fun isAudio() = isAudio
    }
}
