/*
 * Builds the course tab screen: a header banner, a grid of course categories, and two course lists
 * (a vertical hot list and a two-column new list). Banner entries are fetched with a raw OkHttp
 * call in onCreateView and applied through onGetBannerData. The course index comes from an Rx call
 * in initData, which feeds getCourseSuccess. The fragment registers on EventBus when its view is
 * created and reloads the index whenever a courseNeedRefresh message arrives. A banner click
 * either routes inside the app through interiorClick, keyed by the link's type and sourceId
 * parameters, or posts a body from getPostBody and opens the link in a web page.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.util.SmartUtil
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.module.BusinessWebActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.CourseAdapter
import com.norrinix.ykt.adapter.CourseNewAdapter
import com.norrinix.ykt.adapter.CourseTabAdapter
import com.norrinix.ykt.mvp.presenter.getPostBody
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.apply.anylayer.Utils
import com.norrinix.ykt.mvp.view.course.AllCoursesActivity
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.course.SearchActivity
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.mvp.view.home.KnowledgeLearningActivity
import com.norrinix.ykt.mvp.view.home.KnowledgeListActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.AD
import com.norrinix.ykt.net.bean.BannerData2
import com.norrinix.ykt.net.stract.Class
import com.norrinix.ykt.net.stract.CourseIndexBean
import com.norrinix.ykt.net.stract.SearchListBean
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscriber

/**
 * Only View.OnClickListener does any work here, for the search row and the two look-all links; the
 * three TabLayout callbacks have empty bodies.
 */
