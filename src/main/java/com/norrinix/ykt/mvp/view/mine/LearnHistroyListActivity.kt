package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.LearnHistroyAdapter
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CertExpire
import com.norrinix.ykt.net.bean.LearnHistroyBean
import com.norrinix.ykt.net.stract.PageBean

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.util.ViewHelper
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.Const.SP.CERT_CONTINUE
import com.norrinix.ykt.Const.SP.CERT_CONTINUE_VERSION
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity.Companion.saveCertBean
import com.norrinix.ykt.net.bean.LearnInfo
import edu.melvora.swant.baselib.common.base.BaseContextView
import edu.melvora.swant.util.Callback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * Lists learning history one page at a time. Tapping an item checks with the server that the
 * course is still valid before opening a learning screen.
 */
class LearnHistroyListActivity : BaseBarActivity() {

    lateinit var adapter : LearnHistroyAdapter
    /**
     * Starts at 1. Load-more raises it before each request, so the first request in onCreate
     * fetches page 1.
     */
    var pageNo = 1
    var pageSize = 10
    var data :ArrayList<LearnHistroyBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_histroy)
        setToolbar(findViewById(R.id.toolbar))
        adapter = LearnHistroyAdapter(data)
        adapter.bindToRecyclerView(findViewById(R.id.recycler))
        adapter.setOnItemClickListener { adapter, view, position ->
            val info = this.adapter.getItem(position)
            // type 3 is checked through the continuing-education expiry endpoint
            val type = if (info?.type == 3) 1 else 0

            // An item already marked expired, including by an earlier failed check, shows the
            // message without any request.
            if (info?.isExpire!!) {
                T.show("课程学习已过期")
            } else {
                run {
                    // A type of 3 maps to 1 and calls isContinueExpire; every other type calls
                    // isCertExpire.
                    val service = if (type == 0) Net.getInstance().apiService.isCertExpire(App.token!!, info.cert_id) else
                        Net.getInstance().apiService.isContinueExpire(App.token!!, info.cert_id)
                    service.compose(RxUtil.applySchedulers())
                            .subscribe(object : NESubscriber<BR<CertExpire>>(this) {
                                override fun onSuccess(t: BR<CertExpire>?) {
                                    // True only when the response and its data exist and flag is
                                    // 1. True lets the course open; a null response or null data
                                    // counts as expired.
                                    val expire = if (t != null && t.data != null && t.data?.flag == 1) t.data!!.flag == 1 else false

                                    if (expire ) {
                                        // Type 2 opens CourseLearningNewActivity with course_type
                                        // 2. Any other type, including null, opens
                                        // CourseLearningActivity with is_continue set.
                                        if (info?.type == null || 2 != info.type) {
                                                LogUtils.e("1data========="+info.cert_id)
                                                LogUtils.e("2data========="+info.course_id)
                                                LogUtils.e("3data========="+info.lecture_id)
                                                startActivity(
                                                        Intent(this@LearnHistroyListActivity, CourseLearningActivity::class.java)
                                                                .putExtra("cert_id", info.cert_id)
                                                                .putExtra("lecture_id", info.lecture_id).putExtra("is_continue", true)

                                                )
                                        } else {


                                                LogUtils.e("1data========="+info.cert_id)
                                                LogUtils.e("2data========="+info.course_id)
                                                LogUtils.e("3data========="+info.lecture_id)
                                                startActivity(
                                                        Intent(this@LearnHistroyListActivity, CourseLearningNewActivity::class.java)
                                                                .putExtra("cert_id", info!!.cert_id)
                                                                .putExtra("course_id", info!!.course_id)
                                                                .putExtra("course_type", 2)
                                                                .putExtra("learn_type", info!!.cert_type)
                                                                .putExtra("lecture_id", info!!.lecture_id)
                                                )

                                        }
                                    } else {
                                        // Marked on the item so the next tap stops at the check
                                        // above and skips the request.
                                        info.isExpire=true
                                        T.show("课程学习已过期")
                                    }
                                }

                                override fun onError(e: Throwable?) {
                                }
                            })
                }
            }
        }
        adapter.setOnLoadMoreListener {
            // Raised before the request, so each load-more fetches the page after the last one
            // requested.
            pageNo++
            loadData()
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getMContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

           loadData()
    }

    private fun loadData() {
        Net.getInstance().apiService.getLearnHistroy(App.token!!,pageNo,pageSize).compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PageBean<LearnHistroyBean>>>(this) {
                override fun onSuccess(t: BR<PageBean<LearnHistroyBean>>?) {
                     var noticeList = t?.data
                     if (noticeList != null) {
                         // A non-empty page is appended and load-more stays open. An empty page
                         // ends paging. Null data leaves the load-more state unchanged.
                         if(noticeList.list?.size!! >0) {
                             data.addAll(noticeList.list!!)
                             adapter.notifyDataSetChanged()
                             adapter.loadMoreComplete()
                         }else{
                             adapter.loadMoreEnd()
                         }
                    }
                }
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    if (pageNo > 1) {
                        pageNo--
                        adapter.loadMoreFail()
                    }
                }
                override fun onCompleted() {
                    super.onCompleted()
                    // Runs after every request, but the empty view is created only once.
                    if (adapter.emptyView == null) adapter.setEmptyView(
                            ViewHelper.createEmptyView(getMContext(),
                                    R.mipmap.empty_cache, "暂无数据", null))
                }

        })
    }


    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "历史学习"
    }


}

