/*
 * Drives a course search screen made of a history header, a paged result list, three sort tabs and
 * an end-side drawer of categories that filters the results. onCreate wires the click listeners
 * and calls initView, then initData. It then fetches the category tree and flattens it into dataV2
 * for the drawer grid. Every query goes through initData, which reads the shared fields type,
 * order, class_id, keyword, pageSize and pageNo, so callers set those fields first and then call
 * it. SearchListSubscriber writes each response back into adapter, totalPage, loading and pageNo.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrinix.R
import com.norrinix.ykt.XLinearLayoutManager
import com.norrinix.ykt.adapter.AllCoursesSortAdapter
import com.norrinix.ykt.adapter.SearchAdapter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.bean.ClassType
import com.norrinix.ykt.net.stract.ClassGroup
import com.norrinix.ykt.net.stract.ClassTypeBeanV2
import com.norrinix.ykt.net.stract.SearchListBean

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper
import edu.melvora.swant.view.HistoryRecordFlowView
import edu.melvora.swant.view.HistoryRecordUtil

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Sort key sent to getCouseList2; initData recognizes only "num", "new" and "price" when
     * colouring the tabs, and onClick sets it from the tapped tab.
     */
    var type = "num"
    /**
     * Starts at 5, but any keyword or category makes initData, the search action or a history tap
     * set it to 10, so only the unfiltered request uses 5.
     */
    var pageSize = 5
    var pageNo = 1
    /**
     * Price direction, flipped between 1 and 2 by the price tab; the num and new tabs leave it as
     * it is, so their requests still send the last value.
     */
    var order = 1
    /**
     * The request sends keyword, while searchText decides in initData whether the history header
     * shows and is handed to the adapter on success.
     */
    var keyword: String = ""
    var searchText = ""
    /**
     * Written by SearchListSubscriber from the response's total_page.
     */
    var totalPage = 1
    lateinit var adapter: SearchAdapter
    /**
     * Item taps index this list by position; SearchListSubscriber clears it on page 1 and appends
     * new rows through adapter.data.
     */
    var data = ArrayList<SearchListBean>()
    lateinit var head: View
    /**
     * -1 means no category filter; together with an empty searchText it makes initData show the
     * history header instead of the filter bar.
     */
    var class_id = -1
    /**
     * Label shown in tv_all; a category chosen in the drawer replaces the visible text.
     */
    var class_name = "全部分类"
    /**
     * Set by initData and cleared in SearchListSubscriber.onCompleted or onError. While it is set,
     * item taps and load-more requests are ignored.
     */
    var loading = false
    /**
     * Null until the category request succeeds; it is built in the same step that fills dataV2,
     * which carculatePosition and the span lookup read.
     */
    var nav_adapter: AllCoursesSortAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Extras override the defaults only when present, so a caller that omits class_id keeps -1
        // and gets no filter.
        if (intent != null && intent.hasExtra("class_id")) {
            class_id = intent.getIntExtra("class_id", -1)
        }
        if (intent != null && intent.hasExtra("class_name")) {
            class_name = intent.getStringExtra("class_name").toString()
        }
        // Inflated without a parent because initView attaches it as the adapter's header view.
        head = layoutInflater.inflate(R.layout.head_search, null)
        LogUtils.e("ss======" + class_id + "=====" + class_name)
        head.findViewById<TextView>(R.id.mClearIstory).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        head.findViewById<TextView>(R.id.mClearIstory).setOnClickListener(this)
        head.findViewById<TextView>(R.id.tv_view_all).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_empty_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_num).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_new).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_price).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_all).setOnClickListener(this)
        // initView runs before initData because initData toggles head and the subscriber it starts
        // writes into adapter.
        initView()
        initData()
        // Fetches the categories for the drawer; on failure or a null body nothing happens and the
        // drawer stays empty.
        Net.getInstance().apiService.getClassAll()
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.body() != null) {
                        val body = response.body()!!.string()
                        Log.e("aaaTAG==========", body.toString())
                        LogUtils.e("TAG+", "iddata+++++++++++++" + body)
                        run {
                            var bean: ClassTypeBeanV2? = null
                            // Every "<br>" in the body is replaced with a space before the JSON is
                            // parsed.
                            bean = createGson().fromJson(
                                body.replace("<br>", " "),
                                ClassTypeBeanV2::class.java
                            )
                            // Any status other than 1 counts as failure: a toast is shown and the
                            // drawer is not built.
                            if (bean == null || bean.status != 1) {
                                showToast("获取数据出错")
                                return
                            } else {
                                //是否被选中
                                for (classGroup: ClassGroup in bean.data!!) {
                                    if (classGroup.list != null) {
                                        for (i in classGroup.list!!) {
                                            // Marks each child as type 1 and checks the child
                                            // whose id equals MainActivityV2.class_id.
                                            i.type = 1
                                            if (MainActivityV2.class_id.toInt() == i.id) {
                                                i.setChecked(true)
                                            }
                                        }
                                    }
                                }
                                //一级--二级分类--合并
                                val us = ArrayList<ClassImp>()
                                // Each group is placed directly before its children, so groups
                                // A[5,7] and B[9] become [A, 5, 7, B, 9]; both setSpanCount and
                                // carculatePosition depend on this order.
                                for (classGroup: ClassGroup in bean.data!!) {
                                    us.add(classGroup)
                                    if (classGroup.list != null) {
                                        if (classGroup.list != null && classGroup.list!!.size > 0) {
                                            us.addAll(classGroup.list!!)
                                        }
                                    }
                                }
                                dataV2 = us
                                var i = 0
                                val len = us.size
                                while (i < len) {
                                    LogUtils.e(
                                        i.toString() + "shuju=========" + us.get(
                                            i
                                        ).getNam()
                                    )
                                    LogUtils.e("shuju=====" + us.get(i).getID())
                                    i++
                                }
                                // class_id is passed so the adapter can mark the category this
                                // screen was opened with.
                                nav_adapter = AllCoursesSortAdapter(
                                    dataV2,
                                    R.layout.item_all_courses,
                                    class_id
                                )
                                findViewById<RecyclerView>(R.id.recy_sort).adapter =
                                    nav_adapter
                                // The span lookup is installed before the manager is attached, so
                                // the first layout already gives group headers a full row.
                                val gm = GridLayoutManager(this@SearchActivity, spanCount)
                                setSpanCount(gm)
                                findViewById<RecyclerView>(R.id.recy_sort).layoutManager = gm
                                nav_adapter?.setOnItemClickListener { adapter, view, position ->
                                    LogUtils.e("TY=======" + position)
                                    val v2: ClassImp? = nav_adapter?.getItem(position)
                                    // Index counted among ClassType entries only, as computed by
                                    // carculatePosition, and returned to the caller as "index".
                                    val positionCourses: Int = carculatePosition(v2?.getID())
                                    nav_adapter?.setIndex(position)
                                    // A tap on a group header only moves the adapter's selection
                                    // index. A ClassType tap also sets the result, relabels
                                    // tv_all, closes the drawer and reloads page 1 with the new
                                    // class_id.
                                    if (v2 is ClassType) {
                                        val v: ClassType = v2
                                        // setResult only records the result and the screen stays
                                        // open, so the caller receives the last category chosen
                                        // before this activity finishes.
                                        setResult(
                                            RESULT_OK,
                                            Intent().putExtra("index", positionCourses)
                                                .putExtra("name", v.getName())
                                                .putExtra("id", v.getId())
                                        )
                                        findViewById<TextView>(R.id.tv_all).text =
                                            v.getName().toString()
                                        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(
                                            Gravity.END
                                        )
                                        class_id = v.getId()
                                        pageNo = 1
                                        initData()
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
    }

    /**
     * Returns the position of id counting only ClassType entries, starting at 0. With [A, 5, 7, B,
     * 9] and id 9, the counter goes 0, 1, 2 and then breaks, giving 2. If id is null or not found,
     * the loop runs to the end and returns the index of the last ClassType (2 here), or -1 when
     * there is none.
     */
    private fun carculatePosition(id: Int?): Int {
        var position = -1
        for (c in dataV2!!) {
            if (c !is ClassType) {
                continue
            }
            position++
            val catId = c.id
            if (id != null) {
                if (catId == id) {
                    break
                }
            }
        }
        return position
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_all).text = class_name
        adapter = SearchAdapter(data)
        adapter.bindToRecyclerView(findViewById(R.id.search_recycler))
        adapter.addHeaderView(head)
        // Apart from the loading guard, child-view clicks do nothing.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            if (loading) return@setOnItemChildClickListener
        }
        findViewById<RecyclerView>(R.id.search_recycler).setLayoutManager(
            XLinearLayoutManager(mContext)
        )
        // Opens course detail with the tapped row's id and type, and is ignored while a request is
        // in flight.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (loading) return@setOnItemClickListener
            startActivity(
                Intent(mContext, CourseDetaliActivity::class.java)
                    .putExtra("course_id", data[position].id)
                    .putExtra("type", data[position].type)
            )
        }
        // Load-more bumps pageNo and reruns initData with the same filters; if that page fails,
        // SearchListSubscriber rolls pageNo back.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            val searchContent =
                findViewById<EditText>(R.id.et_search_course).text.toString()
            // The check reads the EditText, not keyword. Category browsing with an empty box
            // therefore stops paging after the first page, and so does a box cleared after a
            // search.
            if (loading || searchContent.isEmpty()) {
                adapter.loadMoreEnd()
                return@RequestLoadMoreListener
            }
            pageNo++
            initData()
        })
        findViewById<RecyclerView>(R.id.search_recycler).adapter = adapter
        //设置editText的监听
        findViewById<EditText>(R.id.et_search_course).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // The clear icon is visible only while the box holds text.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_empty_search).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_empty_search).visibility = View.GONE
                }
            }
        })
        // Returning false lets the IME's default handling continue after the search has been
        // started.
        findViewById<EditText>(R.id.et_search_course).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event -> //点击了搜索 就会走到这里
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm =
                    findViewById<EditText>(R.id.et_search_course).getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.SHOW_FORCED)
                Log.e("TAG===", "v.toString()")
                searchText = findViewById<EditText>(R.id.et_search_course).text.toString()
                // A non-empty query is saved to history and the chip list is refreshed. The search
                // then restarts at page 1 with 10 rows, and keyword and searchText both take the
                // text.
                if (!TextUtils.isEmpty(searchText)) {
                    Log.e("searchTextlistDAta====", searchText.toString())
                    HistoryRecordUtil.addSearchHistoryRecord(searchText)
                    getHistoryData()
                    pageNo = 1
                    pageSize = 10
                    keyword = searchText
                    initData()
                } else {
                    Toast.makeText(this@SearchActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show()
                }
            }
            false
        })
        //设置搜索历史
        //初始化标签记录
        head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).visibility = View.VISIBLE
        // Tapping a history chip copies it into the box and runs the same page-1 search as the
        // keyboard action, without adding it to history again.
        head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList)
            .setProcessor { historyRecord ->
                //搜索内容
                findViewById<EditText>(R.id.et_search_course).setText(historyRecord)
                searchText = historyRecord
                pageNo = 1
                pageSize = 10
                keyword = historyRecord
                initData()
            }
        val 历史记录 = HistoryRecordUtil.getHistoryRecord()
        // With no history, both the chip list and its container mLLHistory are hidden.
        if (历史记录.size > 0) {
            head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).setData(历史记录)
        } else {
            head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).visibility = View.GONE
            head.findViewById<LinearLayout>(R.id.mLLHistory).visibility = View.GONE
        }
    }

    //获取历史搜索内容
    private fun getHistoryData() { //初始化标签记录
        // Unlike initView, an empty history here hides only the chip list and leaves mLLHistory as
        // it is.
        val 历史记录 = HistoryRecordUtil.getHistoryRecord()
        if (历史记录.size > 0) {
            head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).setData(历史记录)
        } else {
            head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).visibility = View.GONE
        }
    }

    fun initEmptyView() {
        // The empty view is built once and reused, but its button listener is rebound on every
        // call, and a call follows each completed request.
        if (adapter.emptyView == null) {
            adapter.emptyView = ViewHelper.createEmptyButView(
                mContext, R.mipmap.empty_problem_detial, null, "未找到结果，请去全部课程看看吧", "查看全部课程"
            )
        }
        adapter.emptyView.findViewById<Button>(R.id.action_but).setOnClickListener {
            startActivity(
                Intent(this, AllCoursesActivity::class.java)
                    .putExtra(
                        "class_name",
                        "全部分类"
                    )
            )
        }

    }

    private fun initData() {
        // The history header and the filter bar are exclusive. The header shows only when there is
        // no search text and class_id is -1; any other state shows the filter bar and forces
        // pageSize to 10.
        if (searchText.isEmpty() && -1 == class_id) {
            head.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_filtrate).visibility = View.GONE
        } else {
            head.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_filtrate).visibility = View.VISIBLE
            pageSize = 10
        }
        loading = true
        // Highlights the tab matching type; any other value leaves every tab colour unchanged.
        when (type) {
            "num" -> {
                findViewById<TextView>(R.id.tv_num).setTextColor(resources.getColor(R.color.color_0a93ff))
                findViewById<TextView>(R.id.tv_new).setTextColor(resources.getColor(R.color.color_666))
                findViewById<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.color_666))
            }

            "new" -> {
                findViewById<TextView>(R.id.tv_new).setTextColor(resources.getColor(R.color.color_0a93ff))
                findViewById<TextView>(R.id.tv_num).setTextColor(resources.getColor(R.color.color_666))
                findViewById<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.color_666))
            }

            "price" -> {
                findViewById<TextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.color_0a93ff))
                findViewById<TextView>(R.id.tv_num).setTextColor(resources.getColor(R.color.color_666))
                findViewById<TextView>(R.id.tv_new).setTextColor(resources.getColor(R.color.color_666))

            }
        }
        // All current filters go out together, and the subscriber uses pageNo to decide whether to
        // replace or append the rows.
        Net.getInstance().apiService.getCouseList2(type, order, class_id, keyword, pageSize, pageNo)
            .compose(RxUtil.applySchedulers())
            .subscribe(SearchListSubscriber(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> finish()
            // Deletes the stored history and hides both the container and the chip list.
            R.id.mClearIstory -> {
                HistoryRecordUtil.delAllSearchHistoryRecord()
                head.findViewById<LinearLayout>(R.id.mLLHistory).visibility = View.GONE
                head.findViewById<HistoryRecordFlowView>(R.id.mHistorySearchList).visibility =
                    View.GONE
            }

            R.id.tv_view_all -> startActivity(
                Intent(this, AllCoursesActivity::class.java)
                    .putExtra(
                        "class_name", "全部分类"
                    )
            )
            // Both the label and its arrow open the category drawer.
            R.id.iv_all, R.id.tv_all -> findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(
                Gravity.END
            )
            R.id.iv_empty_search -> findViewById<EditText>(R.id.et_search_course).setText("")
            // Switching to num or new resets to page 1 and greys both arrows, but order keeps its
            // value.
            R.id.tv_num -> {
                type = "num"
                pageNo = 1
                findViewById<ImageView>(R.id.iv_trigon_top).setImageResource(R.mipmap.bg_gray_trigon_top)
                findViewById<ImageView>(R.id.iv_trigon_bot).setImageResource(R.mipmap.bg_gray_trigon_bot)
                initData()
            }

            R.id.tv_new -> {
                type = "new"
                pageNo = 1
                findViewById<ImageView>(R.id.iv_trigon_top).setImageResource(R.mipmap.bg_gray_trigon_top)
                findViewById<ImageView>(R.id.iv_trigon_bot).setImageResource(R.mipmap.bg_gray_trigon_bot)
                initData()
            }

            // Each tap flips order. From 1 it becomes 2 with the top arrow blue, and from 2 it
            // returns to 1 with the bottom arrow blue; page 1 is then reloaded.
            R.id.tv_price -> {
                type = "price"
                if (1 == order) {
                    order = 2
                    findViewById<ImageView>(R.id.iv_trigon_top).setImageResource(R.mipmap.bg_blue_trigon_top)
                    findViewById<ImageView>(R.id.iv_trigon_bot).setImageResource(R.mipmap.bg_gray_trigon_bot)
                } else {
                    order = 1
                    findViewById<ImageView>(R.id.iv_trigon_top).setImageResource(R.mipmap.bg_gray_trigon_top)
                    findViewById<ImageView>(R.id.iv_trigon_bot).setImageResource(R.mipmap.bg_blue_trigon_bot)
                }
                pageNo = 1
                initData()
            }
        }
    }

    // 分类项占一格，分组标题占满一行
    fun setSpanCount(gridLayoutManager: GridLayoutManager) {
        // With [A, 5, 7, B, 9] and spanCount 3, A and B take 3 spans each and 5, 7 and 9 take one
        // each, so 5 and 7 share a row and 9 starts the row after B. Positions past the end of
        // dataV2 get 1.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (dataV2!!.size > position) {
                    if (dataV2?.get(position) is ClassType) {
                        1;
                    } else {
                        spanCount;
                    };
                } else 1
            }

        }
    }

    /**
     * Column count shared by the grid manager and the span lookup's full-row width.
     */
    var spanCount = 3
    /**
     * Flattened category list; it starts empty and is replaced once the category request succeeds.
     */
    var dataV2: ArrayList<ClassImp>? = ArrayList<ClassImp>()

    private fun toSearch(l: String) {
    }
}