@Suppress("DEPRECATION")
class CourseFragment : BaseFragment(), TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * Nothing in this class assigns it. It goes to CertificateActivity as class_id, so that screen
     * gets 0 unless another caller sets it.
     */
    var class_id: Int = 0
    lateinit var hotAdapter: CourseAdapter
    lateinit var newAdapter: CourseNewAdapter
    lateinit var tabAdapter: CourseTabAdapter
    /**
     * The inflated root is kept so that initView, getCourseSuccess and the posted network
     * callbacks can reach child views. Child views are looked up again on every use rather than
     * cached.
     */
    var v: View? = null
    /**
     * Backs the category grid and is read by click position in the tab listener, so its order must
     * match what tabAdapter shows.
     */
    var classData = ArrayList<Class>()
    /**
     * The click handlers read hotData[i] and newData[i], while getCourseSuccess fills
     * hotAdapter.data and newAdapter.data. The position lookups therefore rely on each adapter
     * keeping the list it was built with.
     */
    var hotData = ArrayList<SearchListBean>()
    var newData = ArrayList<SearchListBean>()
    /**
     * Holds the entries currently shown in the banner, in image order. The click listener indexes
     * it by position, and it outlives the view, so a re-created view reuses it instead of fetching
     * again.
     */
    var banners = ArrayList<AD>()
    /**
     * Never set in this class; it is passed along to CertificateActivity with class_id.
     */
    var typeName = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        v = inflater.inflate(R.layout.fragment_course, container, false)

        val llSearch = v?.findViewById<LinearLayout>(R.id.ll_search)
        llSearch?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.mLookALl)?.setOnClickListener(this)
        v?.findViewById<TextView>(R.id.mLookHotTv)?.setOnClickListener(this)
        // Keeps the banner at a 375:140 width-to-height ratio after 30 dp of side margins. For
        // example, on a 1080 px screen at density 3: (1080 - 90) / 375 * 140 = 369.6, so the
        // height becomes 369 px.
        val with = (UiUtil.getScreenWidth(activity as Context).toFloat() - SmartUtil.dp2px(30F)) / 375 * 140
        v?.findViewById<Banner>(R.id.courseBanner)?.layoutParams?.height = with.toInt()
        // onCreateView can run again on the same instance when the view is re-created, and
        // EventBus throws if one subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Only the first view creation, or one where no banner entries were ever added, makes the
        // network fetch.
        if (banners.isNullOrEmpty()) {
            val request: Request = Request.Builder()
                .url("https://adopenapi.adplatform.example/api/v1/plutus/json/AD_PLACEMENT_ID")
                .build()
            // OkHttp runs this callback on a background thread, which is why the UI work below is
            // posted to the view.
            Net.getInstance().okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val body2 = response.body?.string()
                    // A missing body, or one without the text status, is dropped, as is a network
                    // failure, and the banner then stays unconfigured.
                    if (body2 != null && body2.contains("status")) {
                        LogUtils.e("TAGBanner=========$body2")
                        // If data or its list is null, onGetBannerData receives null and shows the
                        // single default image.
                        val bannerBean: BR<BannerData2> = Gson().fromJson(
                            body2,
                            object : TypeToken<BR<BannerData2?>?>() {}.type
                        )
                        // On the main thread, once the fragment's view is set (the answer can come first)
                        v?.post { onGetBannerData(bannerBean.data?.list) }
                    }
                }
                override fun onFailure(call: Call, e: IOException) {}
            })
        } else {
            // The held banners are applied to the new view; they are copied and cleared first
            // because onGetBannerData appends.
            val held = ArrayList(banners)
            banners.clear()
            v?.post { onGetBannerData(held) }
        }
        // Runs after the banner fetch is queued, so the course index request in initData starts
        // before the view is returned.
        initView()
        return v
    }

    /**
     * Builds the hot and new adapters over the held lists for the RecyclerViews of the current
     * view, then starts the index load. It runs on every view creation.
     */
    private fun initView() {
        hotAdapter = CourseAdapter(this.hotData)
        hotAdapter.bindToRecyclerView(v?.findViewById(R.id.rvHot))
        v?.findViewById<RecyclerView>(R.id.rvHot)?.layoutManager = LinearLayoutManager(context)
        v?.findViewById<RecyclerView>(R.id.rvHot)?.adapter = hotAdapter
        newAdapter = CourseNewAdapter(this.newData)
        newAdapter.bindToRecyclerView(v?.findViewById(R.id.rvNew))
        // The new-course list is a two-column grid; the hot list above is a single vertical
        // column.
        v?.findViewById<RecyclerView>(R.id.rvNew)?.layoutManager = GridLayoutManager(context, 2)
        v?.findViewById<RecyclerView>(R.id.rvNew)?.adapter = newAdapter
        initData()
    }

    /**
     * Delivered on the main thread, so initData can later touch views directly. Message types
     * other than courseNeedRefresh are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            MessageType.courseNeedRefresh -> {
                initData()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts from the first onCreateView until the fragment itself is destroyed,
        // not just its view; the check mirrors the guard used when registering.
        if (EventBus.getDefault().isRegistered(this)) //加上判断
            EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        // Errors and completion are ignored, so a failed load leaves the lists as they were.
        // onNext passes t.data through even when it is null.
        Net.getInstance().apiService.getCouseIndex().compose(RxUtil.applySchedulers())
            .subscribe(object : Subscriber<BR<CourseIndexBean>>() {
                override fun onCompleted() {}

                override fun onError(e: Throwable) {}

                override fun onNext(t: BR<CourseIndexBean>) {
                    getCourseSuccess(t.data)
                }
            })
    }

    /**
     * Must run after the view is set, which is why both callers post it. A non-empty list is
     * appended to banners and shown as its materialWebpUrl images. For example, three entries give
     * three image URLs and banners.size becomes 3. A null or empty list shows one default drawable
     * and leaves banners as it was.
     */
    private fun onGetBannerData(bs: List<AD>?) {
        view!!.findViewById<Banner>(R.id.courseBanner)?.setBannerStyle(1)
        view!!.findViewById<Banner>(R.id.courseBanner)?.setImageLoader(GlideImageLoader())
        if (bs != null && bs.isNotEmpty()) {
            banners.addAll(bs)
            val images = getImages(bs)
            view!!.findViewById<Banner>(R.id.courseBanner)?.setImages(images)
        } else {
            val images = ArrayList<Int>()
            images.add(R.mipmap.banner_default)
            view!!.findViewById<Banner>(R.id.courseBanner)?.setImages(images)
        }
        // With entries present, the banner is started and given a click listener. With only the
        // default image, it is configured but never started.
        if (banners.size>0) {
            // Posting defers the start until the banner has been laid out. Each run sends one GET
            // carrying the first entry's placeId and id, discards the response, and then starts
            // the 5000 ms rotation.
            view!!.findViewById<Banner>(R.id.courseBanner)?.post {
                view!!.findViewById<Banner>(R.id.courseBanner)?.setDelayTime(5000)
                // 设置指示器位置（当banner模式中有指示器时）
                view!!.findViewById<Banner>(R.id.courseBanner)?.setIndicatorGravity(6)
                Net.getInstance().okHttpClient.newCall(
                    Request.Builder()
                        .url("https://statistics.adplatform.example/1.gif?placeId=${banners[0].placeId}&id=${banners[0].id}&success=1")
                        .build()
                ).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body?.string()
                    }

                    override fun onFailure(call: Call, e: IOException) {
                    }
                })
                view!!.findViewById<Banner>(R.id.courseBanner)?.start()
            }
            // The listener's index i maps straight into banners, which is in the same order as the
            // images passed to setImages.
            view!!.findViewById<Banner>(R.id.courseBanner)?.setOnBannerListener { i ->
                val ad = banners[i]
                LogUtils.e("TAH=======$ad")
                // For linkType 1, the route is taken from linkUrl, split into parameters by
                // Utils.urlSplit. If there is no type parameter, the click does nothing; sourceId
                // may still be null and is checked per type in interiorClick.
                if (ad.linkType != null && 1 == ad.linkType) {
                    val splitUrl = Utils.urlSplit(ad.linkUrl)
                    val type = splitUrl["type"]
                    val sourceId = splitUrl["sourceId"]
                    LogUtils.e("TAH=======$type")
                    LogUtils.e("TAH=======$sourceId")
                    if (type != null) {
                        interiorClick(type, sourceId)
                    }
                } else {
                    // This branch reads the link field rather than linkUrl. An empty or null link
                    // makes the click do nothing.
                    val clickUrl = banners[i].link
                    LogUtils.e("TAH=======$clickUrl")
                    if (!TextUtils.isEmpty(clickUrl)) {
                        // The JSON post is queued and its response is discarded. The web page
                        // opens at once, without waiting for the post to finish.
                        val postBody = getPostBody(banners[i])
                        val request: Request = Request.Builder()
                            .url("https://collect.adplatform.example/api/v1/adverts/statistics/")
                            .post(
                                RequestBody.create(
                                    "application/json".toMediaTypeOrNull(),
                                    postBody
                                )
                            )
                            .build()
                        Net.getInstance().okHttpClient.newCall(request)
                            .enqueue(object : Callback {
                                override fun onResponse(
                                    call: Call,
                                    response: Response
                                ) {
                                    val body = response.body?.string()
                                }

                                override fun onFailure(call: Call, e: IOException) {}
                            })
                        startActivity(
                            Intent(
                                activity,
                                BaseWebViewActivity::class.java
                            ).putExtra("title", "活动详情").putExtra("url", clickUrl)
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps a route type to a screen. Unknown types do nothing, and types that need a sourceId
     * silently skip a null one. The list-level routes reopen MainActivityV2 with an index extra
     * (1, 2, 3 or 4) instead of starting a separate screen.
     */
    private fun interiorClick(type: String, sourceId: String?) {
        when (type) {
            "documentAll" -> {//文档
                startActivity(
                    Intent(context, MainActivityV2::class.java).putExtra("index", 2)
                )
            }
            "documentDetail" -> {//文档详情
                if (sourceId != null) {
                    startActivity(
                        Intent(activity, BaiduDocViewActivity::class.java).putExtra("id", sourceId)
                    )
                }
            }
            "knowledgeAll" -> {//知识
                startActivity(
                    Intent(activity, KnowledgeListActivity::class.java)
                )
            }
            "learning" -> {//我的学习
                //判断登录
                if (App.token.isNullOrEmpty()) { //未登录
                    startActivity(
                        Intent(context, AccountLoginActivity::class.java).putExtra("isVisiter", true)//跳转登录页
                    )
                } else { //已登录
                    startActivity(
                        Intent(context, MainActivityV2::class.java).putExtra("index", 3)
                    )
                }
            }
            "knowledgePlay" -> {//知识播放
                if (sourceId != null) {
                    startActivity(
                        Intent(activity, KnowledgeLearningActivity::class.java)
                            .putExtra("id", sourceId)
                    )
                }
            }
            "course" -> {//课程
                // course and classroom open the same detail screen and differ only in the type
                // extra: 1 here, 3 for classroom.
                if (sourceId != null) {
                    startActivity(
                        Intent(activity, CourseDetaliActivity::class.java)
                            .putExtra("course_id", sourceId)
                            .putExtra("type", 1)
                    )
                }
            }
            "classroom" -> {//班级
                if (sourceId != null) {
                    startActivity(
                        Intent(activity, CourseDetaliActivity::class.java)
                            .putExtra("course_id", sourceId)
                            .putExtra("type", 3)
                    )
                }
            }
            "certifacationDetail", "certificationDetail" -> { //证书详情
                if (sourceId != null) {
                    startActivity(
                        Intent(activity, IHMADetialActivity::class.java)
                            .putExtra("cert_id", sourceId)
                    )
                }
            }
            "certifacationList", "certificationList" -> { //证书列表
                startActivity(
                    Intent(activity, CertificateActivity::class.java)
                        .putExtra("typeName", typeName)
                        .putExtra("class_id", class_id)
                )
            }
            "courseAll" -> {//课程
                startActivity(
                    Intent(context, MainActivityV2::class.java).putExtra("index", 1)
                )
            }
            "memberRight" -> {//会员权益
                // The page URL is built from Const.URL.h5 plus the member flag that
                // MineFragment.isMember() returns at click time.
                startActivity(
                    Intent(activity, BusinessWebActivity::class.java)
                        .putExtra("title", "会员权益")
                        .putExtra("style", 1)
                        .putExtra(
                            "url",
                            Const.URL.h5 + "/1034.html?isMember=" + MineFragment.isMember() + "&v=3.0"
                        )
                )
            }
            "mine" -> {//我的
                //判断登录
                if (App.token.isNullOrEmpty()) { //未登录
                    startActivity(
                        Intent(context, AccountLoginActivity::class.java).putExtra("isVisiter", true)//跳转登录页
                    )
                } else { //已登录
                    startActivity(
                        Intent(context, MainActivityV2::class.java).putExtra("index", 4)
                    )
                }
            }
        }
    }

    /**
     * Returns one URL per entry, in the same order, which keeps image positions aligned with
     * banners. Every entry must carry materialWebpUrl, because a null value throws a
     * NullPointerException here.
     */
    fun getImages(banners: List<AD>): List<String> {
        var images = ArrayList<String>()
        for (ad in banners) {
            images.add(ad.materialWebpUrl!!)
        }
        return images
    }

    /**
     * Applies a course index response: it fills the category grid, replaces both course lists, and
     * re-attaches the item click listeners. It can run many times, both from initData and from
     * refresh events.
     */
    fun getCourseSuccess(bean: CourseIndexBean?) {
        // The class list is filled only while classData is empty, so later refreshes keep the first
        // class list; if the first list came back empty, the next refresh tries again.
        if (classData.size < 1) {
            classData.clear()
            bean?.classList?.let { classData.addAll(it) }
        }
        tabAdapter = CourseTabAdapter(classData)
        tabAdapter.bindToRecyclerView(v?.findViewById(R.id.rvTab))
        // Categories are laid out four per row.
        v?.findViewById<RecyclerView>(R.id.rvTab)?.layoutManager = GridLayoutManager(context, 4)
        tabAdapter.loadMoreComplete()
        // Each load replaces the list contents rather than adding to them, so repeated refreshes
        // never duplicate items.
        hotAdapter.data.clear()
        // A null bean or a null course list leaves that list empty.
        bean?.hotCourseList?.let { hotAdapter.data.addAll(it) }
        hotAdapter.notifyDataSetChanged()
        newAdapter.data.clear()
        bean?.newCourseList?.let { newAdapter.data.addAll(it) }
        newAdapter.notifyDataSetChanged()
        // The listeners are set again on every load, which is harmless. They resolve a clicked
        // position through hotData and newData and pass that item's id and type on.
        hotAdapter.setOnItemClickListener { _, _, i ->
            startActivity(
                Intent(
                    context,
                    CourseDetaliActivity::class.java
                ).putExtra("course_id", hotData[i].id)
                    .putExtra("type",hotData[i].type)
            )
        }
        // tabAdapter is built above on every load, bound to the current view.
        tabAdapter.setOnItemClickListener { _, _, i ->
            startActivity(
                Intent(
                    context,
                    AllCoursesActivity::class.java
                ).putExtra("class_id", classData[i].id.toInt())
                    .putExtra("class_name", classData[i].name)
            )
        }
        // Same as the hot list, but it reads newData so that grid positions map to the new-course
        // items.
        newAdapter.setOnItemClickListener { _, _, i ->
            startActivity(
                Intent(
                    context,
                    CourseDetaliActivity::class.java
                ).putExtra("course_id", newData[i].id)
                    .putExtra("type",newData[i].type)
            )
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * 处理（View）点击
     */
    override fun onClick(v: View?) {
        // A null view, or an id not listed here, matches no branch and does nothing.
        when (v?.id) {
            R.id.ll_search -> {
                startActivity(
                    Intent(activity, SearchActivity::class.java)
                )
            }
            // Both look-all links open the same course list screen with the same title;
            // course_type 1 here and 2 for the hot link is the only difference.
            R.id.mLookALl -> {
                startActivity(
                    Intent(context, AllCoursesActivity::class.java)
                        .putExtra("course_type", 1)
                        .putExtra("class_name", "全部分类")
                )
            }
            R.id.mLookHotTv -> {
                startActivity(
                    Intent(context, AllCoursesActivity::class.java)
                        .putExtra("course_type", 2)
                        .putExtra("class_name", "全部分类")
                )
            }
        }
    }

    /**
     * Used by the banner for each image path, whether a URL string or a drawable id. The second
     * load targets the same ImageView, and Glide clears an earlier request on a target when a new
     * one starts, so the center-cropped image with 4 dp rounded corners is the one that ends up
     * shown.
     */
    class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            Glide.with(context!!)
                .load(path)
                .into(imageView!!)
            Glide.with(context)
                .load(path)
                .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(UiUtil.dp2px(context, 4).toInt())))
                .into(imageView)
        }
    }

}