/**
 * Fetches the continue-mode data for cert_id and stores it under the CERT_CONTINUE_VERSION /
 * CERT_CONTINUE keys. The callback runs only when the body is non-empty and saveCertBean returns
 * true. A failed request calls nothing. Requires App.token to be set, because a null token throws
 * before the request is queued.
 */
fun cacheContinue(cert_id: Int, callback: Callback?) {
    Net.getInstance().apiService.getCourseContinueGson(App.token!!, cert_id).enqueue(object : retrofit2.Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Retrofit gives a null body for a non-2xx response, so data is null and nothing is
            // saved. string() consumes the body, so it is read exactly once here.
            val data = response?.body()?.string()
            if (!data.isNullOrEmpty() && saveCertBean(data!!, cert_id, CERT_CONTINUE_VERSION, CERT_CONTINUE))
                callback?.call()
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

        }
    })
}

/**
 * Same as cacheContinue, but stores the cert data with saveCertBean's default keys. The callback
 * runs only after a successful save.
 */
fun cacheCert(cert_id: Int, callback: Callback?) {
    Net.getInstance().apiService.getCourseLearnGson(App.token!!, cert_id).enqueue(object : retrofit2.Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val data = response?.body()?.string()
            if (!data.isNullOrEmpty() && saveCertBean(data!!, cert_id))
                callback?.call()
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

        }
    })
}

/**
 * learnType continue cert
 */
