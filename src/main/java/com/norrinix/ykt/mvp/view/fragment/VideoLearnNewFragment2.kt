/*
 * Hosts the lecture list and a circular-reveal "more" menu on a course player screen, and relies
 * on CourseLearningNewActivity for the list adapter and for playback state read through that class
 * name. newInstance packs five ints into arguments that setArguments copies into fields.
 * onCreateView inflates the layout, pads it by video_height, opens the CACHE preferences and runs
 * initView. initView wires the menu grid, whose clicks close the panel and act on the menu tag:
 * caching, favoriting, feedback or settings. onResume reloads the autoplay and quality flags that
 * the cache action later reads.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norrinix.R
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.CourseLearningAdapter
import com.norrinix.ykt.adapter.MineMenuAdapter
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.learn.PlayerFeedbackActivity
import com.norrinix.ykt.mvp.view.mine.PlayerSettingActivity
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.stract.SectionBean

import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.util.CircularAnim
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils

/**
 * 视频界面
 */
class VideoLearnNewFragment2() : BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView; onResume reads it, so it relies on the view having been created
     * first.
     */
    lateinit var sp: SharedPreferences

    var front_back: Int = 0

    /**
     * Created in initView over result; the safe calls cover the time before that.
     */
    var menuAdapter: MineMenuAdapter? = null

    /**学习*/
    lateinit var learnAdapter: CourseLearningAdapter

    //自动播放下一讲
    var auto_play_continue: Boolean = false
    //是否为高清
    var hd: Boolean = false

    /**
     * Set by the secondary constructor or from the "isContinue" argument; setArguments overwrites
     * the constructor value when arguments are supplied.
     */
    var isContinue:Int = 0

    var isNext: Int = 0

    /**
     * Renames the generated JVM setter so it does not clash with the explicit setShareable below,
     * which would have the same JVM signature.
     */
    @set:JvmName("putShareable")
    var shareable: Boolean = false
        set(value) {
            field = value
            // Every assignment, including one made through setShareable, passes the new value on
            // to initShareState.
            initShareState(value)
        }

    fun setShareable(value: Boolean) {
        shareable = value
    }

    constructor(is_continue: Int) : this() {
        isContinue = is_continue
    }

    /**
     * Handles only the open and close buttons of the more panel; any other id has no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            //打开侧边栏
            R.id.fab_new_more -> {
                video?.run {
                    // The open fab gets this listener only when the menu is shown, so this branch
                    // is reached only in that case.
                    val fabOpen: FloatingActionButton? =
                        findViewById<FloatingActionButton>(R.id.fab_new_more)
                    if (fabOpen != null)
                        // Posting to the fab runs the reveal on a later pass of the main thread,
                        // after the fab's pending layout work.
                        fabOpen.post {
                            //展开动画
                            CircularAnim.show(video?.findViewById<FrameLayout>(R.id.fl_new_more))
                                .triggerView(video?.findViewById<FloatingActionButton>(R.id.fab_new_more))
                                .go()
                            //初始化菜单
                            initMenus()
                            // initMenus rebuilds result in place, and the notify then refreshes
                            // the grid, so the panel reflects the current course_type each time it
                            // opens.
                            menuAdapter?.notifyDataSetChanged()
                        }
                }
            }

            //关闭侧边栏
            R.id.fab_close_new_more -> {
                //收回动画
                CircularAnim.hide(video?.findViewById<FrameLayout>(R.id.fl_new_more))
                    .triggerView(video?.findViewById<FloatingActionButton>(R.id.fab_new_more))
                    .go()
            }
        }
    }


    /**
     * Root of the inflated layout, cast to FrameLayout in onCreateView; initView relies on that
     * cast to insert the lecture list.
     */
    var video: View? = null

    //未设置时按屏幕宽度的16:9计算
    var video_height = 0
        get() {
            // Zero means unset, and the getter then derives a 16:9 height from the screen width.
            // For example, a 1080 px wide screen gives 1080 * 9 / 16 = 607 after integer division.
            // requireContext throws if the fragment is not attached.
            var height = field
            if (height == 0) {
                height = UiUtil.getScreenWidth(requireContext()) * 9 / 16
            }
            return height
        }

    /**当前页码*/
    var page: Int = 1

    /**目录，小节*/
    var filterData: ArrayList<SectionBean>? = ArrayList()

    /**目录，小节*/
    var formatData: ArrayList<MultiItemEntity>? = ArrayList()

    var courseData: ArrayList<Detial> = ArrayList()

    /**侧边栏*/
    var result: ArrayList<MineFragment.Menu> = ArrayList()

    var is_audition: Int = 0
    var mCourseId: Int = 0
    /**
     * Starts at 1, but setArguments overwrites it with 0 if the key is absent. The value 2 adds
     * the cache and favorite items, and 3 hides the more button.
     */
    var course_type: Int = 1

    var classroom_course_id: Int = 0

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // The !! throws when the bundle is null, and a missing key reads as 0. The keys must match
        // those written by newInstance.
        isContinue = args?.getInt("isContinue")!!
        // Stored here, yet initView checks the activity's is_audition rather than this field.
        is_audition = args.getInt("isAudition")
        mCourseId = args.getInt("course_id")
        course_type = args.getInt("course_type")
        classroom_course_id = args.getInt("classroom_course_id")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        video = inflater.inflate(R.layout.course_learn_new_video, container, false) as FrameLayout
        // Top padding reserves video_height for the player above the content, using the getter's
        // 16:9 default when the height is unset.
        video?.setPadding(0, video_height, 0, 0)
        // The !! throws if the fragment is not attached to an activity.
        sp = activity?.getSharedPreferences(CACHE, Context.MODE_PRIVATE)!!
        // Must run after the lines above because initView reads video.
        initView()
        return video
    }

    /**
     * Requires the host activity to be CourseLearningNewActivity, because the casts below throw
     * otherwise.
     */
    private fun initView() {
        video?.findViewById<FloatingActionButton>(R.id.fab_close_new_more)?.setOnClickListener(this)
        // The lectures, under the player and below the more-menu
        learnAdapter = (activity as CourseLearningNewActivity).learnAdapter
        (video as FrameLayout).addView(RecyclerView(requireContext()).apply {
            // Index 0 in addView places the list first in the FrameLayout's drawing order, under
            // the fab and the menu panel. The adapter is the activity's own instance.
            layoutManager = LinearLayoutManager(context)
            adapter = learnAdapter
        }, 0)
        //课程类型不为3且非试听时展示菜单
        if (3 != course_type && CourseLearningNewActivity.is_audition == 0) {
            //更多
            video?.findViewById<FloatingActionButton>(R.id.fab_new_more)?.visibility = View.VISIBLE
            // Only here does the open fab get a listener, so when the fab is hidden, onClick never
            // sees fab_new_more.
            video?.findViewById<FloatingActionButton>(R.id.fab_new_more)?.setOnClickListener(this)
        } else {
            //隐藏更多
            video?.findViewById<FloatingActionButton>(R.id.fab_new_more)?.visibility = View.GONE
        }

        //侧边栏
        initMenus()

        // Receives the same result list that initMenus fills in place; result is never reassigned.
        menuAdapter = MineMenuAdapter(result)

        // Every item click first collapses the panel, then acts on the Menu tag set in initMenus.
        menuAdapter?.setOnItemClickListener { adapter, view, position ->
            CircularAnim.hide(video?.findViewById<FrameLayout>(R.id.fl_new_more))
                .triggerView(video?.findViewById<FloatingActionButton>(R.id.fab_new_more))
                .go()
            when (menuAdapter?.getItem(position)?.tag) {
                //缓存下载
                2 -> {
                    // hd comes from the VIDEO_PLAY_LV value read in onResume.
                    if (activity != null) {
                        (activity as CourseLearningNewActivity).showCacheDialog(false, true,hd)
                    }
                }
                //收藏
                3 -> {
                    // Requests the opposite of the current state: is_favorite 1 passes false, and
                    // any other value passes true.
                    if (activity != null && CourseLearningNewActivity.playing != null) {
                        LogUtils.e("method==========onStarClick-----" + CourseLearningNewActivity.playing?.is_favorite)
                        (activity as CourseLearningNewActivity).completeCallback.onStarClick(
                            if (CourseLearningNewActivity.playing?.is_favorite == 1)
                                false else true
                        )
                    }
                }
                //课程反馈
                4 -> {
                    // A lecture_id of 0 is treated as nothing playing, so a toast is shown instead
                    // of opening feedback.
                    if (CourseLearningNewActivity.lecture_id != 0) {
                        activity?.startActivity(
                            Intent(activity, PlayerFeedbackActivity::class.java)
                                .putExtra("isAudio", 0)
                                .putExtra("course_id", CourseLearningNewActivity.mCourseId)
                                .putExtra("lecture_id", CourseLearningNewActivity.lecture_id)
                        )
                    } else {
                        showToast("播放中的视屏 可以来反馈问题哦!")
                    }
                }
                //设置
                5 -> {
                    activity?.startActivity(Intent(activity, PlayerSettingActivity::class.java))
                }
            }
        }
        video?.findViewById<RecyclerView>(R.id.recycler_new_more)?.layoutManager =
            GridLayoutManager(
                activity,
                3
            )
        video?.findViewById<RecyclerView>(R.id.recycler_new_more)?.adapter = menuAdapter
    }

    private fun initShareState(shareable: Boolean) {
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Autoplay defaults to on when the key was never saved. hd is true only when the stored
        // level is exactly 1, so the default of 0 means not HD. Values are re-read on every
        // resume.
        auto_play_continue = sp.getBoolean(Const.SP.ALLOW_AUTO_CONTINUE, true)
        val i = sp.getInt(Const.SP.VIDEO_PLAY_LV, 0)
        hd = i == 1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initData() {

    }


    /**
     * Builds cache (2) and favorite (3) only when course_type is 2, then feedback (4) and settings
     * (5). For example, course_type 1 yields two items and 2 yields four. Clearing first keeps
     * repeated calls from duplicating items.
     */
    fun initMenus() {
        if (result.size > 0)
            result.clear()
        //课程类型为2时有缓存和收藏
        if (2 == course_type) {
            //缓存
            result.add(MineFragment.Menu(2, "缓存", R.drawable.learn_course_cache))
            //收藏
            result.add(MineFragment.Menu(3, "收藏", R.drawable.learn_course_collection))
        }
        //反馈
        result.add(
            MineFragment.Menu(
                4,
                "反馈",
                R.drawable.learn_course_feedback
            )
        )
        //设置
        result.add(MineFragment.Menu(5, "设置", R.drawable.learn_course_setting))

    }

    fun format(filterData: ArrayList<SectionBean>, append: Boolean, is_continue: Int) {
    }

    fun filterData(hide: Boolean) {
    }

    companion object {
        fun newInstance(
            isContinue: Int,
            isAudition: Int,
            course_id: Int,
            course_type: Int,
            classroom_course_id: Int
        ): VideoLearnNewFragment2 {
            val bundle = Bundle()
            bundle.putInt("isContinue", isContinue)
            bundle.putInt("isAudition", isAudition)
            bundle.putInt("course_id", course_id)
            bundle.putInt("course_type", course_type)
            bundle.putInt("classroom_course_id", classroom_course_id)
            val fragment = VideoLearnNewFragment2()
            // Assigning arguments calls the overridden setArguments, which copies the values into
            // fields at once.
            fragment.arguments = bundle
            return fragment
        }
    }

}
