/*
 * Loads one certification's course outline from the network and shows it as a sticky list, with
 * section header rows followed by their lecture rows. It also opens exams, exam history and
 * evaluations, and offers a filter panel and a floating menu. onViewCreated calls getCourseInfo,
 * which picks an API call by is_audition and isContinue and hands the result to the hosting
 * CourseLearningActivity. onGetCourseInfoSuccess, given sections, appends them to data, copies the
 * shown ones into filterData, flattens those through format into formatData and builds the
 * adapters. Much shared state is read from static fields of CourseLearningActivity, such as
 * cert_id, course_id, lecture_id, trial and playing.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norrinix.R
import com.norrinix.exam.ExamActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.CourseDetialAdapterV2
import com.norrinix.ykt.adapter.CourseFilterAdapter
import com.norrinix.ykt.adapter.MineMenuAdapter
import com.norrinix.ykt.mvp.view.learn.CourseLearnHelper
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.mvp.view.learn.EvaluateActivity
import com.norrinix.ykt.mvp.view.learn.PlayerFeedbackActivity
import com.norrinix.ykt.mvp.view.learn.ShareActivity
import com.norrinix.ykt.mvp.view.mine.PlayerSettingActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CourseFeadback
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.SectionBean
import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.CircularAnim
import edu.melvora.swant.baselib.util.UiUtil
import me.free.sticky.StickyItemDecoration
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class VideoLearnFragment2 : BaseFragment, View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every view lookup goes through it with safe calls, so
     * lookups made before inflation do nothing.
     */
    var video: View? = null
    /**
     * Refreshed in onResume from Const.SP.ALLOW_AUTO_CONTINUE, defaulting to true when the key is
     * absent.
     */
    var auto_play_continue: Boolean = false
    /**
     * Assigned in onCreateView; onResume, the evaluation dialog and onActivityResult read it, so
     * they depend on the view having been created.
     */
    lateinit var sp: SharedPreferences
    /**
     * True only when the stored Const.SP.VIDEO_PLAY_LV equals 1; passed to showCacheDialog from
     * the menu.
     */
    var hd: Boolean = false
    /**
     * A new Dialog is built on each showEvaluteDialog call; the click handlers dismiss whichever
     * one is current.
     */
    var evalute_dialog: Dialog? = null
    /**
     * Assigning also updates the share button, but before the view exists the lookups find
     * nothing, so onGetCourseInfoSuccess applies the stored value again.
     */
    var shareable: Boolean = false
        set(shareable) {
            field = shareable
            initShareState(shareable)
        }
    /**
     * 0 means unset, and the getter then falls back to a 16:9 height of the screen width; for
     * example 1080 gives 1080 * 9 / 16 = 607 with integer division. It is used as the root view's
     * top padding.
     */
    var video_height = 0
        get() = if (field == 0) UiUtil.getScreenWidth(requireContext()) * 9 / 16
        else field
    /**
     * Full section list: onGetCourseInfoSuccess appends to it, and instance state saves and
     * restores it. select, autoAudition, the filter adapter and result lookups all work on it, not
     * on filterData.
     */
    var data: ArrayList<SectionBean>? = null

    var courseAdapter: CourseDetialAdapterV2? = null

    var filterAdapter: CourseFilterAdapter? = null

    /**
     * Sections currently shown, rebuilt by filterData(); format reads from it.
     */
    var filterData: ArrayList<SectionBean>? = ArrayList<SectionBean>()

    /**
     * Flat list of header SectionBeans and CourseInfo rows behind courseAdapter. format refills
     * this list in place instead of assigning a new one, so the filter button only needs
     * notifyDataSetChanged afterwards.
     */
    var formatData: ArrayList<MultiItemEntity>? = ArrayList()
    var menuAdapter: MineMenuAdapter? = null
    /**
     * 1 makes getCourseInfo use the audition API; read from arguments.
     */
    var is_audition: Int = 0
    /**
     * 1 selects the continue API and changes the header labels built by format; it is also passed
     * to exam screens.
     */
    var isContinue: Int = 0
    /**
     * Menu entries rebuilt by initMenus; menuAdapter is built over this same list.
     */
    var result: ArrayList<MineFragment.Menu> = ArrayList<MineFragment.Menu>()

    constructor() : super()

    /**
     * Sets isContinue without putting it into arguments; only onSaveInstanceState keeps it across
     * recreation.
     */
    constructor(is_continue: Int) : this() {
        this.isContinue = is_continue
    }

    /**
     * Reads both flags as soon as arguments are attached. A null Bundle throws at the !!, and
     * newInstance always supplies both keys.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        isContinue = args?.getInt("isContinue")!!
        is_audition = args.getInt("isAudition")
    }

    /**
     * Only isContinue and the loaded sections are saved; is_audition comes back through the
     * arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("isContinue", isContinue)
        if (null != data) outState.putParcelableArrayList("data", data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores state so a recreated fragment keeps its sections, which later
        // onGetCourseInfoSuccess calls append to.
        if (null != savedInstanceState) {
            isContinue = savedInstanceState.getInt("isContinue")
            data = savedInstanceState.getParcelableArrayList<SectionBean>("data") as ArrayList<SectionBean>?
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Share opens only when a course is selected, meaning course_id is above 0.
            R.id.fab_share -> {
                if (CourseLearningActivity.course_id > 0)
                    startActivity(
                        Intent(activity, ShareActivity::class.java)
                            .putExtra("cert_id", CourseLearningActivity.cert_id)
                            .putExtra("course_id", CourseLearningActivity.course_id)
                    )
            }
            R.id.fab_more -> {
                // post runs the reveal after the button's pending layout. The menu entries are
                // rebuilt each time the panel opens.
                video?.findViewById<FloatingActionButton>(R.id.fab_more)?.post {
                    CircularAnim.show(video?.findViewById<FrameLayout>(R.id.fl_more))
                        .triggerView(video?.findViewById<FloatingActionButton>(R.id.fab_more))
                        .go()
                    initMenus()
                    menuAdapter?.notifyDataSetChanged()
                }

            }
            R.id.fab_close_more -> {
                CircularAnim.hide(video?.findViewById<FrameLayout>(R.id.fl_more))
                    .triggerView(video?.findViewById<FloatingActionButton>(R.id.fab_more))
                    .go()
            }

            R.id.tv_filter -> {

                // The filter adapter is created once and works over data, so tapping a row flips
                // showing on the same SectionBean objects that filterData() later reads.
                if (null == filterAdapter) {
                    filterAdapter = CourseFilterAdapter(data)
                    video?.findViewById<RecyclerView>(R.id.rv_filter)?.layoutManager = LinearLayoutManager(requireContext())
                    filterAdapter?.setOnItemClickListener { adapter, view, position ->
                        data?.get(position)?.switchShowingState()
                        filterAdapter?.notifyItemChanged(position)
                    }
                    video?.findViewById<RecyclerView>(R.id.rv_filter)?.adapter = filterAdapter
                }
                video?.findViewById<TextView>(R.id.tv_count)?.text = "全部(" + filterAdapter?.count + ")"
                CircularAnim.show(video?.findViewById<FrameLayout>(R.id.fl_filter))
                    .triggerView(video?.findViewById<TextView>(R.id.tv_filter))
                    .go()
            }

            // Applying the filter closes the panel, rebuilds filterData from each section's
            // showing flag and the "unlearned" checkbox, and then reflattens formatData in place
            // before refreshing the list.
            R.id.bt_filter -> {
                CircularAnim.hide(video?.findViewById<FrameLayout>(R.id.fl_filter))
                    .triggerView(video?.findViewById<TextView>(R.id.tv_filter))
                    .go()
                val b: Boolean = video?.findViewById<CheckBox>(R.id.cb_unlearnd)?.isChecked!!
                filterData(b)
                format(filterData!!, true, isContinue)
                courseAdapter?.notifyDataSetChanged()
            }

        }

    }


    /**
     * Flattens the shown sections into formatData. Each section adds a new SectionBean header
     * carrying a label and its index i in filterData, followed by its lectures, each stamped with
     * zhang = i + 1 and jie = j + 1. For example, the second section with three lectures gives a
     * header with index 1 and lectures zhang 2, jie 1 to 3. The stamps are written onto the shared
     * CourseInfo objects themselves.
     */
    fun format(filterData: ArrayList<SectionBean>, append: Boolean, is_continue: Int) {
        if (null == formatData) this.formatData = ArrayList<MultiItemEntity>() else formatData?.clear()
        for ((i, bean) in filterData.withIndex()) {
            if (bean.showing) {
                val info = SectionBean()
                // With is_continue 1 the label is the name plus learned/total counts. Otherwise it
                // uses the "lecture sort" prefix, adding counts only when append is true.
                val name = if (is_continue == 1) {
                    bean.name + " (已学" + bean.learndNum() + "/" + bean.courseList?.size + ")"
                } else {
                    if (append) "第" + bean.sort + "讲: " + bean.name + " (已学" + bean.learndNum() + "/" + bean.courseList?.size + ")" else "第" + bean.sort + "讲: " + bean.name
                }
                info.name = name
                info.index = i
                this.formatData?.add(info)
                // Every showing section must have a non-null courseList here, because the !!
                // throws otherwise.
                for (j in 0 until bean.courseList?.size!!) {
                    bean.courseList!![j].zhang = i + 1
                    bean.courseList!![j].jie = j + 1
                    this.formatData?.add(bean.courseList!![j])
                }


            }
        }

    }

    /**
     * Shows the share button and attaches this fragment as its listener, or removes the button
     * from layout when sharing is off.
     */
    private fun initShareState(shareable: Boolean) {
        if (shareable) {
            video?.findViewById<FloatingActionButton>(R.id.fab_share)?.visibility = View.VISIBLE
            video?.findViewById<FloatingActionButton>(R.id.fab_share)?.setOnClickListener(this)
        } else
            video?.findViewById<FloatingActionButton>(R.id.fab_share)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The top padding from video_height keeps the list content below that offset inside the
        // root frame.
        video = inflater.inflate(R.layout.course_learn_video, container, false) as FrameLayout
        video?.setPadding(0, video_height, 0, 0)
        // The preference file named by CACHE holds the playback settings read in onResume and the
        // evaluation-dialog timestamps.
        sp = activity?.getSharedPreferences(CACHE, Context.MODE_PRIVATE)!!



        return video

    }


    /**
     * Builds a non-cancelable prompt. "Go" opens EvaluateActivity for the course. "Cancel" records
     * the current time under a key built from cert_id and opend_course_id, which onActivityResult
     * compares against to hold back the next prompt.
     */
    private fun showEvaluteDialog(item: CourseInfo?) {
        evalute_dialog = Dialog(requireContext(), R.style.custom_dialog_style)
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_evalute_pop, null)
        v.findViewById<ImageView>(R.id.iv_go).setOnClickListener {
            evalute_dialog?.dismiss()
            startActivityForResult(
                Intent(requireContext(), EvaluateActivity::class.java)
                    .putExtra("cert_id", CourseLearningActivity.cert_id)
                    .putExtra("title", item?.title)
                    .putExtra("course_id", item?.course_id), Const.REQUEST_CODE.GO_EVALUATE
            )
        }
        v.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            evalute_dialog?.dismiss()
            sp.edit()?.putLong(
                "evaluate_alert_last_time_" + CourseLearningActivity.cert_id + "_" + CourseLearningActivity.opend_course_id,
                System.currentTimeMillis()
            )?.apply()
        }

        evalute_dialog?.setContentView(v)
        evalute_dialog?.setCancelable(false)
        evalute_dialog?.show()
    }

    /**
     * Fetches any existing feedback first, then opens EvaluateActivity with the same request code
     * either way. On success the fetched data is passed as "feedback"; on error the screen opens
     * without it.
     */
    private fun evalute(item: CourseInfo?) {
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("course_id", "" + item?.course_id)
        map.put("cert_id", "" + CourseLearningActivity.cert_id)
        map.put("user_ticket", App.token!!)
        Net.getInstance().apiService
            .getCourseFeedback(map).compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<CourseFeadback>>(this) {
                override fun onSuccess(t: BR<CourseFeadback>?) {
                    startActivityForResult(
                        Intent(
                            activity,
                            EvaluateActivity::class.java
                        ).putExtra("cert_id", CourseLearningActivity.cert_id)
                            .putExtra("title", item?.title)
                            .putExtra("course_id", item?.course_id)
                            .putExtra("feedback", t?.data)
                        ,
                        Const.REQUEST_CODE.GO_EVALUATE
                    )
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    startActivityForResult(
                        Intent(
                            activity,
                            EvaluateActivity::class.java
                        ).putExtra("cert_id", CourseLearningActivity.cert_id)
                            .putExtra("title", item?.title)
                            .putExtra("course_id", item?.course_id)
                        ,
                        Const.REQUEST_CODE.GO_EVALUATE
                    )
                }
            })

    }

    /**
     * Clears opend_course_id and redraws the row before starting the exam with is_mock -1; the
     * result comes back through GO_EXAM.
     */
    private fun getReTest(item: CourseInfo, position: Int) {
        CourseLearningActivity.opend_course_id = 0
        courseAdapter?.notifyItemChanged(position)
        startActivityForResult(
            Intent(activity, ExamActivity::class.java).putExtra("cert_id", CourseLearningActivity.cert_id)
                .putExtra("course_id", item.course_id)
                .putExtra("is_continue", isContinue)
                .putExtra("is_mock", -1),
            Const.REQUEST_CODE.GO_EXAM
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and the course is found in data by the returned
        // course_id, defaulting to 0.
        if (Activity.RESULT_OK == resultCode) {
            val id = data?.getIntExtra("course_id", 0)
            if (requestCode == Const.REQUEST_CODE.GO_EXAM || requestCode == Const.REQUEST_CODE.GO_EXAM_RESULT) {
                val info = CourseLearnHelper.findCourse(this.data, id)

                // A course with no score, or a score of 0, prompts an evaluation. The prompt is
                // skipped while less than Const.TIME.day * 5 has passed since the last cancel
                // stored under the same key; a missing key reads as 0, so the first time always
                // passes.
                if (null == info?.avg_score || info.avg_score == 0f) {

                    var t =
                        sp.getLong(
                            "evaluate_alert_last_time_" + CourseLearningActivity.cert_id + "_" + CourseLearningActivity.opend_course_id,
                            0
                        )
                    if (System.currentTimeMillis() - t > Const.TIME.day * 5) {
                        showEvaluteDialog(info)
                    }

                }
            } else if (requestCode == Const.REQUEST_CODE.GO_EVALUATE) {
                val info = CourseLearnHelper.findCourse(this.data, id)
                if (null != info) {
                    // Stores the returned score, defaulting to 1 when the extra is missing, then
                    // redraws that course's row at its position in formatData.
                    info.avg_score = data?.getExtras()?.getFloat("score", 1f)
                    if (null != courseAdapter)
                        courseAdapter?.notifyItemChanged(formatData?.indexOf(info)!!)
                }
            }
        }
    }

    /**
     * Rebuilds filterData from the sections whose showing flag is set. With hide true, each
     * section is cloned and its leading finished lectures are dropped, keeping everything from the
     * first unfinished one onward. For example, finished, finished, unfinished, finished keeps the
     * last two. A fully finished section is still added, with an empty list. With hide false the
     * original section objects are added.
     */
    fun filterData(hide: Boolean) {
        if (null == filterData) filterData = ArrayList<SectionBean>() else filterData?.clear()
        if (null != data) {


            data?.forEach {
                if (it.showing) {
                    if (hide) {
                        val bean = it.clone()
                        // keep the lectures from the first unfinished one onward
                        var buff = false
                        bean.courseList = if (bean.courseList != null)
                            bean.courseList?.filter {
                                if (buff) {
                                    true
                                } else {
                                    val finish = it.allFinish()
                                    if (!finish) {
                                        buff = true
                                        true
                                    } else
                                        false
                                }
                            }
                        else
                            null
                        this.filterData?.add(bean)
                    } else
                        this.filterData?.add(it)

                }

            }
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Settings are re-read on every resume, so changes made in PlayerSettingActivity take
        // effect when returning.
        auto_play_continue = sp.getBoolean(Const.SP.ALLOW_AUTO_CONTINUE, true)
        hd = sp.getInt(Const.SP.VIDEO_PLAY_LV, 0) ==1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the outline request once the view exists, because the success path fills views
        // through video.
        getCourseInfo(
            CourseLearningActivity.cert_id,
            if (CourseLearningActivity.trial) 1 else 0,
            App.learn_type == CONTINUE
        )
    }

    /**
     * The API is chosen in this order: audition when is_audition is 1, else continue when
     * isContinue is 1, else the normal learn info. A progress dialog spans onStart to onCompleted.
     */
    private fun getCourseInfo(certId: Int, i: Int, contiuneType: Boolean) {
        var observable: Observable<BR<com.norrinix.ykt.net.bean.CourseInfo>>? = null
        if (is_audition == 1)
            observable = Net.getInstance().apiService
                .getCourseAuditionInfo(CourseLearningActivity.cert_id)
        else if (isContinue == 1) {
            observable = Net.getInstance().apiService
                .getCourseContinueInfo(App.token!!, CourseLearningActivity.cert_id)
        } else {
            observable = Net.getInstance().apiService
                .getCourseLearnInfo(App.token!!, CourseLearningActivity.cert_id)
        }
        observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<com.norrinix.ykt.net.bean.CourseInfo>>(this) {
                override fun onStart() {
                    showProgressDialog()
                    super.onStart()
                }

                // Data goes to the host activity, which must be a CourseLearningActivity for the
                // cast; a response without data goes to onGetCourseInfoFaild with its errMsg.
                override fun onSuccess(t: BR<com.norrinix.ykt.net.bean.CourseInfo>?) {
                    if (null != t?.data) {
                        (activity as CourseLearningActivity).onGetCourseInfoSuccess(t.data!!)
                    } else {
                        onGetCourseInfoFaild(t?.errMsg!!)
                    }
                }

                override fun onCompleted() {
                    dismissProgressDialog()
                    super.onCompleted()
                }
            })
    }

    companion object {
        /**
         * Puts both flags into arguments, which setArguments reads back immediately.
         */
        fun newInstance(isContinue: Int, isAudition: Int): VideoLearnFragment2 {
            var args = Bundle()
            args.putInt("isContinue", isContinue)
            args.putInt("isAudition", isAudition)
            var fragment = VideoLearnFragment2()
            fragment.arguments = args
            return fragment
        }
    }

    fun onGetCourseInfoFaild(errMsg: String) {
    }

    /**
     * Appends rather than replaces, so each call adds the given sections again and builds a new
     * course adapter. With null input the existing filterData is reused, and it must be non-null
     * for the !! in the format call.
     */
    fun onGetCourseInfoSuccess(data: List<SectionBean>?) {
        if (null != data) {
            if (null == this.data) this.data = ArrayList<SectionBean>()
            this.data?.addAll(data)
            filterData(false)
        }

        format(filterData!!, true, isContinue)
        Log.i("cert_bean", "filter" + filterData?.size)

        courseAdapter = CourseDetialAdapterV2(formatData!!)
        // Tapping a lecture row selects it; header rows are not CourseInfo and are ignored.
        courseAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = courseAdapter?.getItem(position)
            if (item is CourseInfo) courseAdapter?.selectItem(item)
        }
        courseAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = courseAdapter?.getItem(position)
            // The judge button on a viewed lecture opens exam history when review_test_count is
            // above 0, or starts the exam otherwise. A lecture not yet viewed only gets a "not yet
            // studied" toast.
            if (view?.id == R.id.tv_judge) {
                if (item is CourseInfo) {
                    if (item.hasViewed()) {
                        if (item.progress?.review_test_count!! > 0) {
                            startActivityForResult(
                                Intent(
                                    activity,
                                    ExamResultActivity::class.java
                                ).putExtra("course_id", item?.course_id)
                                    .putExtra("is_continue", isContinue)
                                    .putExtra("showHistroy", true), Const.REQUEST_CODE.GO_EXAM_RESULT
                            )
                        } else
                            getReTest(item, position)
                    } else
                        showToast("您还未学习本课程")

                }

            } else if (view?.id == R.id.bt_evaluate || view?.id == R.id.iv_star || view?.id == R.id.tv_star) {
                if (item is CourseInfo) evalute(item);
            }


        }

        video?.findViewById<RecyclerView>(R.id.video_play_list)?.layoutManager = LinearLayoutManager(activity)
        video?.findViewById<RecyclerView>(R.id.video_play_list)?.addItemDecoration(StickyItemDecoration())
        video?.findViewById<RecyclerView>(R.id.video_play_list)?.adapter = courseAdapter
        initShareState(shareable)

        video?.findViewById<FloatingActionButton>(R.id.fab_close_more)?.setOnClickListener(this)





        // Trial users get neither the more menu nor the filter.
        if (CourseLearningActivity.trial) {
            video?.findViewById<FloatingActionButton>(R.id.fab_more)?.visibility = View.GONE
            video?.findViewById<TextView>(R.id.tv_filter)?.visibility = View.GONE
        } else {
            video?.findViewById<TextView>(R.id.tv_filter)?.visibility = View.VISIBLE
            video?.findViewById<TextView>(R.id.tv_filter)?.setOnClickListener(this)
            video?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
            video?.findViewById<FloatingActionButton>(R.id.fab_more)?.visibility = View.VISIBLE
            video?.findViewById<FloatingActionButton>(R.id.fab_more)?.setOnClickListener(this)
            initMenus()

            menuAdapter = MineMenuAdapter(result)
            // Any menu tap first closes the panel, then acts on the entry's tag. 2 opens the cache
            // dialog, 3 toggles the favorite state of the playing course, 4 opens feedback only
            // when a lecture is playing (otherwise a hint toast) and 5 opens player settings.
            menuAdapter?.setOnItemClickListener { adapter, view, position ->
                CircularAnim.hide(video?.findViewById<FrameLayout>(R.id.fl_more))
                    .triggerView(video?.findViewById<FloatingActionButton>(R.id.fab_more))
                    .go()
                when (menuAdapter?.getItem(position)?.tag) {
                    2 -> {
                        if (null != activity) (activity as CourseLearningActivity).showCacheDialog(false, true,hd)
                    }
                    3 -> {
                        val playing = CourseLearningActivity.playing
                        playing?.let {
                            activity?.let {
                                val collected = playing?.is_favorite == 1
                                (activity as CourseLearningActivity).completeCallback.onStarClick(!collected)
                            }
                        }
                    }
                    4 -> if (CourseLearningActivity.lecture_id != 0)
                        activity?.startActivity(
                            Intent(
                                activity,
                                PlayerFeedbackActivity::class.java
                            ).putExtra("isAudio", 0)
                                .putExtra("course_id", CourseLearningActivity.course_id)
                                .putExtra("lecture_id", CourseLearningActivity.lecture_id)
                        )
                    else
                        showToast("播放中的视屏 可以来反馈问题哦!")
                    5 -> activity?.startActivity(Intent(activity, PlayerSettingActivity::class.java))
                }
            }

            video?.findViewById<RecyclerView>(R.id.recycler_more)?.layoutManager = GridLayoutManager(activity, 3)

            video?.findViewById<RecyclerView>(R.id.recycler_more)?.adapter = menuAdapter
        }

        // Picks the initial playback: a known lecture_id wins, then trial mode plays audition
        // lectures, and otherwise the course_id is played from its last learned index.
        if (CourseLearningActivity.lecture_id > 0) {
            select(0, CourseLearningActivity.lecture_id, false)
        } else if (CourseLearningActivity.trial) {
            autoAudition()
        } else {
            select(CourseLearningActivity.course_id, 0, false)
        }
    }

    /**
     * Calls playClass for every lecture flagged is_audition == 1; the loops never break, so
     * several audition lectures mean several calls, in outline order.
     */
    fun autoAudition() {
        if (null == data) return
        for (i in 0 until data!!.size) {
            val bean = data?.get(i)
            if (null == bean || null == bean.courseList) continue
            for (j in 0 until bean.courseList?.size!!) {
                val info = bean.courseList!!.get(j)
                if (null == info) continue
                if (info.is_audition == 1) {
                    if (null != activity)
                        (activity as CourseLearningActivity).playClass(info.course_id, 0, false, true)

                }
            }
        }

    }

    /**
     * Two modes. With lectureId 0 it plays the first lecture whose course_id matches, at its
     * lastLearnIndex, and returns. With lectureId above 0 it scans every course's detail list and
     * plays each matching entry at its index k without stopping. In that mode every visited
     * lecture must have a non-null detail list, because of the !!.
     */
    fun select(course_id: Int, lectureId: Int, audio: Boolean) {
        if (null == data || data?.size == 0)
            return
        for (i in 0 until data?.size!!) {
            val bean = data!![i]
            if (null == bean || null == bean.courseList) continue
            for (j in 0 until bean.courseList?.size!!) {
                val info = bean.courseList!!.get(j)
                if (null != info && info.course_id == course_id && lectureId == 0)
                {
                    if (null != activity)
                        (activity as CourseLearningActivity).playClass(course_id, info.lastLearnIndex!!, audio, true)
                    return
                }
                if (lectureId > 0) for (k in 0 until info?.detail!!.size) {
                    val lecture = info.detail?.get(k)
                    if (null != lecture?.id && lecture.id!!.toInt() == lectureId) {
                        if (null != activity)
                            (activity as CourseLearningActivity).playClass(info.course_id, k, audio, true)
                    }
                }
            }
        }
    }

    /**
     * Clears and refills the menu entries; the tags 2 to 5 are the values the menu click handler
     * switches on.
     */
    fun initMenus() {
        if (result.size > 0) result.clear()
        result.add(MineFragment.Menu(2, "缓存", R.drawable.learn_course_cache))
        result.add(MineFragment.Menu(3, "收藏", R.drawable.learn_course_collection))
        result.add(MineFragment.Menu(4, "反馈", R.drawable.learn_course_feedback))
        result.add(MineFragment.Menu(5, "设置", R.drawable.learn_course_setting))


    }

    fun focus(i: Int, j: Int) {
        // Redraws only adapter row i.
        courseAdapter?.notifyItemChanged(i)
    }

    fun notifyUiChanged(lecture_id: Int, jump: Boolean) {


        // The returned value is used directly as an adapter position, and a negative value means
        // nothing is selected or scrolled.
        if (null == data || null == courseAdapter) return
        var playing = CourseLearnHelper.findPosition(data, null, lecture_id)
        var position = -1
        if (playing >= 0) {
            val item = courseAdapter?.getItem(playing)
            if (item is CourseInfo)
                courseAdapter?.selectItem(item)


        }
        if (jump && playing >= 0) {
            position = playing;
            val smoothScroller = object : LinearSmoothScroller(context) {

                override fun getVerticalSnapPreference(): Int {
                    return LinearSmoothScroller.SNAP_TO_START
                }
            }
            // Aims one row above the playing row so the row before it also shows at the top; for
            // example row 5 targets row 4, while row 0 stays at 0.
            smoothScroller.targetPosition = if (position >= 1) position - 1 else position
            video?.findViewById<RecyclerView>(R.id.video_play_list)?.layoutManager
                ?.startSmoothScroll(smoothScroller)
        }
    }
}
