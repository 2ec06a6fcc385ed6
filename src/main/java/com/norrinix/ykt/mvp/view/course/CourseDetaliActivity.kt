/*
 * Shows one course's detail page and drives its study, trial and purchase actions. onCreate reads
 * the course id and type from the intent, builds the tabs and toolbar, then initData fetches the
 * detail on an IO thread and hands it to getDataSuccess on the main thread. getDataSuccess stores
 * the bean in data and fills the header, the intro and catalog pages and the buy bar. The bar's
 * shape depends on m_status, and onClick branches on that same value. After a payment screen
 * returns RESULT_OK, onActivityResult reloads the detail and opens the order screen.
 */
package com.norrinix.ykt.mvp.view.course

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.videoplayer.CustomVedioView
import com.norrinix.videoplayer.VideoStateCallback
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.PayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.fragment.CourseIntroFragment
import com.norrinix.ykt.mvp.view.fragment.CourseListFragment
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.Detial
import com.norrinix.ykt.net.stract.CheckOrderBean
import com.norrinix.ykt.net.stract.CourseDetailBean

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.adapter.FragmentsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.view.EnhanceTabLayout

import java.io.File
import java.io.Serializable

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

//课程详情
class CourseDetaliActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Read from the "course_id" extra and sent to the detail and order-check requests; it is null
     * if the extra is absent.
     */
    var course_id: String? = ""
    /**
     * Read from the "type" extra, defaulting to 1; 1 selects the lecture-based request and layout,
     * any other value the classroom request and layout, and it is also forwarded as the order or
     * product type.
     */
    var type: Int = 1
    /**
     * True while tapping the trial area should play mp4Url; it becomes false when the course has
     * no trial URL or the trial has finished, and that tap then starts the order check instead.
     */
    var isLook = true
    var courseList = ArrayList<Detial>()
    /**
     * Read by onClick for m_status and the course id, so clicks before the first successful load
     * see null.
     */
    var data: CourseDetailBean? = null  //数据的复用
    //   for courselist
    var availableList: CourseIntroFragment? = null
    /**
     * Holds the catalog fragment, built from jsonList and type.
     */
    var unavailableList: CourseListFragment? = null
    /**
     * The course list serialized with createGson, passed as a string to the catalog fragment.
     */
    var jsonList: String? = null
    var mEnhanceTabLayout: EnhanceTabLayout? = null
    private var mViewPager: ViewPager? = null
    /**
     * title, thumb, description and share_url are filled on load and used by the share action;
     * title also labels the trial video.
     */
    var title: String? = null
    var thumb: String? = null
    var description: String? = null
    var share_url: String? = null
    /**
     * Set only in m_status 2 when the trial URL is non-empty.
     */
    var mp4Url: String? = null

    /**
     * initView runs before the player callback is attached and before initData, so the pager and
     * tabs exist when the data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detali)
        setToolbar(findViewById(R.id.toolbar))
        // Extras are read once here; a reload through initData reuses the same id and type.
        if (intent != null) {
            course_id = intent.getStringExtra("course_id")
            type = intent.getIntExtra("type", 1)
        }
        initView()
        findViewById<CustomVedioView>(R.id.video_player)?.setVideoAllCallBack(videoAllCallBack)
        initData()
    }

    /**
     * When the trial video plays to the end, the trial area switches to buy mode, the thumbnail
     * replaces the player and isLook becomes false, so the next tap on the trial area goes to the
     * order check; the trial button icon ends up hidden because the later GONE overrides the
     * earlier VISIBLE.
     */
    private val videoAllCallBack = object : VideoStateCallback() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            findViewById<LinearLayout>(R.id.mCourseLookLl).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mLookButIv).visibility = View.VISIBLE
            isLook = false
            findViewById<TextView>(R.id.mLookTv).text = "购买课程"
            findViewById<ImageView>(R.id.mLookButIv).visibility = View.GONE
            findViewById<TextView>(R.id.mLookTv).setTextColor(
                resources.getColor(R.color.color_0a93ff))
            findViewById<ImageView>(R.id.mThumbIv).visibility = View.VISIBLE
            findViewById<CustomVedioView>(R.id.video_player).visibility = View.GONE
        }
    }

    /**
     * Wires the two tabs to the pager before any adapter exists; getDataSuccess attaches the
     * adapter once the detail is loaded.
     */
    private fun initView() {
        mViewPager = findViewById(R.id.viewpager)
        mEnhanceTabLayout = findViewById(R.id.tablayout)
        mEnhanceTabLayout?.addTab("简介")
        mEnhanceTabLayout?.addTab("目录")
        findViewById<TextView>(R.id.mGoInTv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mCourseLookLl).setOnClickListener(this)

        // Moves the tab indicator as the pager scrolls.
        mViewPager?.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                mEnhanceTabLayout?.tabLayout
            )
        )
        // setupWithViewPager is called before the adapter is set, so the tab titles come from the
        // adapter that getDataSuccess attaches later.
        mEnhanceTabLayout?.setupWithViewPager(mViewPager)
        // A second listener used only for analytics; the scroll callbacks are left empty.
        mViewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Sends an analytics event: page 0 (intro) logs "v4_train_plan" and any other page
            // logs "v4_train_optional".
            override fun onPageSelected(position: Int) {
                MobclickAgent.onEvent(
                    mContext,
                    if (position == 0) "v4_train_plan" else "v4_train_optional"
                )
            }
        })
    }

    /**
     * Loads the detail from one of two endpoints chosen by type; both results go through
     * getDataSuccess. It also runs again from onActivityResult to refresh the buy bar after
     * payment.
     */
    private fun initData() {
        if (1 == type) {
            Net.instance.apiService.getCouponInfo(course_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : NESubscriber<BR<CourseDetailBean>>(this) {
                    override fun onSuccess(t: BR<CourseDetailBean>?) {
                        // A response without data leaves the page unchanged.
                        t?.data?.let { getDataSuccess(t.data) }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // Any load failure closes the page after the base subscriber's error
                        // handling.
                        finish()
                    }
                })
        } else {
            // Any type other than 1 uses the classroom endpoint.
            Net.instance.apiService.getClassroomCouponInfo(course_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : NESubscriber<BR<CourseDetailBean>>(this) {
                    override fun onSuccess(t: BR<CourseDetailBean>?) {
                        t?.data?.let { getDataSuccess(t.data) }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        finish()
                    }
                })
        }

    }

    //变为169高度
    fun get169Height():Int{
        // Integer division truncates before scaling, so a 1080-pixel-wide display gives 1080/16 =
        // 67, then 67*9 = 603 rather than 607.5; a 1440-wide display gives 90*9 = 810.
        return (this.windowManager.defaultDisplay.width)/16*9
    }

    /**
     * Fills every view from the detail bean; the two type branches differ only in which list,
     * counts and intro fields they read.
     */
    internal fun getDataSuccess(data: CourseDetailBean?) {
        this.data = data
        title = data?.title
        findViewById<TextView>(R.id.mTitleTv).text = title
        thumb = data?.thumb
        share_url = data?.share_url
        // "-1" shows the permanent-validity text; any other value, including null, is put between
        // the label and the days unit, so "30" reads as 30 days.
        if ("-1" != data?.validity) {
            findViewById<TextView>(R.id.mValidityTv).text = "有效期：" + data?.validity + "天"
        } else {
            findViewById<TextView>(R.id.mValidityTv).text = "有效期：永久有效"
        }

        // The player and thumbnail both get a 16:9 height from get169Height, so they occupy the
        // same space when one replaces the other.
        findViewById<CustomVedioView>(R.id.video_player).let {
            it.layoutParams = it.layoutParams.apply { height = get169Height() }
        }
        findViewById<ImageView>(R.id.mThumbIv).let {
            it.layoutParams = it.layoutParams.apply { height = get169Height() }
        }
        Glide.with(mContext).load(data?.thumb).into(findViewById<ImageView>(R.id.mThumbIv))
        // Type 1 reads lecture and lecture_num; the catalog is built only when the lecture list is
        // non-null, otherwise the pager keeps whatever adapter it had.
        if (1 == type) {
            findViewById<TextView>(R.id.mLectureNum).text =
                "课程：" + data?.lecture_num + "讲"
            if (data?.lecture != null) {
                // The field is then pointed at the bean's own list, so later changes to courseList
                // affect the bean's data too.
                courseList.clear()
                courseList = data?.lecture!!
                description = data.description
                jsonList = createGson().toJson(courseList)
                availableList = CourseIntroFragment.newInstance(
                    data.description,
                    data.earning,
                    data.study_object,
                    data.teacher_thumb,
                    data.teacher_name,
                    data.teacher_handle,
                    data.teacher_id
                )
                // The catalog fragment receives the list as JSON plus type, so it can tell
                // lectures from classroom courses.
                unavailableList =
                    CourseListFragment.newInstance(jsonList.toString(), type)
                // Each successful load builds fresh fragments and a fresh adapter, replacing the
                // previous pair on the pager.
                val adapter = FragmentsPagerAdapter(supportFragmentManager)

                adapter.apply {
                    addFragment(availableList as Fragment, "简介")
                    addFragment(unavailableList as Fragment, "目录")
                }.also { mViewPager?.adapter = it }

            }
        } else {

            // Other types read course_num and course.list, and the intro comes from intro,
            // learn_income and learn_object.
            findViewById<TextView>(R.id.mLectureNum).text =
                "课程：" + data?.course_num + "门"
            if (data?.course?.list != null) {
                courseList.clear()
                courseList = data?.course?.list!!
                description = data?.intro
                jsonList = createGson().toJson(courseList)
                // Without a teacher id the intro fragment receives empty strings for all four
                // teacher fields.
                if (data.teacher_id == null) {
                    availableList = CourseIntroFragment.newInstance(
                        data.intro,
                        data.learn_income,
                        data.learn_object,
                        "",
                        "",
                        "",
                        ""
                    )
                } else {
                    availableList = CourseIntroFragment.newInstance(
                        data.intro,
                        data.learn_income,
                        data.learn_object,
                        data.teacher_thumb,
                        data.teacher_name,
                        data.teacher_handle,
                        data.teacher_id
                    )
                }

                unavailableList =
                    CourseListFragment.newInstance(jsonList.toString(), type)

                val adapter = FragmentsPagerAdapter(supportFragmentManager)

                adapter.apply {
                    addFragment(availableList as Fragment, "简介")
                    addFragment(unavailableList as Fragment, "目录")
                }.also { mViewPager?.adapter = it }
            }
        }

        // The duration text is set in both branches; a null hours value shows as the text null.
        findViewById<TextView>(R.id.mHoursTv).text = "时长：" + data?.hours + "分钟"
        // m_status picks the buy-bar layout; other values, including null, change nothing here.
        when (data?.m_status) {
            // 0 shows only the sold-out label.
            0 -> {
                findViewById<TextView>(R.id.mSoldOutTv).visibility = View.VISIBLE
            }
            // 1 shows the buy bar with the free-learning label and the real price.
            1 -> {
                findViewById<LinearLayout>(R.id.mBuyLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mGoInTv).text = "免费学习"
                findViewById<TextView>(R.id.mRealPriceTv).text = "￥" + data?.real_price
            }
            // 2 is a course not yet bought: real price, the struck-through original price and the
            // trial area.
            2 -> {
                findViewById<LinearLayout>(R.id.mBuyLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mGoInTv).text = "购买课程"
                findViewById<TextView>(R.id.mRealPriceTv).text = "￥" + data?.real_price
                findViewById<TextView>(R.id.mPriceTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mPriceTv).text = "￥" + data?.price
                // The strike-through flag is ORed into the existing paint flags so other flags
                // stay set.
                findViewById<TextView>(R.id.mPriceTv).paint.flags =
                    findViewById<TextView>(R.id.mPriceTv).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                findViewById<LinearLayout>(R.id.mCourseLookLl).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mLookButIv).visibility = View.VISIBLE
                // An empty trial URL turns the trial area into a buy button; a non-empty one
                // enables playback on tap.
                if (data?.mp4_url!!.isEmpty()) {
                    isLook = false
                    findViewById<TextView>(R.id.mLookTv).text = "购买课程"
                    findViewById<ImageView>(R.id.mLookButIv).visibility = View.GONE
                    findViewById<TextView>(R.id.mLookTv).setTextColor(
                        resources.getColor(R.color.color_0a93ff))
                }else{
                    isLook = true
                    findViewById<LinearLayout>(R.id.mCourseLookLl).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mLookButIv).visibility = View.VISIBLE
                    mp4Url = data?.mp4_url
                    findViewById<TextView>(R.id.mLookTv).text = "课程试看"
                }
            }
            // 3 means bought: the button reads "现在去学", the price text becomes "已购买" and the trial
            // area becomes a go-to-study link.
            3 -> {
                findViewById<LinearLayout>(R.id.mBuyLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mGoInTv).text = "现在去学"
                findViewById<TextView>(R.id.mPriceTv).visibility = View.GONE
                findViewById<TextView>(R.id.mGoInTv).setBackgroundResource(R.drawable.bg_blue_button_course)
                findViewById<TextView>(R.id.mRealPriceTv).text = "已购买"
                findViewById<LinearLayout>(R.id.mCourseLookLl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mLookTv).setTextColor(
                    resources.getColor(R.color.color_0a93ff))
                findViewById<TextView>(R.id.mLookTv).text = "去学习"
            }
        }

    }

    /**
     * Called from onCreate with the toolbar view; the share icon on the right reports clicks to
     * this activity's onClick.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setRightIcon(R.mipmap.icon_coures_share, this)
    }

    /**
     * Dispatches on the clicked view id: the view with id iv_right shares, the trial area plays,
     * studies or orders, and the main button enrolls, orders or studies by m_status.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            // Shares the course page link with title, thumbnail and description, offering the two
            // WeChat targets; results go to umShareListener, which ignores them.
            R.id.iv_right -> {
                val web = UMWeb(share_url)
                web.title = title //标题
                web.setThumb(UMImage(this, thumb))  //缩略图
                web.description = description //描述
                ShareAction(this)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .open()
            }
            // Any status other than 2 opens the learning screen with the course id converted to
            // Int and the type, since only status 2 has a trial or purchase step here.
            R.id.mCourseLookLl -> {
                if (data?.m_status != 2) {
                    startActivity(
                        Intent(this, CourseLearningNewActivity::class.java)
                            .putExtra("course_id", data?.id?.toInt() as Serializable?)
                            .putExtra("course_type", type)
                    )
                } else {
                    //1.未登录 2.已登录
                    if (App.token.isNullOrEmpty()) {
                        // Shown when the token is null or empty; the positive button opens login,
                        // and any button dismisses the dialog.
                        val diaLogin = DialogFrag4Notice.newInstance(
                            "请先登录", "您还未登录，请先登录再进行操作",
                            arrayListOf(
                                "取消", "登录"
                            )
                        )
                        diaLogin.setClick(ClickProxy {
                            if (it.id == R.id.positive) {
                                startActivity(Intent(this, AccountLoginActivity::class.java))
                            }
                            diaLogin.dismiss()
                        })
                        diaLogin.show(supportFragmentManager, "login")
                    } else {
                        // isLook decides between trial playback and the order check.
                        if (isLook) {
                          //3.课程试看
                            findViewById<LinearLayout>(R.id.mCourseLookLl).visibility = View.GONE
                            findViewById<ImageView>(R.id.mThumbIv).visibility = View.GONE
                            findViewById<CustomVedioView>(R.id.video_player).visibility = View.VISIBLE
                            // Trial playback hides the trial area and thumbnail, shows the player
                            // and starts it on mp4Url with App.videoCache as the cache directory.
                            findViewById<CustomVedioView>(R.id.video_player)?.setUp(
                                mp4Url,
                                false,
                                File(App.videoCache),
                                title
                            )
                            findViewById<CustomVedioView>(R.id.video_player)?.startPlayLogic()
                        } else {
                            // Asks the server whether an order already exists for this course id
                            // and type before opening a payment screen.
                            Net.instance.apiService.getCheckOrder(
                                data?.id.toString(),
                                type.toString()
                            )
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    NESubscriber<BR<CheckOrderBean>>(this) {
                                    // The progress dialog opens when the request starts and is
                                    // closed in onCompleted.
                                    override fun onStart() {
                                        super.onStart()
                                        showProgressDialog()
                                    }

                                    override fun onSuccess(t: BR<CheckOrderBean>?) {
                                        // A response without data opens no screen.
                                        if (t?.data != null) {
                                            // Any flag other than 1 opens the new-payment screen
                                            // with the course id; flag 1 means an order already
                                            // exists.
                                            if (t.data == null || t.data!!.flag != 1) {//空为 1、订单已存在
                                                Log.i("createBusiness", "success")
                                                startActivityForResult(
                                                    Intent(
                                                        mContext,
                                                        PayEntryActivity::class.java
                                                    )
                                                        .putExtra(
                                                            "orderNum",
                                                            data?.id
                                                        )
                                                        .putExtra("order_type", type.toString()),
                                                    1
                                                )
                                            } else {
                                                // For an existing order the user is told not to
                                                // create another, and the existing order_num opens
                                                // the order payment screen; both paths use request
                                                // code 1, so a RESULT_OK return reloads this page.
                                                showToast("订单已存在,请勿重复创建")
                                                startActivityForResult(
                                                    Intent(
                                                        mContext,
                                                        OrderPayEntryActivity::class.java
                                                    )
                                                        .putExtra("num", t.data?.order_num)
                                                        .putExtra("product_type", type.toString()),
                                                    1
                                                )
                                            }
                                        }
                                    }

                                    override fun onCompleted() {
                                        super.onCompleted()
                                        dismissProgressDialog()
                                    }
                                })
                        }

                    }
                }

            }
            // The main button always checks login first, then branches on m_status like the trial
            // area.
            R.id.mGoInTv -> {
                //1.未登录 2.已登录
                if (App.token.isNullOrEmpty()) {
                    val diaLogin = DialogFrag4Notice.newInstance(
                        "请先登录", "您还未登录，请先登录再进行操作",
                        arrayListOf(
                            "取消", "登录"
                        )
                    )
                    diaLogin.setClick(ClickProxy {
                        if (it.id == R.id.positive) {
                            startActivity(Intent(this, AccountLoginActivity::class.java))
                        }
                        diaLogin.dismiss()
                    })
                    diaLogin.show(supportFragmentManager, "login")
                } else {
                    // Statuses 0 and null do nothing on this button.
                    when (data?.m_status) {
                        // A free course still goes through the payment screen with the course id,
                        // presumably to register the enrolment. Here 1 is passed as the
                        // request code.
                        1 -> {
                            startActivityForResult(
                                Intent(mContext, PayEntryActivity::class.java)
                                    .putExtra("orderNum", data?.id)
                                    .putExtra("order_type", type.toString()),
                                1
                            )
                        }
                        // Status 2 runs the same order check as the trial area's buy path, with
                        // the same two outcomes.
                        2 -> {
                            Net.instance.apiService.getCheckOrder(
                                data?.id.toString(),
                                type.toString()
                            )
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object :
                                    NESubscriber<BR<CheckOrderBean>>(this) {
                                    override fun onStart() {
                                        super.onStart()
                                        showProgressDialog()
                                    }

                                    override fun onSuccess(t: BR<CheckOrderBean>?) {
                                        if (t?.data != null) {
                                            if (t.data == null || t.data!!.flag != 1) {//空为 1、订单已存在
                                                Log.i("createBusiness", "success")
                                                startActivityForResult(
                                                    Intent(
                                                        mContext,
                                                        PayEntryActivity::class.java
                                                    )
                                                        .putExtra(
                                                            "orderNum",
                                                            data?.id
                                                        )
                                                        .putExtra("order_type", type.toString()),
                                                    1
                                                )
                                            } else {
                                                showToast("订单已存在,请勿重复创建")
                                                startActivityForResult(
                                                    Intent(
                                                        mContext,
                                                        OrderPayEntryActivity::class.java
                                                    )
                                                        .putExtra("num", t.data?.order_num)
                                                        .putExtra("product_type", type.toString()),
                                                    1
                                                )
                                            }
                                        }
                                    }

                                    override fun onCompleted() {
                                        super.onCompleted()
                                        dismissProgressDialog()
                                    }
                                })
                        }
                        // Status 3 opens the learning screen with the course id as Int and the
                        // type.
                        3 -> {
                            LogUtils.e("type66================" + type)
                            //已购买. 去学习
                            startActivity(
                                Intent(this, CourseLearningNewActivity::class.java)
                                    .putExtra("course_id", data?.id?.toInt() as Serializable?)
                                    .putExtra("course_type", type)
                            )
                        }
                    }
                }


            }
        }
    }

    /**
     * Inside this method the data parameter is the returned intent and shadows the detail field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 reloads and opens the order screen. The free-learning path also
        // passes 1 as its request code, so it reaches this branch for every `type`.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            initData()
            // The order number comes from App.order_num, not from the returned intent, and the
            // screen opens right after the reload starts, without waiting for it.
            startActivity(
                Intent(
                    mContext,
                    OrderPayEntryActivity::class.java
                )
                    .putExtra("num", App.order_num)
                    .putExtra("product_type", type.toString())
            )
        }
    }

    /**
     * All callbacks are empty, so a share's start, success, failure or cancel changes nothing on
     * this page.
     */
    private val umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {}

        override fun onResult(p0: SHARE_MEDIA?) {}

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {}

        override fun onCancel(p0: SHARE_MEDIA?) {}
    }

    /**
     * On API 26 and above the trial player is paused when the page stops.
     */
    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= 26) {
            // The pause is skipped when CourseLearningNewActivity.isAudio() returns true.
            if (null != findViewById<CustomVedioView>(R.id.video_player) && !CourseLearningNewActivity.isAudio()) {

                findViewById<CustomVedioView>(R.id.video_player)?.onVideoPause()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<CustomVedioView>(R.id.video_player) != null) {
            // The player is paused and then released when the page is destroyed.
            findViewById<CustomVedioView>(R.id.video_player)?.onVideoPause()
            findViewById<CustomVedioView>(R.id.video_player)?.release()
        }
    }
}
