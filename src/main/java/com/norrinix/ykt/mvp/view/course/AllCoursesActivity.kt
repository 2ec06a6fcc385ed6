/*
 * Shows a paged, sortable list of courses for one category, with a right-side drawer for picking
 * another category. onCreate reads the starting category and sort from the intent, wires the list
 * through initView and loads page one through initData. It then fetches the category tree
 * separately and flattens it into dataV2 for the drawer grid. Choosing a category, tapping a sort
 * tab, pulling to refresh or scrolling to the end all adjust the shared paging fields (type,
 * order, class_id, pageNo) and call initData again. The loading flag keeps these triggers from
 * overlapping one request.
 */
package com.norrinix.ykt.mvp.view.course

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.norrinix.R
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.AllCoursesSortAdapter
import com.norrinix.ykt.adapter.SearchAdapter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.bean.ClassType
import com.norrinix.ykt.net.stract.ClassTypeBeanV2
import com.norrinix.ykt.net.stract.PageBean
import com.norrinix.ykt.net.stract.SearchListBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper

import kotlinx.android.synthetic.main.activity_all_courses.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllCoursesActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Adapter for the drawer grid; stays null until the category request succeeds, so its uses go
     * through safe calls.
     */
    var nav_adapter: AllCoursesSortAdapter? = null

    /**
     * A course_type of 1 starts sorted by "new"; any other value, including the default 2 when the
     * extra is missing, starts sorted by "num".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_courses)
        setToolbar(findViewById(R.id.toolbar))
        intent?.apply {
            class_id = getIntExtra("class_id", -1)
            course_type = getIntExtra("course_type", 2)
            class_name = getStringExtra("class_name") ?: class_name
        }
        mTvAll.text = class_name
        if (1 == course_type) {
            type = "new"
        } else
            type = "num"
        LogUtils.e("method======onCreate")
        initView()
        initData()


        // The category tree comes through a raw Retrofit callback rather than the Rx chain, so it
        // can finish before or after the first course page. A failure leaves the drawer empty
        // without any message.
        Net.getInstance().apiService.getClassAll()
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.body() != null) {
                        // The body is read once here, and "<br>" tags are replaced with spaces
                        // before Gson parses the text.
                        val string = response.body()?.string()
                        Log.e("aaaTAG==========", string.toString())
                        LogUtils.e("TAG+", "iddata+++++++++++++$string")
                        if (string != null) {
                            val bean2: ClassTypeBeanV2? =
                                createGson().fromJson(
                                    string.replace("<br>", " "),
                                    ClassTypeBeanV2::class.java
                                )
                            // Any status other than 1 is treated as an error and shows a toast.
                            if (bean2 != null && bean2.status == 1) {
                                for (temp in bean2.data!!) {
                                    for (classType in temp.list ?: emptyArray()) {
                                        classType.setType(1)
                                        // The ids are compared as strings, so the category
                                        // matching MainActivityV2's stored class_id starts
                                        // checked.
                                        if (MainActivityV2.class_id.toString() == classType.id.toString()) {
                                            classType.setChecked(true)
                                        }
                                    }
                                }
                                // Flattens the tree into header, children, header, children. For
                                // example, groups G1{A,B} and G2{C} give [G1, A, B, G2, C], and
                                // grid positions index straight into this list.
                                val tempList = ArrayList<ClassImp>()
                                for (classGroup in bean2.data!!) {
                                    tempList.add(classGroup)
                                    classGroup.list?.run {
                                        if (size > 0) {
                                            tempList.addAll(this)
                                        }
                                    }
                                }

                                dataV2 = tempList //起始的组集合
                                for (i in tempList.indices) {
                                    LogUtils.e("$i" + "shuju=========" + tempList[i].getNam())
                                    LogUtils.e("shuju=====" + tempList[i].getID())
                                }
                                nav_adapter = AllCoursesSortAdapter(
                                    dataV2,
                                    R.layout.item_all_courses,
                                    class_id
                                )
                                recycler_sort.adapter = nav_adapter
                                // The grid starts at spanCount columns, and setSpanCount then lets
                                // group headers fill a whole row.
                                val layoutManager = GridLayoutManager(this@AllCoursesActivity, spanCount)
                                setSpanCount(layoutManager)
                                recycler_sort.layoutManager = layoutManager
                                // Every tap moves the adapter's highlight, but only a ClassType
                                // child changes the category and reloads. Tapping a group header
                                // does nothing more.
                                nav_adapter?.setOnItemClickListener { _, _, position ->
                                    val item: ClassImp? =
                                        nav_adapter?.getItem(position)
                                    // The index sent back skips group headers, so it counts child
                                    // categories only.
                                    val value = carculatePosition(
                                        if (item != null) Integer.valueOf(
                                            item.getID()
                                        ) else null
                                    )
                                    nav_adapter?.setIndex(position)
                                    if (item is ClassType) {
                                        // The result carries the chosen category to whichever
                                        // activity started this one, for when the user goes back.
                                        setResult(
                                            Activity.RESULT_OK,
                                            Intent().putExtra("index", value)
                                                .putExtra("name", item.name)
                                                .putExtra("id", item.id)
                                        )
                                        mTvAll.text = item.name
                                        mDrawerLayout.closeDrawer(Gravity.END)
                                        class_id = item.id
                                        class_name = item.name!!
                                        // Switching category restarts from the first page, so
                                        // onSuccess clears the old list.
                                        pageNo = 1
                                        initData()
                                    }
                                }

                            } else
                                showToast("获取数据出错")

                        }

                    }
                }

            })

    }


    /**
     * The sort key sent to the server and used by initData to pick the highlighted tab: "num",
     * "new" or "price".
     */
    var type = "num"
    var class_name = "全部分类"
    var pageSize = 10
    var pageNo = 1
    /**
     * Price direction, flipped between 1 and 2 on each tap of the price tab; the other tabs leave
     * it unchanged.
     */
    var order = 1
    /**
     * Category id; -1 when the intent supplies none.
     */
    var class_id = -1
    var course_type = 1
    var data = ArrayList<SearchListBean>()
    var dataV2: ArrayList<ClassImp>? = ArrayList()
    /**
     * Updated from each successful response, and compared with pageNo to decide whether load-more
     * may ask for another page.
     */
    var totalPage = 1
    var loading = false
    lateinit var adapter: SearchAdapter
    private fun initView() {
        mTvNum.setOnClickListener(this)
        mTvNew.setOnClickListener(this)
        mTvPrice.setOnClickListener(this)
        mTvAll.setOnClickListener(this)
        mIvAll.setOnClickListener(this)
        adapter = SearchAdapter(data)
        adapter.bindToRecyclerView(recycler)
        recycler.layoutManager = XLinearLayoutManager(this)
        recycler.adapter = adapter
        // Taps are ignored while a request runs, because the list may be cleared or refilled under
        // them.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (!loading)
                startActivity(
                    Intent(this, CourseDetaliActivity::class.java)
                        .putExtra("course_id", data.get(position).id)
                        .putExtra("type", data.get(position).type)
                )
        }
        // pageNo is raised before the request, and onError lowers it again so a failed page can be
        // retried.
        adapter.setOnLoadMoreListener {
            if (!loading && pageNo < totalPage) {
                pageNo++
                initData()
            } else {
                adapter.loadMoreEnd()
            }
        }
        // A refresh during a running request is dropped, and the spinner stays on until that
        // request ends.
        swiper.setOnRefreshListener {
            if (!loading) {
                pageNo = 1
                initData()
            }
        }
    }

    /**
     * Adds the empty placeholder only once. A later call sees emptyView already set and keeps the
     * existing view.
     */
    fun initEmptyView() {
        if (adapter.emptyView == null)
            adapter.setEmptyView(
                ViewHelper.createEmptyView(
                    mContext, R.mipmap.empty_problem_detial,
                    "暂无数据", null
                )
            )
    }

    private fun initData() {
        // This blocks taps, refresh and paging. It is cleared in onCompleted and onError.
        loading = true
        when (type) {
            "num" -> {
                mTvNum.setTextColor(resources.getColor(R.color.color_0a93ff))
                mTvNew.setTextColor(resources.getColor(R.color.color_666))
                mTvPrice.setTextColor(resources.getColor(R.color.color_666))
            }
            "new" -> {
                mTvNew.setTextColor(resources.getColor(R.color.color_0a93ff))
                mTvNum.setTextColor(resources.getColor(R.color.color_666))
                mTvPrice.setTextColor(resources.getColor(R.color.color_666))
            }
            "price" -> {
                mTvPrice.setTextColor(resources.getColor(R.color.color_0a93ff))
                mTvNum.setTextColor(resources.getColor(R.color.color_666))
                mTvNew.setTextColor(resources.getColor(R.color.color_666))
            }
        }

        // The empty string is sent as a fixed fourth argument. The page size stays 10 and only
        // pageNo changes between calls.
        Net.getInstance().getApiService().getCouseList2(
            type,
            order,
            class_id,
            "",
            pageSize,
            pageNo
        )
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<SearchListBean>>>(this) {
                override fun onStart() {
                    super.onStart()
                    showProgressDialog()
                }

                override fun onCompleted() {
                    super.onCompleted()
                    dismissProgressDialog()
                    initEmptyView()
                    loading = false
                    // The refresh spinner is cleared on both completion and error, so the first
                    // load, which never started it, is unaffected.
                    if (swiper.isRefreshing)
                        swiper.isRefreshing = false
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    dismissProgressDialog()
                    loading = false
                    if (swiper.isRefreshing)
                        swiper.isRefreshing = false
                    // Only load-more pages roll back. A failed first page keeps pageNo at 1 and
                    // leaves the old rows in place.
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }

                override fun onSuccess(t: BR<PageBean<SearchListBean>>?) {
                    if (t?.data != null) {
                        totalPage = t.data?.total_page!!
                        // Page 1 wipes both lists before adding rows, so refreshes, sort changes
                        // and category changes replace the list instead of appending to it.
                        if (pageNo == 1) {
                            data.clear()
                            adapter.data.clear()
                        }
                        // An empty page ends load-more. A page with rows only marks it complete,
                        // and the listener then checks pageNo against totalPage.
                        if (t.data?.list?.size!! > 0) {
                            adapter.data.addAll(t.data?.list!!)
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreComplete()
                        } else {
                            adapter.notifyDataSetChanged()
                            adapter.loadMoreEnd()
                        }
                    } else
                        adapter.loadMoreEnd()
                }

            })
    }


    /**
     * Returns the zero-based position of the matching id among ClassType entries only. With [G1,
     * A(5), B(7), G2, C(9)], id 9 gives 2. An empty dataV2 gives -1, and an id with no match gives
     * the last child's position.
     */
    private fun carculatePosition(integer: Int?): Int {
        var index = -1
        for (clsimp in dataV2!!) {
            if (clsimp is ClassType) {
                index++
                if (clsimp.id == integer) {
                    break
                }
            }
        }
        return index
    }

    var spanCount = 3
    /**
     * Children take one of the spanCount columns and headers take all of them. Positions past
     * dataV2's end, such as adapter footers, get one column.
     */
    fun setSpanCount(manager: GridLayoutManager) {
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (dataV2?.size!! > position)
                    return if (dataV2?.get(position) is ClassType) 1 else spanCount
                else
                    return 1
            }
        }
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("全部课程")
        // The right icon uses this activity as its click listener, and onClick handles it under
        // R.id.iv_right.
        setRightIcon(R.mipmap.document_search, this)
    }


    override fun onStop() {
        super.onStop()
        // Image loading is paused whenever the screen is no longer visible.
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.iv_right -> {
                // Search opens with the current category so it can start within the same scope.
                startActivity(
                    Intent(this, SearchActivity::class.java)
                        .putExtra("class_id", class_id).putExtra("class_name", class_name)
                )
            }
            R.id.mIvAll, R.id.mTvAll -> {
                mDrawerLayout.openDrawer(Gravity.END)
            }
            // Switching to "num" or "new" resets both arrows to gray but keeps the last price
            // direction in order.
            R.id.mTvNum -> {
                type = "num"
                pageNo = 1
                mTrigonTop.setImageResource(R.mipmap.bg_gray_trigon_top)
                mTrigonBot.setImageResource(R.mipmap.bg_gray_trigon_bot)
                initData()
            }
            R.id.mTvNew -> {
                type = "new"
                pageNo = 1
                mTrigonTop.setImageResource(R.mipmap.bg_gray_trigon_top)
                mTrigonBot.setImageResource(R.mipmap.bg_gray_trigon_bot)
                initData()
            }
            R.id.mTvPrice -> {
                type = "price"
                // The first price tap sends order 2 and lights the top arrow. The next tap sends 1
                // and lights the bottom arrow, and so on.
                if (1 == order) {
                    order = 2
                    mTrigonTop.setImageResource(R.mipmap.bg_blue_trigon_top)
                    mTrigonBot.setImageResource(R.mipmap.bg_gray_trigon_bot)
                } else {
                    order = 1
                    mTrigonTop.setImageResource(R.mipmap.bg_gray_trigon_top)
                    mTrigonBot.setImageResource(R.mipmap.bg_blue_trigon_bot)
                }
                pageNo = 1
                initData()
            }
        }
    }
}
