/*
 * Builds the home tab screen: a carousel at the top, a grid of menu entries, titled lists for
 * certificates, courses, documents and two bottom sections, and a block of up to nine advert tiles
 * placed on a two-column, two-row cell grid. HomePresenter fetches banner and index data and calls
 * back into onGetBannerData2Success and onGetHomeIndexSuccess. Those callbacks refill the shared
 * data lists in place and show or hide each section. Every tap, whether on a list item, a tile or
 * a banner page, is routed through onTypeClick or interiorClick, which map a link type or type
 * string to a screen. An EventBus message of type home triggers a reload, and tapped items whose
 * material or advert id is not "0" also post a statistics record over OkHttp.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.util.SmartUtil
import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.module.BusinessWebActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.home.HomeBottomAdapter
import com.norrinix.ykt.adapter.home.HomeCourseAdapter
import com.norrinix.ykt.adapter.home.HomeDocumentAdapter
import com.norrinix.ykt.adapter.home.HomeMenuAdapter
import com.norrinix.ykt.adapter.home.IHMAAdapter
import com.norrinix.ykt.mvp.constract.HomeConstract
import com.norrinix.ykt.mvp.presenter.HomePresenter
import com.norrinix.ykt.mvp.view.BaiduDocViewActivity
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.apply.anylayer.Utils
import com.norrinix.ykt.mvp.view.course.AllCoursesActivity
import com.norrinix.ykt.mvp.view.course.CourseDetaliActivity
import com.norrinix.ykt.mvp.view.document.DocumentActivity
import com.norrinix.ykt.mvp.view.home.CertificateActivity
import com.norrinix.ykt.mvp.view.home.IHMADetialActivity
import com.norrinix.ykt.mvp.view.home.KnowledgeLearningActivity
import com.norrinix.ykt.mvp.view.home.KnowledgeListActivity
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.AD
import com.norrinix.ykt.net.stract.HomeBean
import com.norrinix.ykt.net.stract.HomeIndexBean
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import com.norrinix.ykt.wiget.OvalImageView
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

import edu.melvora.swant.baselib.common.base.BaseBarMVPFragment
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils

import java.io.IOException
import java.util.ArrayList
import java.util.Arrays

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * typeName and class_id travel to CertificateActivity, both from the certificate "more" link and
 * from the certificationList targets in interiorClick.
 */
class HomeFragment() : BaseBarMVPFragment<HomePresenter>(), HomeConstract.View, View.OnClickListener {
    /**
     * The adapters are created in initView, which onCreateView calls, so touching them before the
     * first view creation throws UninitializedPropertyAccessException.
     */
    lateinit var menuAdapter: HomeMenuAdapter

    lateinit var ihmaAdapter: IHMAAdapter
    lateinit var courseAdapter: HomeCourseAdapter
    lateinit var documentAdapter: HomeDocumentAdapter
    lateinit var mbaAdapter: HomeBottomAdapter
    lateinit var activityAdapter: HomeBottomAdapter

    /**
     * Root view from onCreateView. Every view lookup goes through it with safe calls, so those
     * lookups do nothing while it is null.
     */
    var v: View? = null

    /**
     * Banner entries currently shown. They are kept on the fragment instance so that a recreated
     * view can rebuild the carousel from them in initView without a new request. The page and
     * click listeners read them by index.
     */
    var banners: ArrayList<AD> = ArrayList();

    var typeName: String = ""
    var class_id: Int = 0
    /**
     * Each list is handed to its adapter in initView and later refilled in place by
     * onGetHomeIndexSuccess before notifyDataSetChanged. The item click handlers index these lists
     * by adapter position, so each list must stay in step with what its adapter shows. advertData
     * has no adapter; its entries back the nine advert tiles.
     */
    var menuData: ArrayList<HomeBean>  = ArrayList<HomeBean>()
    var ihmaData: ArrayList<HomeBean>  = ArrayList<HomeBean>()
    var courseData: ArrayList<HomeBean>  = ArrayList<HomeBean>()
    var documentData: ArrayList<HomeBean>  = ArrayList<HomeBean>()
    var mbaData: ArrayList<HomeBean>  = ArrayList<HomeBean>()
    var activityData: ArrayList<HomeBean>  = ArrayList<HomeBean>()
    var advertData: ArrayList<HomeBean>  = ArrayList<HomeBean>()