fun BaseContextView.enterCourseLearnning(learnType: Int, item: LearnInfo, cache: Boolean = true) {
    // Picks between reusing what is already loaded and fetching again. A direct start needs all
    // three: App.learn_type already in the requested mode, CourseLearningActivity.cert_id equal to
    // item.cert_id, and a non-null App.cert_bean. Otherwise the data is fetched first when cache
    // is true.
    val context = getContext()
    LogUtils.e("IOO============" + (learnType == CONTINUE))
    if (learnType == CONTINUE) {
        // The mode flag is switched before the fetch. A second call for the same cert can then
        // take the direct path once App.cert_bean holds that cert's data.
        if (App.learn_type != CONTINUE) {
            App.learn_type = CONTINUE
            enterContinueLearnning(learnType, item.cert_id, item.course_id, item.lecture_id, cache)
        } else if (CourseLearningActivity.cert_id != item.cert_id || App.cert_bean == null) {
            enterContinueLearnning(learnType, item.cert_id, item.course_id, item.lecture_id, cache)
        } else {
            LogUtils.e("1data=========" + (item.cert_id))
            LogUtils.e("2data=========" + (item.course_id))
            LogUtils.e("3data=========" + (item.lecture_id))
            // Direct path with no network call. It relies on App.cert_bean already matching this
            // cert.
            context.startActivity(Intent(context, CourseLearningActivity::class.java)
                    .putExtra("cert_id", item.cert_id)
                    .putExtra("course_id", item.course_id)
                    .putExtra("lecture_id", item.lecture_id)
                    .putExtra("is_continue", true)

            )

        }
    } else {
        // Here App.learn_type is changed only when leaving CONTINUE. Moving between two
        // non-continue values leaves the stored value as it was.
        if (App.learn_type == CONTINUE) {
            App.learn_type = learnType
            enterCertLearnning(item.cert_id, item.course_id, item.lecture_id, cache)
        } else if (item.cert_id != CourseLearningActivity.cert_id || App.cert_bean == null) {
            enterCertLearnning(item.cert_id, item.course_id, item.lecture_id, cache)
        } else {
            LogUtils.e("1data=========" + (item.cert_id))
            LogUtils.e("2data=========" + (item.course_id))
            LogUtils.e("3data=========" + (item.lecture_id))
            // The non-continue direct path opens CourseLearningNewActivity, yet it still sets
            // is_continue to true.
            context.startActivity(Intent(context, CourseLearningNewActivity::class.java)
                    .putExtra("cert_id", item.cert_id)
                    .putExtra("course_id", item.course_id)
                    .putExtra("lecture_id", item.lecture_id)
                    .putExtra("is_continue", true)
            )
        }
    }
}


/**
 * learnType continue cert
 */
fun BaseContextView.enterCourseLearnning2(learnType: Int, item: LearnInfo,type:Int, cache: Boolean = true) {
    // Same decision as enterCourseLearnning, but type picks the screen. A type of 2 opens
    // CourseLearningNewActivity and any other value opens CourseLearningActivity. This applies on
    // the direct paths and is passed on to the fetch paths.
    val context = getContext()
    LogUtils.e("IOO============" + (learnType == CONTINUE))
    if (learnType == CONTINUE) {
        if (App.learn_type != CONTINUE) {
            App.learn_type = CONTINUE
            LogUtils.e("TZ===========2")
            enterContinueLearnning2(learnType, item.cert_id, item.course_id, item.lecture_id,type,  cache)
        } else if (CourseLearningActivity.cert_id != item.cert_id || App.cert_bean == null) {
            LogUtils.e("TZ===========3")
            enterContinueLearnning2(learnType, item.cert_id, item.course_id, item.lecture_id,type, cache)
        } else {
            LogUtils.e("TZ===========3")
            // In continue mode, the direct path honours type. enterContinueLearnning2 without
            // cache does not honour it.
            if (type==2){

            LogUtils.e("1data=========" + (item.cert_id))
            LogUtils.e("2data=========" + (item.course_id))
            LogUtils.e("3data=========" + (item.lecture_id))

            context.startActivity(Intent(context, CourseLearningNewActivity::class.java)
                    .putExtra("cert_id", item.cert_id)
                    .putExtra("course_id", item.course_id)
                    .putExtra("lecture_id", item.lecture_id)
                    .putExtra("is_continue", true)

            )
            }else{
                context.startActivity(Intent(context, CourseLearningActivity::class.java)
                        .putExtra("cert_id", item.cert_id)
                        .putExtra("course_id", item.course_id)
                        .putExtra("lecture_id", item.lecture_id)
                        .putExtra("is_continue", true)

                )

            }


        }
    } else {
        // As in enterCourseLearnning, App.learn_type changes only when leaving CONTINUE.
        if (App.learn_type == CONTINUE) {
            LogUtils.e("TZ===========11")
            App.learn_type = learnType
            enterCertLearnning2(item.cert_id, item.course_id, item.lecture_id,type,  cache)
        } else if (item.cert_id != CourseLearningActivity.cert_id || App.cert_bean == null) {
            LogUtils.e("TZ===========12")
            enterCertLearnning2(item.cert_id, item.course_id, item.lecture_id,type, cache)
        } else {
            LogUtils.e("TZ===========13")
            LogUtils.e("1data=========" + (item.cert_id))
            LogUtils.e("2data=========" + (item.course_id))
            LogUtils.e("3data=========" + (item.lecture_id))
            if (type==2){
            context.startActivity(Intent(context, CourseLearningNewActivity::class.java)
                    .putExtra("cert_id", item.cert_id)
                    .putExtra("course_id", item.course_id)
                    .putExtra("lecture_id", item.lecture_id)
                    .putExtra("is_continue", true)
            )
            }
            else{
            context.startActivity(Intent(context, CourseLearningActivity::class.java)
                    .putExtra("cert_id", item.cert_id)
                    .putExtra("course_id", item.course_id)
                    .putExtra("lecture_id", item.lecture_id)
                    .putExtra("is_continue", true)
            )

            }
        }
    }
}

