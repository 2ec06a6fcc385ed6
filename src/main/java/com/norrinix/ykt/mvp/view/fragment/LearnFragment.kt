/*
 * Shows the learning screen: one tab per certificate, including a tab whose id is -2 that lists
 * bought courses, a header with progress and remaining days, and a list of lectures or courses.
 * onGetCertListSuccess rebuilds the tabs and calls initView, which stores the chosen cert in the
 * companion's certId, fills the header through initHead and asks LearnPresenter for that cert's
 * courses; onGetCourseInfoSuccess then refills the adapter. Learn, download and exam actions go
 * through presenter.judge with an ACTION code and are finished in onJudgeResult, which starts the
 * matching activity. The companion's certs and certId and the global App.learn_type are shared
 * state that the click handlers read, so they reflect the last tab passed to initView. EventBus
 * messages schedule certificate list reloads through handler.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.tabs.TabLayout
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.Const
import com.norrinix.ykt.DialogHelper
import com.norrinix.ykt.MyLinearLayoutManager
import com.norrinix.ykt.SKILL_CERT
import com.norrinix.ykt.adapter.CourseRecyclerAdapterV2
import com.norrinix.ykt.mvp.constract.LearnConstract
import com.norrinix.ykt.mvp.presenter.LearnPresenter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import com.norrinix.ykt.mvp.view.learn.CourseCacheActivity
import com.norrinix.ykt.mvp.view.learn.CourseLearnHelper
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.mvp.view.learn.ExamListActivity
import com.norrinix.ykt.mvp.view.learn.ExpireCourseActivity
import com.norrinix.ykt.mvp.view.learn.TestActivity
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.mvp.view.mine.cacheCert
import com.norrinix.ykt.mvp.view.mine.cacheContinue
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CertificaterInfoBrief
import com.norrinix.ykt.net.bean.LearnInfo
import com.norrinix.ykt.net.stract.CourseInfo
import com.norrinix.ykt.net.stract.MyCourseBean
import com.norrinix.ykt.net.stract.SectionBean
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import edu.melvora.swant.baselib.common.base.BaseMVPFragment
import edu.melvora.swant.baselib.common.widget.UnscrollableViewpager
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.Callback
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper
import java.util.Objects
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as its own click listener, tab listener and LearnConstract.View. Clicks on the header,
 * footer, tab icon and active dialog all arrive in onClick, and presenter results arrive in the
 * on... callbacks.
 */
