/*
 * Shows certificate courses in tabs. On create it downloads the class types, caches the raw JSON
 * in preferences under its version, flattens the groups into tabs and selects the tab that matches
 * the remembered class id. Selecting a tab, or re-selecting the current one through selectTab,
 * calls initData. That asks the presenter for the type's list and tells the server the chosen
 * class, and the presenter answers through onGetCertListSuccess, which refills the shared list.
 * Both the footer and the header icon open PopActivity with request code 1, and its result picks
 * the next tab.
 */
package com.norrinix.ykt.mvp.view.home

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.HomeCardAdapter
import com.norrinix.ykt.mvp.constract.CertificateConstract
import com.norrinix.ykt.mvp.presenter.CertificatePresenter
import com.norrinix.ykt.mvp.view.MainActivityV2
import com.norrinix.ykt.mvp.view.PopActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.ClassType
import com.norrinix.ykt.net.bean.HomeClassBean
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.stract.ClassGroup
import com.norrinix.ykt.net.stract.ClassTypeBeanV2

import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.common.base.net.createGson

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CertificateActivity : BaseBarMVPActivity<CertificatePresenter>(), View.OnClickListener,
        CertificateConstract.View, TabLayout.OnTabSelectedListener {
    /**
     * Reads from App.sp lazily while the field is 0. For example, a stored 7 is returned and kept
     * on first read. The setter ignores 0, so once an id is set it can only be replaced by another
     * nonzero id, and each change is persisted.
     */
    var class_id: Int = 0
        get() {
            if (field == 0) {
                // If App.sp is null, the safe call yields null and the !! throws.
                field = App.sp?.getInt("class_id", 0)!!
            }
            return field
        }
        set(value) {
            if (value != 0) {
                App.sp?.edit()?.putInt("class_id", value)?.apply()
                field = value
            }
        }
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tab positions index classes directly, which holds because onGetClassSuccess adds one tab
        // per entry in the same order.
        var type = classes?.get(findViewById<TabLayout>(R.id.tab)?.selectedTabPosition!!)
        initData(type?.name!!, type?.id!!)
    }

    var adapter: HomeCardAdapter? = null
    var typeName: String? = null
    var datas: ArrayList<HomeClassBean> = arrayListOf()
    var classes: ArrayList<ClassType>? = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_home2)
        val toolbar = findViewById<View>(R.id.toolbar)!!
        setToolbar(toolbar)
        if (intent != null && intent.hasExtra("typeName")) {
            typeName = intent.getStringExtra("typeName")
        }
        initAdapter()
        setRightText("更多", this)

        findViewById<ImageView>(R.id.iv_tab_right)?.setOnClickListener(this)

        // Assigned before enqueue because onResponse writes the cache through sp.
        sp = getSharedPreferences(CACHE, MODE_PRIVATE)
        Net.getInstance()?.apiService?.getClassTypesV2(App.token!!)?.enqueue(
                object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                        var s = response?.body()

                        s?.let {
                            var body = s.string()
                            // The "<br>" replacement only affects what is parsed. The unmodified
                            // body is what gets cached below.
                            var data = createGson().fromJson(body.replace("<br>", " "),
                                    ClassTypeBeanV2::class.java)
                            // Only status 1 counts as success. A failed request (onFailure) leaves
                            // the tabs empty and shows the same message.
                            if (data != null && data.status == 1) {
                                // The key carries the version, so version 3 is stored under
                                // CLASS_TYPE + "_3", and the version number is kept separately so
                                // the matching entry can be found.
                                sp.edit()
                                        .putString(Const.SP.CLASS_TYPE + "_" + data.version, body)
                                        .putInt(Const.SP.CLASS_TYPE_VERSION, data.version)
                                        .apply()
                                onGetClassTypesSuccess(data!!.data)
                            } else {
                                showToast("获取数据出错")
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        showToast("获取数据出错")
                    }

                }
        )

        findViewById<ImageView>(R.id.iv_black)?.setOnClickListener {
            finish()
        }
    }

    lateinit var sp: SharedPreferences

    private fun initAdapter() {
        if (adapter == null) {
            findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(this)
            // The adapter holds the same datas list, so onGetCertListSuccess updates it in place
            // and only needs notifyDataSetChanged.
            adapter = HomeCardAdapter(datas)
            adapter?.setOnItemClickListener { _, _, position ->
                startActivity(Intent(this, IHMADetialActivity::class.java).putExtra("cert_id",
                        datas?.get(position)?.id.toString()))
            }
            //为新添加的adapter设置底部
            initFoot()
            adapter?.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
            findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        }
    }

    var foot: FrameLayout? = null
    fun initFoot() {
        // Inflated without a parent; the adapter adds it as the footer.
        foot = LayoutInflater.from(this).inflate(R.layout.home_foot, null) as FrameLayout?
        foot?.setOnClickListener {
            startActivityForResult(Intent(this, PopActivity::class.java), 1)
        }
        adapter?.addFooterView(foot)
    }

    fun initData(typeName: String?, class_id: Int) {
        // The first call creates the presenter if none exists yet.
        if (presenter == null) {
            presenter = CertificatePresenter(this)
        }
        presenter?.getCertList(typeName!!, class_id)
        // Goes through the setter, so a nonzero id is also written to App.sp.
        this.class_id=class_id
        // The server is told the choice only when a token exists, and the success callback does
        // nothing with the returned user info.
        if (!TextUtils.isEmpty(App.token))
            Net.getInstance()?.apiService?.chooseClass(class_id, App.token!!)
                    ?.unsubscribeOn(Schedulers.io())
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : NESubscriber<BR<UserInfo>>(this) {
                        override fun onSuccess(t: BR<UserInfo>?) {

                        }
                    })
    }

    fun onGetClassTypesSuccess(d: ArrayList<ClassGroup>?) {
        // Publishes the groups through MainActivityV2's static field. Every type is marked with
        // type 1, and the one whose id equals MainActivityV2.class_id is marked checked.
        MainActivityV2.data = d
        d?.forEach { group ->
            group.list?.forEach { top ->
                top.type = 1
                if (MainActivityV2.class_id == top.id) {
                    top.checked = true
                }
            }
        }
        // A null group list throws here.
        onGetClassSuccess(sort(d!!))
    }

    fun onGetClassSuccess(data: ArrayList<ClassType>) {
        classes?.clear()
        classes?.addAll(data)
        // TabLayout selects the first tab added to an empty layout. Detaching the listener while
        // rebuilding keeps that automatic selection from calling initData.
        findViewById<TabLayout>(R.id.tab)?.removeOnTabSelectedListener(this)
        findViewById<TabLayout>(R.id.tab)?.removeAllTabs()
        classes!!.forEach {
            findViewById<TabLayout>(R.id.tab)?.newTab()?.setText(it.name)?.let {
                findViewById<TabLayout>(R.id.tab)?.addTab(it)
            }
        }
        findViewById<TabLayout>(R.id.tab)?.setOnTabSelectedListener(this)
        // The loop keeps the last match. With ids [4, 9, 12] and class_id 9, index becomes 1. With
        // no match it stays 0.
        if (this.class_id > 0) {
            var index = 0
            classes?.size!!.let { size ->
                for (i in 0 until size) {
                    if (classes!![i].id == this.class_id) {
                        index = i
                    }
                }
            }

            selectTab(index)
        } else {
            selectTab(0)
        }
    }

    fun selectTab(index: Int) {
        var tab = findViewById<TabLayout>(R.id.tab)
        tab?.let {
            // Selecting the tab that is already selected fires no onTabSelected, so the data is
            // loaded directly. This is the path after a rebuild, where tab 0 is already selected.
            if (index == it.selectedTabPosition) {
                initData(classes?.get(index)?.name!!, classes?.get(index)?.id!!)
            } else {
                // Selecting a different tab fires onTabSelected, which calls initData.
                it.getTabAt(index)?.select()
            }
        }
    }

    private fun sort(data: ArrayList<ClassGroup>): ArrayList<ClassType> {
        // Concatenates each group's types in the given order without reordering. A group with a
        // null list throws.
        var list = arrayListOf<ClassType>()
        data.forEach { group ->
            list.addAll(group.list!!)
        }
        return list
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The "更多" text opens a web view on Const.URL.MORE with the same title.
            R.id.tv_right -> {
                startActivity(Intent(this, BaseWebViewActivity::class.java)
                        .putExtra("url", Const.URL.MORE)
                        .putExtra("title", "更多"))
            }
            R.id.iv_tab_right -> {
                // Uses request code 1, the same as the footer, so both are handled by
                // onActivityResult.
                startActivityForResult(Intent(this, PopActivity::class.java), 1)
            }
            else -> {
            }
        }
    }

    /**
     * Describes the fields a course card exposes: subtitle, title, url, length, learner and order
     * counts, and id.
     */
    interface CardBean {
        fun getSubs(): String
        fun getTitle(): String
        fun getUrl(): String
        fun getLength(): String
        fun getLearnNum(): Int
        fun getOrderNum(): Int
        fun getId(): Int
    }

    override fun onGetCertListSuccess(typeName: String, data: ArrayList<HomeClassBean>?) {
        // A null or empty result keeps the previous list and title.
        if (data != null && !data.isEmpty()) {
            datas.clear();
            datas.addAll(data)
            adapter?.notifyDataSetChanged()
            setTitle(typeName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PopActivity returns the chosen name, id and tab index. The name and id go into
        // MainActivityV2's static fields, and a missing index falls back to tab 0. A null result
        // Intent throws at the !!.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                MainActivityV2.typeName = data?.getStringExtra("name")!!
                MainActivityV2.class_id = data?.getIntExtra("id", 0)!!
                selectTab(data?.getIntExtra("index", 0)!!)
            }
        }
    }
}