/**
 * Opens CourseLearningNewActivity for cert_id. When cache is true, it fetches and saves the cert
 * data first and starts the screen only if the save succeeds. A failed request or a rejected body
 * starts nothing.
 */
fun BaseContextView.enterCertLearnning(cert_id: Int,course_id:Int,  lecture_id: Int?, cache: Boolean = true) {
    val context = getContext()
    if (cache) {
        Net.getInstance().apiService.getCourseLearnGson(App.token!!, cert_id).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is dismissed on any response, before the body is checked. An empty or
                // unsaved body still closes it.
                dismissProgressDialog()
                val data = response?.body()?.string()
                if (!data.isNullOrEmpty() && saveCertBean(data!!, cert_id)) {
                    LogUtils.e("1data=========" + (cert_id))
                    LogUtils.e("2data=========" + (course_id))
                    LogUtils.e("3data=========" + (lecture_id))

                    val intent = Intent(context, CourseLearningNewActivity::class.java)
                            .putExtra("cert_id", cert_id)
                            .putExtra("course_id", course_id)
                    // A null lecture_id omits both lecture_id and is_continue. The screen then
                    // gets only cert_id and course_id.
                    lecture_id?.let {
                        intent.putExtra("lecture_id", it)
                                .putExtra("is_continue", true)
                    }
                    context.startActivity(intent)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    } else {
        // Without cache, nothing is fetched or saved. Only this path adds course_type = 2.
        LogUtils.e("TAGG==========sas+++$cert_id")
        LogUtils.e("1data=========" + (cert_id))
        LogUtils.e("2data=========" + (course_id))
        LogUtils.e("3data=========" + (lecture_id))

        val intent = Intent(context, CourseLearningNewActivity::class.java)
                .putExtra("cert_id", cert_id)
                .putExtra("course_id", course_id)
                .putExtra("course_type", 2)
        lecture_id?.let {
            intent.putExtra("lecture_id", it)
                    .putExtra("is_continue", true)
        }
        context.startActivity(intent)
    }
}

/**
 * Same as enterCertLearnning, but type 2 opens CourseLearningNewActivity and any other type opens
 * CourseLearningActivity. On both the cached and uncached paths, the activity is still chosen only
 * after a successful save when cache is true.
 */
fun BaseContextView.enterCertLearnning2(cert_id: Int, course_id:Int,lecture_id: Int?, type: Int,cache: Boolean = true) {
    val context = getContext()
    if (cache) {
        Net.getInstance().apiService.getCourseLearnGson(App.token!!, cert_id).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dismissProgressDialog()
                val data = response?.body()?.string()
                if (!data.isNullOrEmpty() && saveCertBean(data!!, cert_id)) {
                    if (type==2) {

                        LogUtils.e("1data=========" + (cert_id))
                        LogUtils.e("2data=========" + (course_id))
                        LogUtils.e("3data=========" + (lecture_id))


                    val intent = Intent(context, CourseLearningNewActivity::class.java)
                            .putExtra("cert_id", cert_id)
                            .putExtra("course_id", course_id)
                    lecture_id?.let {
                        intent.putExtra("lecture_id", it)
                                .putExtra("is_continue", true)
                    }
                    context.startActivity(intent)
                    }
                    else{
                        val intent = Intent(context, CourseLearningActivity::class.java)
                                .putExtra("cert_id", cert_id)
                                .putExtra("course_id", course_id)
                        lecture_id?.let {
                            intent.putExtra("lecture_id", it)
                                    .putExtra("is_continue", true)
                        }
                        context.startActivity(intent)

                    }

                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    } else {
        LogUtils.e("TAGG==========sas+++$cert_id")
        // Both screens get course_type = 2 here, whatever type is. Only the uncached path sets
        // course_type.
        if (type==2) {
            LogUtils.e("1data=========" + (cert_id))
            LogUtils.e("2data=========" + (course_id))
            LogUtils.e("3data=========" + (lecture_id))

            val intent = Intent(context, CourseLearningNewActivity::class.java)
                    .putExtra("cert_id", cert_id)
                    .putExtra("course_id", course_id)
                    .putExtra("course_type", 2)
            lecture_id?.let {
                intent.putExtra("lecture_id", it)
                        .putExtra("is_continue", true)
            }
            context.startActivity(intent)
        }
        else {
            val intent = Intent(context, CourseLearningActivity::class.java)
                    .putExtra("cert_id", cert_id)
                    .putExtra("course_id", course_id)
                    .putExtra("course_type", 2)
            lecture_id?.let {
                intent.putExtra("lecture_id", it)
                        .putExtra("is_continue", true)
            }
            context.startActivity(intent)
        }
    }
}

/**
 * Continue-mode counterpart of enterCertLearnning. It fetches with getCourseContinueGson and saves
 * under the CERT_CONTINUE keys. A learnType of exactly 3 opens CourseLearningActivity, and any
 * other value opens CourseLearningNewActivity.
 */
fun BaseContextView.enterContinueLearnning(learnType: Int, cert_id: Int,course_id:Int,  lecture_id: Int?, cache: Boolean = true) {
    LogUtils.e("IOO============1")
    val context = getContext()
    if (cache) {
        LogUtils.e("IOO============2")

        Net.getInstance().apiService.getCourseContinueGson(App.token!!, cert_id).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dismissProgressDialog()
                LogUtils.e("IOO============3")
                val data = response?.body()?.string()
                if (!data.isNullOrEmpty()) {
                    LogUtils.e("IOO============4")
                    // The screen starts only after the save succeeds. An empty body or a false
                    // return leaves the user on the current screen.
                    if (saveCertBean(data!!, cert_id, CERT_CONTINUE_VERSION, CERT_CONTINUE)) {
                        LogUtils.e("IIO============$cert_id")
                        if (learnType == 3) {
                            LogUtils.e("IOO============5")

                            LogUtils.e("1data=========" + (cert_id))
                            LogUtils.e("2data=========" + (course_id))
                            LogUtils.e("3data=========" + (lecture_id))

                            // The learnType 3 intent carries cert_id and optional lecture_id but
                            // no course_id. The other branch adds course_id.
                            val intent = Intent(context, CourseLearningActivity::class.java)
                                    .putExtra("cert_id", cert_id)
                            lecture_id?.let {
                                intent.putExtra("lecture_id", it)
                                        .putExtra("is_continue", true)
                            }
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, CourseLearningNewActivity::class.java)
                            LogUtils.e("IOO============6")

                            intent.putExtra("cert_id", cert_id)
                                    .putExtra("course_id", course_id)
                            lecture_id?.let {
                                intent.putExtra("lecture_id", it)
                                        .putExtra("is_continue", true)
                            }
                            context.startActivity(intent)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    } else {
        // Without cache, no fetch happens and no data is saved. The same learnType 3 split
        // applies, and course_type is not set.
        if (learnType == 3) {
            LogUtils.e("IOO============5")
            LogUtils.e("1data=========" + (cert_id))
            LogUtils.e("2data=========" + (course_id))
            LogUtils.e("3data=========" + (lecture_id))

            val intent = Intent(context, CourseLearningActivity::class.java)
                    .putExtra("cert_id", cert_id)
            lecture_id?.let {
                intent.putExtra("lecture_id", it)
                        .putExtra("is_continue", true)
            }
            context.startActivity(intent)
        } else {
            val intent = Intent(context, CourseLearningNewActivity::class.java)
            LogUtils.e("IOO============6")

            intent.putExtra("cert_id", cert_id)
                    .putExtra("course_id", course_id)
            lecture_id?.let {
                intent.putExtra("lecture_id", it)
                        .putExtra("is_continue", true)
            }
            context.startActivity(intent)
        }
    }
}


/**
 * As enterContinueLearnning, but on the cached path type 2 opens CourseLearningNewActivity and any
 * other type opens CourseLearningActivity. The uncached path ignores type and uses only the
 * learnType 3 split.
 */
fun BaseContextView.enterContinueLearnning2(learnType: Int, cert_id: Int,course_id:Int,  lecture_id: Int?,type:Int ,cache: Boolean = true) {
    LogUtils.e("IOO============1")
    val context = getContext()
    if (cache) {
        LogUtils.e("IOO============2")

        Net.getInstance().apiService.getCourseContinueGson(App.token!!, cert_id).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dismissProgressDialog()
                LogUtils.e("IOO============3")
                val data = response?.body()?.string()
                if (!data.isNullOrEmpty()) {
                    LogUtils.e("IOO============4")
                    if (saveCertBean(data!!, cert_id, CERT_CONTINUE_VERSION, CERT_CONTINUE)) {
                        LogUtils.e("IIO============$cert_id")
                        if (learnType == 3) {
                            LogUtils.e("IOO============5")

                            // Whichever activity type selects, the learnType 3 intents omit
                            // course_id.
                            if (type==2){

                            val intent = Intent(context, CourseLearningNewActivity::class.java)
                                    .putExtra("cert_id", cert_id)
                            lecture_id?.let {
                                intent.putExtra("lecture_id", it)
                                        .putExtra("is_continue", true)
                            }
                            context.startActivity(intent)
                            }
                            else{
                            val intent = Intent(context, CourseLearningActivity::class.java)
                                    .putExtra("cert_id", cert_id)
                            lecture_id?.let {
                                intent.putExtra("lecture_id", it)
                                        .putExtra("is_continue", true)
                            }
                            context.startActivity(intent)

                            }
                        } else {
                            if (type==2) {
                                val intent = Intent(context, CourseLearningNewActivity::class.java)
                                LogUtils.e("IOO============6")

                                intent.putExtra("cert_id", cert_id)
                                        .putExtra("course_id", course_id)
                                lecture_id?.let {
                                    intent.putExtra("lecture_id", it)
                                            .putExtra("is_continue", true)
                                }
                                context.startActivity(intent)
                            }
                            else{
                                val intent = Intent(context, CourseLearningActivity::class.java)
                                LogUtils.e("IOO============6")

                                intent.putExtra("cert_id", cert_id)
                                        .putExtra("course_id", course_id)
                                lecture_id?.let {
                                    intent.putExtra("lecture_id", it)
                                            .putExtra("is_continue", true)
                                }
                                context.startActivity(intent)

                            }

                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    } else {
        // type has no effect here. learnType 3 always opens CourseLearningActivity, and any other
        // value opens CourseLearningNewActivity.
        if (learnType == 3) {
            LogUtils.e("IOO============5")

            val intent = Intent(context, CourseLearningActivity::class.java)
                    .putExtra("cert_id", cert_id)
            lecture_id?.let {
                intent.putExtra("lecture_id", it)
                        .putExtra("is_continue", true)
            }
            context.startActivity(intent)
        } else {
            val intent = Intent(context, CourseLearningNewActivity::class.java)
            LogUtils.e("IOO============6")

            intent.putExtra("cert_id", cert_id)
                    .putExtra("course_id", course_id)
            lecture_id?.let {
                intent.putExtra("lecture_id", it)
                        .putExtra("is_continue", true)
            }
            context.startActivity(intent)
        }
    }
}