class LearnFragment : BaseMVPFragment<LearnPresenter>(), View.OnClickListener, LearnConstract.View, TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
        LogUtils.e("method==========onTabReselected")

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        LogUtils.e("method==========onTabUnselected")
    }

    /**
     * Every tab change reloads the header and course list for the newly selected position,
     * including the change that initView triggers itself with select(). The listener is detached
     * while onGetCertListSuccess rebuilds the tabs, so adding tabs does not fire this.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        LogUtils.e("method==========onTabSelected++++" + certs?.size)
        initView(v?.findViewById<TabLayout>(R.id.tab)?.selectedTabPosition!!)
    }

    /**
     * Index into certs of the tab last passed to initView; it is -1 until the first certificate
     * list arrives. initData sends it back with getCertList so that a reload can restore the same
     * tab.
     */
    var position = -1
    /**
     * Whether the current certificate is activated. It is set from each course info result and set
     * to true after a successful activation request. While it is false, the click handlers show
     * the active dialog instead of opening content.
     */
    var is_activate = false
    /**
     * Inflated once in onCreateView and added to the adapter as rows. initView shows this header
     * for certificate tabs and shows the footer only for the -2 tab.
     */
    lateinit var head_info: View
    lateinit var footer_info: View
    var adapter: CourseRecyclerAdapterV2? = null
    var data = arrayListOf<SectionBean>()
    /**
     * Backing list handed to the adapter at construction. onGetCourseInfoSuccess clears it and
     * refills it in place, so it must not be swapped for another list.
     */
    private var formatData = arrayListOf<MultiItemEntity>()

    /**
     * Root view from onCreateView. All widget lookups go through it, so they yield null before the
     * view exists.
     */
    var v: View? = null

    /**
     * Fills the header from one certificate summary and sets App.learn_type, which the click and
     * result handlers branch on. For example, cert_continue 1 gives CONTINUE and a two-line
     * progress text. cert_continue 0 with cert_type 1 gives CERT, and any other cert_type gives
     * SKILL_CERT.
     */
    private fun initHead(get: CertificaterInfoBrief) {
        LogUtils.e("method==========initHead")
        if (get.cert_continue == 1) {
            LogUtils.e("method==========initHead11")
            App.learn_type = CONTINUE
            head_info.findViewById<TextView>(R.id.tv_progress).text =
                "证书学习进度:  " + get.cert_rate + "%" +
                        "\n继续教育学习进度: " + get.cert_continue_rate + "%"
            head_info.findViewById<TextView>(R.id.tv_remaining).text =
                "剩余学习天数:  " + get.days_remaining + "天" +
                        "\n第" + get.cert_continue_year + "年" + "剩余: " + get.cert_continue_days_remaining + "天"
            // The continue-education button is shown only in this branch. The other branch hides
            // it with INVISIBLE, which keeps its space in the layout.
            head_info.findViewById<TextView>(R.id.tv_continue)?.let {
                it.visibility = View.VISIBLE
            }
            head_info.findViewById<TextView>(R.id.tv_continue).setOnClickListener(this)
        } else {
            if (get.cert_type == 1) {
                App.learn_type = CERT
            } else {
                App.learn_type = SKILL_CERT
            }
            head_info.findViewById<TextView>(R.id.tv_continue)?.let {
                it.visibility = View.INVISIBLE
            }
            head_info.findViewById<TextView>(R.id.tv_progress).text = "证书学习进度:  " + get.cert_rate + "%"
            head_info.findViewById<TextView>(R.id.tv_remaining).text = "剩余学习天数:  " + get.days_remaining + "天"

        }
        // The three name lines take the first three parts from getSplitName; if that returns null,
        // each text is set to null.
        var splitName = get.getSplitName()
        head_info.findViewById<TextView>(R.id.tv_name1).text = splitName?.get(0)
        head_info.findViewById<TextView>(R.id.tv_name2).text = splitName?.get(1)
        head_info.findViewById<TextView>(R.id.tv_name3).text = splitName?.get(2)
        // Certificates whose name contains "IHMA" get their own icon; every other name gets the
        // second icon.
        if (get.name.contains("IHMA")) {
            Glide.with(this).load(R.mipmap.cert_icon_ihma).into(head_info.findViewById<ImageView>(R.id.iv_icon))
        } else {
            Glide.with(this).load(R.mipmap.cert_icon_xzjy).into(head_info.findViewById<ImageView>(R.id.iv_icon))
        }
    }

    /**
     * Builds the screen once: it inflates the root, header and footer, wires the click targets to
     * this fragment, and installs the adapter and the row click rules. No data is loaded here;
     * loading starts when a certificate list reaches onGetCertListSuccess.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_learn, container, false)
        presenter = LearnPresenter(this)
        LogUtils.e("method==========onCreateView")
        // The check prevents a second register call when the view is created again for the same
        // fragment instance; onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        v?.findViewById<ImageView>(R.id.iv_tab_right)?.setOnClickListener(this)
        v?.findViewById<ImageView>(R.id.iv_tab_right)?.setImageResource(R.drawable.ic_download)
        // Header and footer are inflated without a parent because the adapter attaches them as
        // extra rows.
        head_info = inflater.inflate(R.layout.learn_head_info, null)

        footer_info = inflater.inflate(R.layout.learn_footer_info, null)


        head_info.findViewById<ConstraintLayout>(R.id.rl_banner).setOnClickListener(this)
        head_info.setOnClickListener(this)

        head_info.findViewById<TextView>(R.id.tv_qa).setOnClickListener(this)
        head_info.findViewById<TextView>(R.id.tv_test).setOnClickListener(this)
        head_info.findViewById<TextView>(R.id.tv_exam).setOnClickListener(this)
        footer_info.findViewById<TextView>(R.id.tv_look_overdue_courses).setOnClickListener(this)

        adapter = CourseRecyclerAdapterV2(formatData)
        v?.findViewById<RecyclerView>(R.id.recycler)
            ?.layoutManager = MyLinearLayoutManager(activity)
        // setFocusable(int) exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v?.findViewById<RecyclerView>(R.id.recycler)?.setFocusable(View.NOT_FOCUSABLE)
        }

        adapter?.addHeaderView(head_info)
        adapter?.addFooterView(footer_info)
        // Stays hidden until initView finds the -2 tab.
        footer_info.visibility = View.GONE
        v?.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter

        // Handles clicks on child views inside a row. While App.learn_type is CONTINUE, rows never
        // open and a toast says the certificate is past its study period. For an activated cert, a
        // CourseInfo row asks judge to resume at its last lecture, while a MyCourseBean row opens
        // the player directly.
        adapter?.setOnItemChildClickListener { adapter, view, i ->
            if (App.learn_type == CONTINUE) {
                LogUtils.e("76TAG++++++++++11")
                T.showToast(activity, "当前证书\n已过学习期限", R.drawable.toast_faild)
            } else {
                if (is_activate) {
                    var item = this.adapter?.getItem(i)
                    if (item is CourseInfo) {
                        LogUtils.e("76TAG++++++++++22")
                        presenter?.judge(
                            App.learn_type,
                            certId,
                            LearnInfo(
                                certId,
                                item.course_id,
                                item.progress?.last_learn_lecture_id!!
                            ),
                            ACTION_LEARN
                        )
                    }
                    if (item is MyCourseBean) {
                        LogUtils.e("wailearn_type======" + App.learn_type)
                        //下面是点击我的课程进入的数据
                        if ("1" == item?.type) {
                            startActivity(
                                Intent(
                                    getContext(),
                                    CourseLearningNewActivity::class.java
                                )
                                    .putExtra("course_id", item?.id?.toInt())
                                    .putExtra("cert_id", 0)
                                    .putExtra("last_learn_resource_id", item?.last_learn_resource_id)
                                    .putExtra("course_type", 1)
                            )
                        } else {
                            startActivity(
                                Intent(
                                    getContext(),
                                    CourseLearningNewActivity::class.java
                                )
                                    .putExtra("classroom_course_id", item?.id?.toInt())
                                    .putExtra("course_id", item?.course_id)
                                    .putExtra("last_learn_resource_id", item?.last_learn_resource_id)
                                    .putExtra("course_type", 1)
                            )
                        }
                    }
                } else {
                    LogUtils.e("76TAG++++++++++33")

                    // When not activated, a certificate tab shows the active dialog and the -2 tab
                    // skips it. The MyCourseBean check below still runs in both cases, so course
                    // rows open even while the dialog is up.
                    if (-2 != certId) {
                        showActiveDialog(this.adapter?.cert_name!!)
                    }
                    var item = this.adapter?.getItem(i)
                    if (item is MyCourseBean) {
                        LogUtils.e("76TAG++++++++++444")
                        //下面是点击我的课程进入的数据
                        if ("1" == item?.type) {
                            startActivity(
                                Intent(
                                    getContext(),
                                    CourseLearningNewActivity::class.java
                                )
                                    .putExtra("course_id", item?.id?.toInt())
                                    .putExtra("cert_id", 0)
                                    .putExtra("last_learn_resource_id", item?.last_learn_resource_id)
                                    .putExtra("course_type", 1)
                            )
                        } else {
                            startActivity(
                                Intent(
                                    getContext(),
                                    CourseLearningNewActivity::class.java
                                )
                                    .putExtra("classroom_course_id", item?.id?.toInt())
                                    .putExtra("course_id", item?.course_id)
                                    .putExtra("last_learn_resource_id", item?.last_learn_resource_id)
                                    .putExtra("course_type", 1)
                            )
                        }
                    }
                }
            }
        }
        // Handles whole-row clicks. CONTINUE ignores them silently, unlike the child click
        // handler, which shows a toast. A CourseInfo row asks judge to start at lecture 0, and a
        // MyCourseBean row opens the player with course_type parsed from the item's type.
        adapter?.setOnItemClickListener { adapter, view, i ->

//点击item
            if (App.learn_type == CONTINUE) {
                return@setOnItemClickListener
            }

            if (is_activate) {
                var item = this.adapter?.getItem(i)

                LogUtils.e("76TAG++++++++++")
                if (item is CourseInfo) {
                    LogUtils.e("77TAG++++++++++")
                    if (App.sp?.getBoolean(Const.SP.CACHE_WHEN_PLAYING, false)!!) {
                        presenter?.judge(
                            App.learn_type, certId,
                            LearnInfo(certId!!, item.course_id, 0), ACTION_LEARN
                        )
                    } else {
                        LogUtils.e("78TAG+++++++++++")
                        presenter?.judge(
                            App.learn_type, certId,
                            LearnInfo(certId!!, item.course_id, 0), ACTION_LEARN
                        )
                    }
                } else if (item is MyCourseBean) {
                    //下面是点击我的课程进入的数据
                    startActivity(
                        Intent(context, CourseLearningNewActivity::class.java)
                            .putExtra("course_id", item?.id?.toInt())
                            .putExtra("cert_id", 0)
                            .putExtra("course_type", item?.type?.toInt())
                    )
                }
            } else {

                // When not activated, certificate tabs only show the active dialog; on the -2 tab,
                // course rows still open.
                if (-2 != certId) {
                    showActiveDialog(this.adapter?.cert_name!!)
                } else {
                    var item = this.adapter?.getItem(i)
                    //下面是点击我的课程进入的数据
                    if (item is MyCourseBean) {
                        startActivity(
                            Intent(context, CourseLearningNewActivity::class.java)
                                .putExtra("course_id", item?.id?.toInt())
                                .putExtra("cert_id", 0)
                                .putExtra("course_type", item?.type?.toInt())
                        )
                    }
                }
            }
        }
        // Pull-to-refresh reloads the current cert's courses. The spinner is turned off in
        // onGetCourseInfoSuccess, onGetCourseInfoFaild, onGetCertListFaild (for types other than
        // 1) and dismissProgressDialog.
        v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.setOnRefreshListener {
            presenter?.getCourseInfo(certId!!)
        }
        return v
    }

    /**
     * Returns the selected tab index, or 0 when the tab view or certs is missing or no tab is
     * selected. For example, a selected index of -1 gives 0, and a selected index of 2 gives 2.
     */
    private fun getSelectedPosition(): Int {
        LogUtils.e("method==========getSelectedPosition")
        return when {
            null == v?.findViewById<TabLayout>(R.id.tab) || null == certs || (null != certs && v?.findViewById<TabLayout>(
                R.id.tab
            )
                ?.selectedTabPosition == -1) -> 0
            v?.findViewById<TabLayout>(R.id.tab)?.selectedTabPosition!! > certs?.size!! -> 0
            else -> v?.findViewById<TabLayout>(R.id.tab)?.selectedTabPosition!!
        }
    }

    /**
     * Makes the given tab current. It stores position, copies that entry's cert_id into the shared
     * certId and fills the header. Only when a token is set does it toggle header and footer and
     * request that cert's courses. certs must hold an entry at the given position, or the get and
     * !! throw.
     */
    private fun initView(selectedTabPosition: Int) {
        position = selectedTabPosition
        LogUtils.e("78TAG=================" + v?.findViewById<TabLayout>(R.id.tab)?.selectedTabPosition!!)
        certId = certs?.get(position)?.cert_id!!
        initHead(certs?.get(position)!!)
        if (!TextUtils.isEmpty(App.token)) {
            if (-2 == certId) {
                head_info.visibility = View.GONE
                footer_info.visibility = View.VISIBLE
            } else {
                head_info.visibility = View.VISIBLE
                footer_info.visibility = View.GONE
            }
            presenter?.getCourseInfo(certId!!)
        }
        // When called with a position other than the selected tab, selecting it fires
        // onTabSelected, which runs initView again for the same position. That second pass finds
        // the tab already selected and stops.
        if (v?.findViewById<TabLayout>(R.id.tab)?.selectedTabPosition != position) {
            v?.findViewById<TabLayout>(R.id.tab)?.getTabAt(position)?.select()
        }

    }

    override fun onResume() {
        LogUtils.e("method==========onResume====" + adapter?.isHeaderViewAsFlow)
        super.onResume()
    }


    /**
     * Pending reload messages from onMessageEvent are dropped when the fragment pauses; nothing is
     * removed while certs is still null.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.e("method==========onPause")
        if (null != certs) {
            handler.removeMessages(0)
        }
    }

    /**
     * These live in the companion, so the certificate list and current cert id outlive a fragment
     * instance and are shared by every LearnFragment. certId -1 means no cert has been chosen yet;
     * -2 marks the tab that shows bought courses instead of a certificate.
     */
    companion object {

        var certs: ArrayList<CertificaterInfoBrief>? = null
        var certId: Int = -1

    }

    /**
     * Action codes passed to presenter.judge and matched again in onJudgeResult to decide which
     * screen opens.
     */
    val ACTION_DOWNLOAD = 1
    val ACTION_EXAM = 2
    val ACTION_LEARN = 3

    /**
     * Routes clicks by view id from the header, footer, tab icon, empty view and active dialog.
     * The exam and test entries need an activated certificate and show the active dialog
     * otherwise.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_tab_right -> {
                presenter?.judge(
                    App.learn_type,
                    certId!!,
                    null,
                    ACTION_DOWNLOAD
                )
            }
            R.id.tv_certificate_detail -> {
                startActivity(
                    Intent(activity, CertificateDetialActivity::class.java)
                        .putExtra("cert_id", certId)
                )
            }
            R.id.tv_qa -> {
                showToast("功能开发中,敬请期待!", R.drawable.toast_faild)
            }
            R.id.tv_exam -> {
                if (is_activate) {
                    presenter?.judge(
                        App.learn_type,
                        certId,
                        null,
                        ACTION_EXAM
                    )
                } else {
                    showActiveDialog("")
                }
            }
            R.id.tv_test -> {

                if (is_activate) {
                    startActivity(
                        Intent(
                            activity,
                            TestActivity::class.java
                        ).putExtra("cert_id", certId)
                    )
                } else {
                    showActiveDialog("")
                }
            }
            // Switches the hosting MainActivityV2 to pager page 0 and checks the home button; the
            // cast assumes the fragment is hosted by that activity.
            R.id.rl_banner -> {
                (activity as MainActivityV2).findViewById<UnscrollableViewpager>(R.id.vp_main).currentItem = 0
                (activity as MainActivityV2).findViewById<RadioButton>(R.id.rb_main_home).isChecked = true
            }
            //expire_course_list
            R.id.tv_look_overdue_courses -> {
                startActivity(Intent(activity, ExpireCourseActivity::class.java))
            }
            // Always judged as CONTINUE, whatever App.learn_type holds. It starts at lecture 0 of
            // the last continue-education course of the certificate in the selected tab.
            R.id.tv_continue -> {

                var brief = certs?.get(getSelectedPosition())
                presenter?.judge(
                    CONTINUE,
                    certId!!,
                    LearnInfo(
                        certId!!,
                        brief?.last_continue_learn_course_id!!,
                        0
                    ),
                    ACTION_LEARN
                )
            }
            // Activates the current certificate. The request runs on the io scheduler and reports
            // on the main thread. onSuccess sets is_activate but does not reload the list.
            // onCompleted closes the dialog; in RxJava, onCompleted follows only a normal finish,
            // not an error.
            R.id.tv_active, R.id.bt_update -> {
                Net.instance.apiService
                    .activeCert(App.token, certId.toString())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<Objects>>(this) {
                        override fun onSuccess(t: BR<Objects>?) {
                            is_activate = true
                            this.view?.showToast("激活成功", R.drawable.toast_success)
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            if (null != activeDialog) {
                                activeDialog?.dismiss()
                            }
                        }
                    })
            }
        }
    }

    /**
     * Set to true when initEmptyView shows the certificate empty view.
     */
    var certEmpty = false
    /**
     * type 1 shows the empty view for the current tab kind; any other type only stops the refresh
     * spinner.
     */
    override fun onGetCertListFaild(type: Int) {
        LogUtils.e("++TAG===========我的课程请求houonGetCertListFaild====" + type)
        LogUtils.e("method==========onGetCertListFaild")
        if (1 == type) {
            LogUtils.e("method==========onGetCertListFaild2")
            initEmptyView()
        } else {
            if (v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing!!) {
                v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
            }
        }
    }

    /**
     * Finishes a judge call, where flag 1 means allowed. DOWNLOAD opens the cache screen after
     * cacheContinue or cacheCert calls back. EXAM always opens the exam list, with examable set
     * from flag. LEARN opens a player with info's cert, course and lecture. For DOWNLOAD or LEARN,
     * any other flag, or a null info for LEARN, only shows a toast.
     */
    override fun onJudgeResult(learn_type: Int, flag: Int?, info: LearnInfo?, action: Int) {
        LogUtils.e("TAG===========$action")
        LogUtils.e("method==========onJudgeResult")
        if (action == ACTION_DOWNLOAD) {
            if (flag == 1) {
                if (learn_type == CONTINUE) {
                    // The Callback opens CourseCacheActivity only when the cache helper calls it.
                    // playable is always true here because this branch requires flag 1.
                    cacheContinue(certId, object : Callback {
                        override fun call() {
                            startActivity(
                                Intent(activity!!, CourseCacheActivity::class.java)
                                    .putExtra("playable", flag == 1)
                                    .putExtra("isContinue", true)
                            )
                        }
                    })
                } else {
                    cacheCert(certId, object : Callback {
                        override fun call() {
                            startActivity(
                                Intent(activity!!, CourseCacheActivity::class.java)
                                    .putExtra("playable", flag == 1)
                                    .putExtra("isContinue", false)
                            )
                        }
                    })
                }

            } else {
                T.showToast(activity, "当前证书\n已过学习期限", R.drawable.toast_faild)
            }
        } else if (action == ACTION_EXAM) {
            startActivity(
                Intent(activity, ExamListActivity::class.java)
                    .putExtra("cert_classify", "")
                    .putExtra("cert_id", certId)
                    .putExtra("examable", flag == 1)
            )

        } else if (action == ACTION_LEARN) {
            // Continue-education learning goes to CourseLearningActivity. Every other learn type
            // goes to CourseLearningNewActivity, which also receives learn_type and course_type 2.
            if (learn_type == CONTINUE) {
                if (flag == 1 && null != info) {
                    LogUtils.e("1data=========" + info?.cert_id)
                    LogUtils.e("2data=========" + info?.course_id)
                    LogUtils.e("3data=========" + info?.lecture_id)
                    startActivity(
                        Intent(context, CourseLearningActivity::class.java)
                            .putExtra("cert_id", info?.cert_id)
                            .putExtra("course_id", info.course_id)
                            .putExtra("lecture_id", info?.lecture_id)
                            .putExtra("is_continue", true)
                    )
                } else {
                    T.show("当前继续教育证书已过学习期限")
                }
            } else {
                if (flag == 1 && null != info) {
                    LogUtils.e("77TAG========" + info?.cert_id)
                    LogUtils.e("77TAG========" + info?.course_id)
                    LogUtils.e("77TAG========" + info?.lecture_id)
                    startActivity(
                        Intent(context, CourseLearningNewActivity::class.java)
                            .putExtra("cert_id", info?.cert_id)
                            .putExtra("course_id", info.course_id)
                            .putExtra("learn_type", learn_type)
                            .putExtra("lecture_id", info?.lecture_id)
                            .putExtra("is_continue", true)
                            .putExtra("course_type", 2)
                    )
                } else {
                    T.showToast(activity, "当前证书\n已过学习期限", R.drawable.toast_faild)
                }
            }
        }
    }

    /**
     * Holds the id field (not cert_id) of the first certificate in each non-empty list.
     */
    var headId = 0
    /**
     * Rebuilds the tabs from a fresh certificate list and picks one; the parameter certId shadows
     * the companion certId inside this method. For example, with cert_ids [5, 9, 12], certId 9
     * selects tab 1. With certId 0, pos -1 selects tab 0 and pos 2 selects tab 2. A null list
     * changes nothing.
     */
    override fun onGetCertListSuccess(
        data: ArrayList<CertificaterInfoBrief>?, certId: Int,
        pos: Int
    ) {
        LogUtils.e("method==========onGetCertListSuccess+++++" + certId)
        if (null != data) {
            certs = data
            if (data?.size!! > 0) {
                v?.findViewById<ImageView>(R.id.iv_tab_right)?.visibility = View.VISIBLE
                headId = data!![0].id
            } else {
                v?.findViewById<ImageView>(R.id.iv_tab_right)?.visibility = View.GONE
            }
            // The listener is removed before removeAllTabs and addTab, because adding the first
            // tab selects it and would otherwise run initView partway through the rebuild. The
            // explicit initView below does the loading once.
            v?.findViewById<TabLayout>(R.id.tab)?.removeOnTabSelectedListener(this@LearnFragment)
            v?.findViewById<TabLayout>(R.id.tab)?.removeAllTabs()
            for (brief in data) {
                var tab =
                    v?.findViewById<TabLayout>(R.id.tab)?.newTab()?.setText(brief.custom_name)!!
                v?.findViewById<TabLayout>(R.id.tab)?.addTab(tab)
            }
            v?.findViewById<TabLayout>(R.id.tab)?.addOnTabSelectedListener(this)
            if (certId > 0) {
                position = findPosition(certs!!, certId)
            } else {
                if (pos < 0) {
                    position = 0
                } else {
                    position = pos
                }
            }
            initView(position)
        }
    }

    var courseEmpty = false
    /**
     * Fills the list for the current cert from one of three response shapes: lectureInfo for a
     * certificate, list for the course tab, or neither, which shows the empty view. formatData is
     * cleared first in every case.
     */
    override fun onGetCourseInfoSuccess(data: com.norrinix.ykt.net.bean.CourseInfo) {
        LogUtils.e("method==========onGetCourseInfoSuccess=====" + certId)
        LogUtils.e("++TAG===========我的课程请求成功")
        if (-2 == certId) {
            v?.findViewById<ImageView>(R.id.iv_tab_right)?.visibility = View.GONE
        } else {

            v?.findViewById<ImageView>(R.id.iv_tab_right)?.visibility = View.VISIBLE
        }
        if (v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing!!) {
            v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
        }
        formatData.clear()

        if (null != data.lectureInfo) {

            adapter?.setHeaderView(head_info)
            head_info.findViewById<ConstraintLayout>(R.id.rl_banner).visibility = View.VISIBLE
            head_info.findViewById<LinearLayout>(R.id.ll_bot).visibility = View.VISIBLE

            // Read from the response on every load, so switching tabs updates the activation state
            // that the click handlers use.
            is_activate = data.is_activate!!

            // The adapter's cert_name comes from the selected tab's certificate, which matches
            // certId once initView has run.
            adapter?.cert_name = certs?.get(v?.findViewById<TabLayout>(R.id.tab)?.selectedTabPosition!!)?.custom_name!!

            if (null != data.last_learn_course_id) {

                adapter?.setLastLearnCourseId(data.last_learn_course_id!!)
            }

            formatData.addAll(CourseLearnHelper.format(data.lectureInfo!!, false))
            adapter?.notifyDataSetChanged()

            // An inactive certificate prompts for activation as soon as its list loads.
            if (null != data.is_activate && !data.is_activate!!) {
                showActiveDialog("")
            }
            // Scrolls so the last learned course sits at the top. For example, an index of 4
            // targets position 4, while a negative index means no scroll. CONTINUE mode skips this
            // step.
            if (is_activate && App.learn_type != CONTINUE) {
                var index =
                    CourseLearnHelper.findPosition(data.lectureInfo!!, data.last_learn_course_id, null)
                if (index >= 0) {
                    // scroll so the last learned course sits at the top of the list
                    var linearSmoothScroller = object : LinearSmoothScroller(context) {
                        override fun getVerticalSnapPreference(): Int {
                            return LinearSmoothScroller.SNAP_TO_START
                        }
                    }
                    linearSmoothScroller.targetPosition = index
                    (view!!.findViewById<RecyclerView>(R.id.recycler)).layoutManager?.startSmoothScroll(
                        linearSmoothScroller
                    )
                }
                LogUtils.e("method+++-=======我的证书")
            }

        } else if (null != data?.list) {
            // In this branch the adapter's data is cleared and filled with the list items
            // directly, without CourseLearnHelper.format.
            LogUtils.e("++TAG===========我的课程请求加载数据")
            for (i in 0 until data?.list!!.size) {
                LogUtils.e("++TAG===========我的课程请求加载数据_________" + data?.list?.get(i)?.expire_day + "+++++++++++" + data!!.list!!.get(i).title)
            }
            v?.findViewById<RecyclerView>(R.id.recycler)?.visibility = View.VISIBLE
            adapter?.data?.clear()
            LogUtils.e("+++++++++++++++++++===========" + data?.list?.size)
            LogUtils.e("+++++++++++++++++++===========" + formatData.size)
            adapter?.data?.addAll(data?.list!!)
            adapter?.notifyDataSetChanged()
        } else {
            // In this branch there is neither shape: the header's banner and bottom strip are
            // hidden and the empty view takes the list's place.
            adapter?.notifyDataSetChanged()
            head_info.findViewById<ConstraintLayout>(R.id.rl_banner).visibility = View.GONE
            head_info.findViewById<LinearLayout>(R.id.ll_bot).visibility = View.GONE
            LogUtils.e("method+++-=======我的证书")
            initEmptyView()
        }
    }

    /**
     * Shows the empty view for the current tab kind and stops the refresh spinner.
     */
    override fun onGetCourseInfoFaild() {
        LogUtils.e("method==========onGetCourseInfoFaild")
        initEmptyView()
        if (v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing!!) {
            v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
        }
    }

    /**
     * Chooses the empty view by tab. The -2 tab offers picking a course, which opens
     * MainActivityV2 at index 1, or viewing expired courses; a certificate tab offers the
     * certificate screen. Either view becomes the adapter's empty view.
     */
    private fun initEmptyView() {
        LogUtils.e("method+++-=======" + certId + "===========")
        if (-2 == certId) {
            LogUtils.e("method+++-=======课程")
            val view = ViewHelper.createCourseEmptyView(
                context,
                "您还没有购买课程\n暂时没有可学习的内容哦", true
            )
            adapter?.emptyView = view
            view.findViewById<Button>(R.id.tv_select_course).setOnClickListener {
                startActivity(Intent(context, MainActivityV2::class.java).putExtra("index", 1))
            }
            view.findViewById<TextView>(R.id.tv_previous_course).setOnClickListener {
                startActivity(Intent(activity, ExpireCourseActivity::class.java))
            }
        } else {
            LogUtils.e("method+++-=======证书")

            val view = ViewHelper.createCourseEmptyView(
                context,
                "您还没有购买证书\n暂时没有可学习的内容哦", false
            )
            adapter?.emptyView = view
            view.findViewById<Button>(R.id.tv_select_course).setOnClickListener {
                startActivity(Intent(activity, CertificateActivity::class.java))
            }
            certEmpty = true
        }
    }


    /**
     * Linear search for the tab whose cert_id matches; a missing id falls back to 0. With cert_ids
     * [5, 9, 12], 12 gives 2 and 7 gives 0.
     */
    private fun findPosition(certs: ArrayList<CertificaterInfoBrief>, cert_id: Int): Int {
        LogUtils.e("method==========findPosition" + certs.size)
        for (i in 0 until certs.size) {
            if (certs[i].cert_id == cert_id) {
                return i
            }
        }
        return 0
    }

    var activeDialog: Dialog? = null
    /**
     * Passes this fragment to the dialog helper, and onClick handles the tv_active and bt_update
     * ids. The returned dialog is kept in activeDialog, replacing any earlier one, so the
     * activation request's onCompleted can dismiss it.
     */
    fun showActiveDialog(name: String) {
        LogUtils.e("method==========showActiveDialog")
        activeDialog = DialogHelper.showRichActiveDialog(activity, this)
    }

    /**
     * Stops the pull-to-refresh spinner before the base class hides its own progress dialog.
     */
    override fun dismissProgressDialog() {
        LogUtils.e("method==========dismissProgressDialog")
        if (v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing!!) {
            v?.findViewById<SwipeRefreshLayout>(R.id.swiper)?.isRefreshing = false
        }
        super.dismissProgressDialog()
    }

    // message 0 reloads the certificate list
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only what 0 triggers work. removeMessages(0) in onPause and onMessageEvent cancels
            // reloads that are still pending.
            if (msg.what == 0) {
                initData()
            }
        }
    }

    /**
     * Requests the certificate list with the current certId and position, so onGetCertListSuccess
     * can select the same tab again. Without a token, no request is made.
     */
    private fun initData() {
        Log.d(TAG, "get cert list")
        if (!TextUtils.isEmpty(App.token))
            presenter?.getCertList(certId!!, position)
    }

    /**
     * Runs on the main thread. learn reloads at once when no list has loaded yet, and otherwise
     * after 2 * 1000 = 2000 ms. after with string "2" selects the last tab (with 3 certs, pos 2)
     * unless that tab is already current, and the selection fires onTabSelected. Every other type
     * cancels pending reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            MessageType.learn -> {
                if (null == certs) {
                    handler.sendEmptyMessage(0)
                } else {
                    handler.sendEmptyMessageDelayed(0, 2 * 1000)
                }
            }
            MessageType.after -> {
                LogUtils.e("RTYU==============1")
                var type = event.string
                var pos = certs!!.size - 1
                if ("2" == type && pos != position) {
                    v?.findViewById<TabLayout>(R.id.tab)?.getTabAt(pos)?.select()
                }
            }
            else -> {
                handler.removeMessages(0)
            }
        }
    }

    /**
     * Unregisters in onDestroy instead of onDestroyView, which pairs with the guarded registration
     * in onCreateView, so a recreated view does not register twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