    /**
     * Supplies the certificate category. An instance made through the no-arg primary constructor,
     * as happens when the framework recreates a fragment, keeps "" and 0.
     */
    constructor(typeName: String,class_id: Int):this(){
        this.typeName = typeName
        this.class_id = class_id
    }
    /**
     * Inflates the layout, sizes the banner, registers for events, then wires the views. The
     * banner height is changed before the view is returned and attached, so the first layout pass
     * already uses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_home, container, false)

        // Keeps a 375:140 width-to-height ratio. On a 1080 px wide screen the height is 1080 / 375
        // * 140 = 403.2, truncated to 403 px.
        val ban_wt = UiUtil.getScreenWidth(requireActivity()).toFloat() / 375 * 140
        val layoutparams = v?.findViewById<Banner>(R.id.banner)?.layoutParams
        layoutparams?.height = ban_wt.toInt()

        // The check matters because onCreateView can run again for the same fragment instance, and
        // EventBus throws when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        initData()
        return v
    }

    /**
     * Ensures a presenter exists, requests banner and index data, then binds each RecyclerView to
     * its adapter and sets the click handlers. onGetHomeIndexSuccess uses the adapters, so its
     * callback must not run before this method has finished.
     */
    private fun initView() {

        if (presenter == null) {
            setPresenter(HomePresenter(this))
        }
        // With no stored banners, a fresh request goes out. Otherwise the stored list is replayed
        // from the view's queue. It is copied and banners is cleared first because
        // onGetBannerData2Success appends to banners; without the clear, 3 stored ads would become
        // 6 and page indexes would no longer match.
        if (banners.isEmpty()) {
            presenter?.getBannerData()
        } else {
            v?.post {
                val stored: MutableList<AD> = ArrayList(banners)
                banners.clear()
                onGetBannerData2Success(stored)
            }
        }
        presenter?.getHomeIndex(true)

        // The menu grid gets no layout manager here. onGetHomeIndexSuccess picks its column count
        // once the item count is known.
        menuAdapter = HomeMenuAdapter(menuData)
        v?.findViewById<RecyclerView>(R.id.recycler_menu)?.adapter = menuAdapter
        ihmaAdapter = IHMAAdapter(ihmaData)
        // Certificates show two per row; the course, document and both bottom lists are single
        // vertical columns.
        v?.findViewById<RecyclerView>(R.id.recycler_ihma)?.layoutManager = GridLayoutManager(context, 2)
        v?.findViewById<RecyclerView>(R.id.recycler_ihma)?.adapter = ihmaAdapter
        courseAdapter = HomeCourseAdapter(courseData)
        v?.findViewById<RecyclerView>(R.id.recycler_course)?.layoutManager = LinearLayoutManager(context)
        v?.findViewById<RecyclerView>(R.id.recycler_course)?.adapter = courseAdapter
        documentAdapter = HomeDocumentAdapter(documentData)
        v?.findViewById<RecyclerView>(R.id.recycler_document)?.layoutManager = LinearLayoutManager(context)
        v?.findViewById<RecyclerView>(R.id.recycler_document)?.adapter = documentAdapter

        mbaAdapter = HomeBottomAdapter(mbaData)
        v?.findViewById<RecyclerView>(R.id.recycler_mba)?.layoutManager = LinearLayoutManager(context)
        v?.findViewById<RecyclerView>(R.id.recycler_mba)?.adapter = mbaAdapter
        activityAdapter = HomeBottomAdapter(activityData)
        v?.findViewById<RecyclerView>(R.id.recycler_activity)?.layoutManager = LinearLayoutManager(context)
        v?.findViewById<RecyclerView>(R.id.recycler_activity)?.adapter = activityAdapter

        // Opens the certificate screen with this fragment's category, using the same extras as the
        // certificationList targets in interiorClick.
        v?.findViewById<TextView>(R.id.tv_ihma_more)?.setOnClickListener {
            startActivity( Intent(activity, CertificateActivity::class.java).putExtra("typeName",typeName).putExtra("class_id",class_id))
        }

        // course_type 2 and the fixed class name are passed as they stand to the all-courses
        // screen.
        v?.findViewById<TextView>(R.id.tv_course_more)?.setOnClickListener {

            startActivity( Intent(context, AllCoursesActivity::class.java).putExtra("course_type", 2).putExtra("class_name", "全部分类"))
        }

        v?.findViewById<TextView>(R.id.tv_document_more)?.setOnClickListener {
            startActivity( Intent(activity, DocumentActivity::class.java))
        }



        // Each handler reads the tapped item from the fragment's own list by position and sends it
        // to onTypeClick. Menus, certificates, courses, documents and bottom items therefore all
        // follow the same linkType routing and statistics rule.
        menuAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeClick(menuData[position])
        }
        ihmaAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeClick(ihmaData[position])

        }
        courseAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeClick(courseData[position])
        }
        documentAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeClick(documentData[position])

        }
        mbaAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeClick(mbaData[position])

        }
        activityAdapter.setOnItemClickListener { adapter, view, position ->
            onTypeClick(activityData[position])

        }

    }

    /**
     * Delivered on the main thread, so the reload starts from the UI thread. Event types other
     * than home are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            MessageType.home -> {
                presenter?.getHomeIndex(false)
            }
            else -> {}
        }
    }

    /**
     *  1	中间链接
     *  2	外部链接
     */
    private fun onTypeClick(bean: HomeBean) {
        // linkType 2 opens linkUrl in a web view titled with the item name. Any other linkType
        // goes to interiorClick with the item's type and sourceId. For example, linkType 2 with
        // linkUrl "" opens nothing and does not reach interiorClick either.
        if (2 == bean.linkType) {
            if ("" != bean.linkUrl) {
                startActivity(Intent(activity, BaseWebViewActivity::class.java).putExtra("title", bean.name).putExtra("url", bean.linkUrl))
            }
        }else{
            interiorClick(bean.type,bean.sourceId)
        }
        // The statistics post goes out whenever either id is not "0", whichever branch ran above,
        // even when nothing was opened. It is fire-and-forget: a failure is ignored and any
        // response is closed unread.
        if ("0" != bean.materialId || "0" != bean.advertId) {
            // Only one id has to differ from "0". With materialId "12" and advertId "0", the body
            // carries "channelId":"12" and "advertTableId":"0".
            val sb = getPostBody(bean.materialId, bean.advertId)
            val request: Request = Request.Builder().url("https://collect.example/api/v1/adverts/statistics/")
                .post(sb.toRequestBody("application/json".toMediaTypeOrNull()))
                .build()
            // enqueue returns at once and runs the call on OkHttp's dispatcher threads, so the tap
            // is never held up. Closing the response lets OkHttp reuse the connection.
            Net.getInstance().okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}

                override fun onResponse(call: Call, response: Response) {
                    response.close()
                }
            })
        }

    }

    /**
     * Builds the statistics JSON by string concatenation. advertId fills advertTableId, materialId
     * fills channelId, and the device fields come from android.os.Build. terminal,
     * applicationVersion and cache are fixed strings, and resolution is always empty. On API 21
     * and above, cpuFramework is Arrays.toString of SUPPORTED_ABIS, e.g. "[arm64-v8a,
     * armeabi-v7a]"; below that it is the single CPU_ABI. phoneSystemVersion is the SDK level
     * number, while operatingSystem is the release string.
     */
    fun getPostBody(materialId: String, advertId: String): String {
        return "{" +
                "\"advertTableId\": \"" + advertId + "\"," + //广告ID
                "\"channelId\":\"" + materialId +
                "\"," + //媒体组表ID
                "\"terminal\": \"3\"," +  //终端
                "\"applicationVersion\": \"3.0.6\"," +  //app版本,
                "\"cache\": \"本地缓存\"," +
                "\"phoneModel\": \"" + Build.MODEL + "\"," + //phoneModel  手机型号
                "\"phoneSystemVersion\": \"" + Build.VERSION.SDK_INT + "\"," +  //phoneSystemVersion  手机系统版本号
                "\"cpuFramework\": \"" + (if (Build.VERSION.SDK_INT >= 21) Arrays.toString( Build.SUPPORTED_ABIS) else Build.CPU_ABI) + "\"," +  //cpu架构
                "\"resolution\": \"" + "\"," +  //分辨率
                "\"operatingSystem\": \"" + Build.VERSION.RELEASE + "\"" + "}" //操作系统
    }

    /**
     * Maps a type string to a screen, accepting both spellings of the certification keys. Detail
     * targets (certification detail, course, classroom, knowledgePlay, documentDetail) need a
     * non-null sourceId and otherwise do nothing; list and tab targets ignore sourceId. Unknown
     * types match no branch and have no effect. course and classroom open the same detail screen,
     * told apart by type 1 and 3.
     */
    private fun interiorClick( type: String,sourceId: String?) {
        when (type) {
            "certifacationDetail", "certificationDetail" ->
                if(sourceId!=null){
                    startActivity(Intent(activity, IHMADetialActivity::class.java).putExtra("cert_id", sourceId))}
            "certifacationList", "certificationList" -> {
                startActivity(Intent(activity, CertificateActivity::class.java).putExtra("typeName",typeName).putExtra("class_id",class_id))
            }
            "course" ->
                if(sourceId!=null){
                    startActivity(Intent(activity, CourseDetaliActivity::class.java).putExtra("course_id", sourceId).putExtra("type", 1))}
            "classroom" ->
                if(sourceId!=null){
                    startActivity(Intent(activity, CourseDetaliActivity::class.java).putExtra("course_id", sourceId).putExtra("type", 3))}
            "mine" -> {
                // A null or empty token sends the user to login, flagged as a visitor, instead of
                // the tab; learning below follows the same rule. Tabs are chosen by index:
                // courseAll 1, documentAll 2, learning 3, mine 4.
                if (App.getToken().isNullOrEmpty()) {
                    startActivity(Intent(context, AccountLoginActivity::class.java).putExtra("isVisiter", true))
                } else {
                    startActivity(Intent(context, MainActivityV2::class.java).putExtra("index", 4))
                }
            }
            "knowledgePlay" ->
                if(sourceId!=null){
                    startActivity(Intent(activity, KnowledgeLearningActivity::class.java).putExtra("id", sourceId))}
            "documentAll" ->
                startActivity(Intent(context, MainActivityV2::class.java).putExtra("index", 2))
            "documentDetail" ->
                if(sourceId!=null){
                    startActivity( Intent(activity, BaiduDocViewActivity::class.java).putExtra("id", sourceId))}
            "memberRight" -> {
                // The page URL is built from Const.URL.h5 and carries the membership flag from
                // MineFragment.isMember() as a query parameter, read at tap time.
                startActivity(Intent(activity, BusinessWebActivity::class.java).putExtra("title", "会员权益").putExtra("style", 1)
                    .putExtra("url", Const.URL.h5 + "/1034.html?isMember=${MineFragment.isMember()}" + "&v=3.0"))
            }
            "courseAll" ->
                startActivity(Intent(context, MainActivityV2::class.java).putExtra("index", 1))
            "learning" -> {
                if (App.getToken().isNullOrEmpty()) {
                    startActivity(Intent(context, AccountLoginActivity::class.java).putExtra("isVisiter", true))
                } else {
                    startActivity(Intent(context, MainActivityV2::class.java).putExtra("index", 3))
                }
            }
            "knowledgeAll" ->
                startActivity( Intent(activity, KnowledgeListActivity::class.java))


        }
    }

    override fun onClick(p0: View?) {

    }

    private fun initData() {


    }


    /**
     * Applies one index response section by section. Each list section is shown, titled and
     * refilled when its items are non-empty, and hidden otherwise, so a later refresh can both
     * reveal and hide sections. The advert block is rebuilt each time: all tile heights and images
     * are reset before the new cells are placed.
     */
    override fun onGetHomeIndexSuccess(beans: HomeIndexBean) {


        if (beans.menuList.menu.isNotEmpty()) {
            v?.findViewById<RecyclerView>(R.id.recycler_menu)?.visibility = View.VISIBLE
            // The column count follows the item count. 4, 7, 8 or 12 items use 4 columns; 5, 10 or
            // 11 use 5; any other count, such as 6 or 9, uses 3. For example, 7 items give one row
            // of 4 and one of 3.
            when (beans.menuList.menu.size) {
                4, 7, 8, 12 -> v?.findViewById<RecyclerView>(R.id.recycler_menu)?.layoutManager = GridLayoutManager(context, 4)
                5, 10, 11 -> v?.findViewById<RecyclerView>(R.id.recycler_menu)?.layoutManager = GridLayoutManager(context, 5)
                else -> v?.findViewById<RecyclerView>(R.id.recycler_menu)?.layoutManager = GridLayoutManager(context, 3)
            }
            // Both the adapter's data and the fragment's list are cleared before the new items go
            // in. The click handlers read the fragment's list by position.
            menuAdapter.data.clear()
            menuData.clear()
            menuData.addAll( beans.menuList.menu)
            menuAdapter.notifyDataSetChanged()
        } else {
            v?.findViewById<RecyclerView>(R.id.recycler_menu)?.visibility = View.GONE


        }
        // The certificate, course, document, mba and activity sections follow the menu's pattern,
        // with the response title shown above each list. They differ only in the container view
        // type.
        if (beans.certList.arrayList.isNotEmpty()) {
            v?.findViewById<FrameLayout>(R.id.ll_ihma)?.visibility = View.VISIBLE

            v?.findViewById<TextView>(R.id.tv_ihma)?.text =  beans.certList.title
            ihmaAdapter.data.clear()
            ihmaData.clear()
            ihmaData.addAll(beans.certList.arrayList)
            ihmaAdapter.notifyDataSetChanged()
        } else {
            v?.findViewById<FrameLayout>(R.id.ll_ihma)?.visibility = View.GONE

        }

        if (beans.courseList.arrayList.isNotEmpty()) {
            v?.findViewById<FrameLayout>(R.id.ll_course)?.visibility = View.VISIBLE

            v?.findViewById<TextView>(R.id.tv_course)?.text =  beans.courseList.title
            courseAdapter.data.clear()
            courseData.clear()
            courseData.addAll(beans.courseList.arrayList)
            courseAdapter.notifyDataSetChanged()
        } else {
            v?.findViewById<FrameLayout>(R.id.ll_course)?.visibility = View.GONE

        }

        if (beans.documentList.arrayList.isNotEmpty()) {
            v?.findViewById<FrameLayout>(R.id.ll_document)?.visibility = View.VISIBLE

            v?.findViewById<TextView>(R.id.tv_document)?.text =  beans.documentList.title
            documentAdapter.data.clear()
            documentData.clear()
            documentData.addAll(beans.documentList.arrayList)
            documentAdapter.notifyDataSetChanged()
        } else {
            v?.findViewById<FrameLayout>(R.id.ll_document)?.visibility = View.GONE

        }

        if (beans.mbaList.arrayList.isNotEmpty()) {
            v?.findViewById<LinearLayout>(R.id.ll_mba)?.visibility = View.VISIBLE

            v?.findViewById<TextView>(R.id.tv_mba)?.text = beans.mbaList.title
            mbaAdapter.data.clear()
            mbaData.clear()
            mbaData.addAll(beans.mbaList.arrayList)
            mbaAdapter.notifyDataSetChanged()
        } else {
            v?.findViewById<LinearLayout>(R.id.ll_mba)?.visibility = View.GONE

        }

        if (beans.activityList.arrayList.isNotEmpty()) {
            v?.findViewById<LinearLayout>(R.id.ll_activity)?.visibility = View.VISIBLE

            v?.findViewById<TextView>(R.id.tv_activity)?.text = beans.activityList.title
            activityAdapter.data.clear()
            activityData.clear()
            activityData.addAll(beans.activityList.arrayList)
            activityAdapter.notifyDataSetChanged()
        } else {
            v?.findViewById<LinearLayout>(R.id.ll_activity)?.visibility = View.GONE

        }

        // Tiles i1 to i9 cover two columns (xCellIndex 0 or 1) and two rows (yCellIndex 0 or 1).
        // ll_12 is the top-row container and ll_34 the bottom-row one.
        if (beans.advertList.advert.advertList.isNotEmpty()) {
            //清空高度
            v?.findViewById<OvalImageView>(R.id.i1)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i2)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i3)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i4)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i5)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i6)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i7)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i8)?.layoutParams?.height = 0
            v?.findViewById<OvalImageView>(R.id.i9)?.layoutParams?.height = 0

            // Zero heights and cleared bitmaps keep tiles from the previous response out of view
            // when the new layout no longer uses them.
            v?.findViewById<OvalImageView>(R.id.i1)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i2)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i3)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i4)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i5)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i6)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i7)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i8)?.setImageBitmap(null)
            v?.findViewById<OvalImageView>(R.id.i9)?.setImageBitmap(null)

            // The row containers return to wrap content. They get a fixed height again below only
            // if a tile lands in their row.
            v?.findViewById<LinearLayout>(R.id.ll_12)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            v?.findViewById<LinearLayout>(R.id.ll_34)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            v?.findViewById<RelativeLayout>(R.id.ll_advert)?.visibility = View.VISIBLE
            advertData.clear()
            advertData.addAll(beans.advertList.advert.advertList)

            // d is the one-row tile height in dp, computed as (screen width in dp - 37) / 2 *
            // 0.556, and d2 = 2 * d + 7 is used for tiles spanning two rows. On a 360 dp wide
            // screen, d = 323 / 2 * 0.556 ≈ 89.8 and d2 ≈ 186.6. Both are converted with dp2px
            // when applied.
            var d = ((SmartUtil.px2dp(UiUtil.getScreenWidth(requireActivity())) - 37) / 2) * 0.556
            var d2 = 2 * d + 7

            // is12 and is34 record whether any tile landed in the top or bottom row. A tile
            // spanning both rows sets both flags.
            var is12 = false
            var is34 = false
            // Tiles are placed by anchor cell and span. At (0,0): 1x1 uses i1, 2x2 uses i9, two
            // columns wide uses i5, two rows tall uses i7. At (1,0): 1x1 uses i2, two rows tall
            // uses i8. At (1,1), any span uses i4. At (0,1): 1x1 uses i3, two columns wide uses
            // i6. The checks run in that order, so a 2x2 tile at (0,0) takes i9. An entry matching
            // none of these, such as anchor (1,0) two columns by one row, is skipped.
            for ( i in  advertData.indices) {
                val xCellIndex = advertData.get(i).xCellIndex
                val yCellIndex = advertData.get(i).yCellIndex
                val xCellNumber = advertData.get(i).xCellNumber
                val yCellNumber = advertData.get(i).yCellNumber
                val materialUrl = advertData.get(i).materialUrl

                if (0 == xCellIndex && 0 == yCellIndex) {
                    if (1 == xCellNumber && 1 == yCellNumber) {
                        //1号位只占一格
                        v?.findViewById<OvalImageView>(R.id.i1)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                        // The tap listener reads advertData[i] only when tapped, so it gets
                        // whatever the list holds at that index then. It goes through the same
                        // onTypeClick routing and statistics post as list items.
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i1)!!)
                        v?.findViewById<OvalImageView>(R.id.i1)?.setOnClickListener {
                            onTypeClick(advertData[i])

                        }
                        is12 = true
                    } else if (2 == xCellNumber && 2 == yCellNumber) {
                        //9号位占上下左右四格
                        v?.findViewById<OvalImageView>(R.id.i9)?.layoutParams?.height = SmartUtil.dp2px(d2.toFloat())
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i9)!!)
                        v?.findViewById<OvalImageView>(R.id.i9)?.setOnClickListener {
                            onTypeClick(advertData[i])

                        }
                        is12 = true
                        is34 = true
                    } else if (2 == xCellNumber) {
                        LogUtils.e("VVV============5")
                        //5号位占左右两格
                        v?.findViewById<OvalImageView>(R.id.i5)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                        // A two-column top tile also gives i1 height d; the is12 pass below sets
                        // the same value anyway.
                        v?.findViewById<OvalImageView>(R.id.i1)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i5)!!)
                        v?.findViewById<OvalImageView>(R.id.i5)?.setOnClickListener {
                            onTypeClick(advertData[i])

                        }
                        is12 = true
                    } else if (2 == yCellNumber) {
                        LogUtils.e("VVV============7")
                        // A two-row tile on the left gets d2 and marks both rows. The passes below
                        // then fix both row containers and their single-cell tiles at d.
                        v?.findViewById<OvalImageView>(R.id.i7)?.layoutParams?.height = SmartUtil.dp2px(d2.toFloat())
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i7)!!)
                        v?.findViewById<OvalImageView>(R.id.i7)?.setOnClickListener {
                            onTypeClick(advertData[i])

                        }
                        is12 = true
                        is34 = true
                    }
                } else if (1 == xCellIndex) {
                    if (0 == yCellIndex) {
                        if (1 == xCellNumber && 1 == yCellNumber) {
                            //2号位只占一格
                            v?.findViewById<OvalImageView>(R.id.i2)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                            Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i2)!!)
                            v?.findViewById<OvalImageView>(R.id.i2)?.setOnClickListener {
                                onTypeClick(advertData[i])

                            }
                            is12 = true
                        } else if (2 == yCellNumber) {
                            LogUtils.e("VVV============6")
                            //8号位占上下两格
                            v?.findViewById<OvalImageView>(R.id.i8)?.layoutParams?.height = SmartUtil.dp2px(d2.toFloat())
                            Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i8)!!)
                            v?.findViewById<OvalImageView>(R.id.i8)?.setOnClickListener {
                                onTypeClick(advertData[i])

                            }
                            is12 = true
                            is34 = true
                        }
                    } else if (1 == yCellIndex) {
                        //4号位只占一格
                        v?.findViewById<OvalImageView>(R.id.i4)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i4)!!)
                        v?.findViewById<OvalImageView>(R.id.i4)?.setOnClickListener {
                            onTypeClick(advertData[i])

                        }
                        is34 = true
                    }
                } else if (0 == xCellIndex && 1 == yCellIndex) {
                    if (1 == xCellNumber && 1 == yCellNumber) {
                        //3号位只占一格
                        v?.findViewById<OvalImageView>(R.id.i3)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i3)!!)
                        v?.findViewById<OvalImageView>(R.id.i3)?.setOnClickListener {
                            onTypeClick(advertData[i])

                        }
                        is34 = true
                    } else if (2 == xCellNumber) {
                        //6号位占左右两格
                        LogUtils.e("VVV============8")
                        v?.findViewById<OvalImageView>(R.id.i6)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                        Glide.with(requireContext()).load(materialUrl).into(v?.findViewById<OvalImageView>(R.id.i6)!!)
                        v?.findViewById<OvalImageView>(R.id.i6)?.setOnClickListener {
                            onTypeClick(advertData[i])
                        }
                        LogUtils.e("i6heidu===2op========" + v?.findViewById<OvalImageView>(R.id.i6)?.layoutParams?.height)
                        is34 = true
                    }
                }

            }

            // Any top-row tile makes i1, i2, i5 and ll_12 exactly d, overriding heights set in the
            // loop. i9, i7 and i8 are not touched here, so two-row tiles keep d2. The is34 pass
            // does the same for i3, i4 and ll_34, while i6 keeps the d set in the loop.
            if (is12) {
                //i1、i2、i5 与 ll_12 高度一致
                v?.findViewById<OvalImageView>(R.id.i1)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                v?.findViewById<OvalImageView>(R.id.i2)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                v?.findViewById<OvalImageView>(R.id.i5)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                v?.findViewById<LinearLayout>(R.id.ll_12)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
            }

            if (is34) {
                v?.findViewById<OvalImageView>(R.id.i3)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                v?.findViewById<OvalImageView>(R.id.i4)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
                v?.findViewById<LinearLayout>(R.id.ll_34)?.layoutParams?.height = SmartUtil.dp2px(d.toFloat())
            }

            // Logs the resulting heights of the spanning tiles through LogUtils.e.
            LogUtils.e("i5===2op========" + v?.findViewById<OvalImageView>(R.id.i5)?.layoutParams?.height)
            LogUtils.e("i6===2op========" + v?.findViewById<OvalImageView>(R.id.i6)?.layoutParams?.height)
            LogUtils.e("i7===2op========" + v?.findViewById<OvalImageView>(R.id.i7)?.layoutParams?.height)
            LogUtils.e("i8===2op========" + v?.findViewById<OvalImageView>(R.id.i8)?.layoutParams?.height)
            LogUtils.e("i9===2op========" + v?.findViewById<OvalImageView>(R.id.i9)?.layoutParams?.height)
            LogUtils.e("i1===2op=================================" )

        } else {
            // With no advert cells, the whole block is hidden, and its tiles keep whatever state
            // the last non-empty response left.
            v?.findViewById<RelativeLayout>(R.id.ll_advert)?.visibility = View.GONE

        }

    }

    /**
     * Configures and fills the carousel. A non-empty list is appended to banners, and its WebP
     * URLs become the pages. A null or empty list shows one bundled default image with no
     * listeners. Playback starts only when banners holds entries.
     */
    override fun onGetBannerData2Success(list: MutableList<AD>?) {
        this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setBannerStyle(1) //初始化轮播图的样式
        this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setImageLoader(GlideImageLoader()) //设置图片加载器
        // Entries are appended rather than replacing banners. Page i matches banners[i] only while
        // banners holds just this list, which is why initView clears it before replaying.
        if (list != null && list.isNotEmpty()) {
            banners.addAll(list)
            this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setImages(getImages(list)) //这里生命图片集合
            this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Reports an impression once per AD object. showed is set after the first report,
                // so swiping back to a page does not report it again.
                override fun onPageSelected(position: Int) {
                    var ad = banners[position]
                    if (!ad.showed) {
                        presenter?.adIsShowing(ad)
                        ad.showed = true
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
            // Taps whose index is beyond the end of banners are ignored. For linkType 1, the map
            // that Utils.urlSplit returns for linkUrl supplies type and sourceId for
            // interiorClick, and nothing happens when type is missing. Any other linkType reports
            // the click, then opens link in a web view; nothing happens when link is null or
            // empty.
            this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setOnBannerListener { i ->

                if (banners.size > i) {
                    if (1 == banners[i].linkType) {
                        val map: Map<String, String> = Utils.urlSplit(banners[i].linkUrl)
                        val type: String? = map["type"]
                        val sourceId: String? = map["sourceId"]
                        LogUtils.e("TAH=======" + type)
                        LogUtils.e("TAH=======" + sourceId)

                        if (type != null) {
                            interiorClick(type, sourceId)
                        }

                    } else {
                        val link: String? = banners[i].link
                        if (!TextUtils.isEmpty(link)) {
                            //点击广告
                            presenter?.adIsEntered(banners[i])
                            startActivity(Intent(activity, BaseWebViewActivity::class.java).putExtra("title", "活动详情").putExtra("url", link))
                        }
                    }
                }
            }

        } else {
            val list: MutableList<Any> = ArrayList()
            list.add(R.mipmap.banner_default)
            this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setImages(list)
        }
        // Runs from the banner's queue, after the images are set, to apply delay and indicator and
        // start playback. Page 0's impression is reported here under the same showed flag as the
        // page listener, so it is counted at most once.
        if (banners.size > 0) {
            this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.post {
                this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setDelayTime(5000) //设置轮播时间
                this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.setIndicatorGravity(6) //设置指示器位置（当banner模式中有指示器时）
                if (!banners[0].showed) {
                    presenter?.adIsShowing(banners[0])
                    banners[0].showed = true
                }

                this@HomeFragment.view?.findViewById<Banner>(R.id.banner)?.start()
            }
        }
    }

    /**
     * Collects each entry's materialWebpUrl in order, so page i shows the image of entry i. An
     * entry without that URL throws NullPointerException at the non-null assertion.
     */
    fun getImages(banners: MutableList<AD>): MutableList<String>{
        var list: MutableList<String> =  ArrayList()
        banners.forEach {
            list.add(it.materialWebpUrl!!)
        }
        return list
    }
    /**
     * Hands each path to Glide. The path is a URL string, or a drawable resource id for the
     * default page.
     */
    class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(path).into(imageView)
        }
    }

    /**
     * Unregisters from EventBus, matching the guarded registration in onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
