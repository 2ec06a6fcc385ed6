/*
 * Loads a document by id from the app's API, shows it in a BDocView, and reports reading progress
 * through the presenter. onCreate reads the intent extras and creates the presenter, then getData
 * fetches DocumentInfo. On success, initBaiduDoc and initView load the document, wire the font
 * buttons, send a first study report and start a one-second timer. loadListener raises
 * maxCurrentPage and reports a percentage on each new furthest page. The timer thread, gated by
 * canUpdate which touch-up events set, posts to timeHandler at fixed intervals, and that handler
 * calls updateStudyProgress on the main looper.
 */
package com.norrinix.ykt.mvp.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.baidu.bdocreader.BDocInfo
import com.baidu.bdocreader.BDocView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.BDocViewConstract
import com.norrinix.ykt.mvp.presenter.UpdateProgressPresenter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.DocumentInfo
import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.LogUtils
import java.util.Timer
import java.util.TimerTask

class BaiduDocViewActivity : BaseBarMVPActivity<BDocViewConstract.Presenter>(), BDocViewConstract.View {

    /**
     * All four callbacks are empty, so share start, result, error and cancel have no effect here.
     */
    private val umShareListener = object : UMShareListener {
        override fun onCancel(p0: SHARE_MEDIA?) {
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {
        }

        override fun onStart(p0: SHARE_MEDIA?) {
        }

    }

    @JvmField
    var gson = ""
    @JvmField
    var updateTime = ""
    var id = ""
    var name = ""
    @JvmField
    var last_learn = 0
    /**
     * Counted in timer ticks of one second each, so 60 means one report per minute at most;
     * onCreate replaces 0 because the value is a modulus divisor.
     */
    @JvmField
    var update_progress_duration = 60//判断时间
    /**
     * Forced with !! in every progress call, so it must be non-null whenever a report is sent.
     */
    @JvmField
    var learn_id: Int? = 0
    /**
     * Set from the "id" extra in onCreate and sent with every progress report.
     */
    @JvmField
    var relation_id: String = ""
    /**当前播放View */
    private var mDocView: BDocView? = null
    /**加载动画View */
    var mProgress: ProgressBar? = null
    /**当前最大播放页数 */
    var maxCurrentPage = 0
    /**播放文档 */
    var docInfo: BDocInfo? = null
    /**当前倍数 */
    private var currentSize = 1f

    /** 播放状体回调 */
    val loadListener = object : BDocView.OnDocLoadStateListener {

        // Posting to mHandler runs the visibility changes on the looper that created it, the main
        // one.
        override fun onDocLoadComplete() {//操作成功

            mHandler.post {
                mProgress?.visibility = View.GONE
                mDocView?.visibility = View.VISIBLE
            }

        }

        override fun onDocLoadFailed(errorDesc: String) {

            if (errorDesc.startsWith("BDOCINFO_CHECK_FAILED")) {
                Log.e("BDocView", "bdocInfo is invalid")

            } else if (errorDesc.startsWith("LOAD_RENDER_FALED")) {
                Log.e("BDocView", "load render failed, please connect to Baidu Cloud")

            } else if (errorDesc.startsWith("RENDER_INTERNAL_ERROR")) {
                Log.e("BDocView", "render error, may be the token is expired")

                // Splits on "=", drops trailing empty pieces and keeps the second piece without
                // ")"; for a message such as "RENDER_INTERNAL_ERROR(code=401)" this logs 401.
                val parts = errorDesc.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                Log.e("BDocView", "render error, code=" + parts[1].replace(")", ""))

            } else {
                Log.e("BDocView", errorDesc)
            }


            mHandler.post { mProgress?.visibility = View.GONE }
        }

        // Only a page beyond maxCurrentPage triggers a report, so paging backwards sends nothing.
        override fun onCurrentPageChanged(page: Int) {//当前页数  变化时回调
            // 记录播放到的最大页数
            if (page > maxCurrentPage) {
                maxCurrentPage = page
                val studyTime: Int
                // An empty page count is reported as 100 percent, which also avoids dividing by
                // zero below.
                if (docInfo != null && docInfo!!.totalPage == 0) {
                    studyTime = 100
                } else {
                    // Integer percentage of (furthest page + 4) over total pages; with 20 pages,
                    // reaching page 5 gives 9*100/20 = 45.
                    val calPercent = docInfo!!.totalPage?.let { maxCurrentPage.plus(4).times(100).div(it) }
                    // From the fourth-to-last page on, or if the formula exceeds 100, the value is
                    // 100; with 20 pages, page 17 gives 100.
                    studyTime = if (page < docInfo!!.totalPage!!-3 && calPercent!! <= 100) {
                        calPercent
                    } else {
                        100
                    }
                }
                if (presenter != null) {
                    // A negative percentage is sent as 0.
                    presenter?.updateProgress(relation_id, learn_id!!, maxCurrentPage, if (studyTime >= 0) studyTime else 0)
                }
            }
        }
    }

    val mHandler = Handler()
    var mTimer: Timer? = Timer()//计时器

    /**
     * Incremented only on the timer thread, once per tick.
     */
    var cumulativeTime: Int = 0//记录刷过的时间
    /**
     * Volatile because dispatchTouchEvent sets it on the UI thread while the timer thread reads
     * and clears it.
     */
    @Volatile
    var canUpdate: Boolean = false//是否可刷新进度条

    override fun onGetCredit(credit: Int) {
        showToast("恭喜获得${credit}学分")
    }

    /** 计时器 */
    private val mTimerTask = object : TimerTask() {
        // Every update_progress_duration ticks, a message is sent only if the user touched the
        // screen since the last one. The flag is then cleared, so each interval produces at most
        // one report.
        override fun run() {
            cumulativeTime++
            if (cumulativeTime % update_progress_duration == 0) {//可以汇报进度了 
                if (canUpdate) {
                    // timeHandler is null after onDestroy, so a late tick sends nothing.
                    timeHandler?.sendEmptyMessage(0)
                    canUpdate = false
                }

            }
        }

    }

    /**
     * Created on the main thread, so handleMessage and the presenter call run there; only message
     * 0 is handled.
     */
    @SuppressLint("HandlerLeak")
    var timeHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
              presenter?.updateStudyProgress(relation_id, learn_id!!, maxCurrentPage)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A zero interval would make the timer's modulus throw, so 60 is used instead.
        if (update_progress_duration == 0) {//进度刷新时间
            update_progress_duration = 60
        }


        setContentView(R.layout.activity_baidu_doc_view)

        // A null extra would become the text "null" through toString.
        if (intent != null && intent.hasExtra("id")) {
            id = intent.getStringExtra("id").toString()
            relation_id = id
        }

        if (intent != null && intent.hasExtra("name")) {
            name = intent.getStringExtra("name").toString()
        }

        findViewById<ImageView>(R.id.iv_black).setOnClickListener {
            finish()
        }

        // Must be set before getData, because the success path reaches presenter calls.
        presenter = UpdateProgressPresenter(this)
        getData()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun getData() {
        LogUtils.e("method=====id==$id")
        // App.token must be non-null here. On success with null data nothing is shown; on error
        // the activity finishes.
        Net.getInstance()
                .apiService
                .getDocumentInfo(App.token!!, id)
                .compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<DocumentInfo>>(this) {
                    override fun onSuccess(t: BR<DocumentInfo>?) {
                        val result = t?.data
                        if (null != result) {
                         // Stored in the field before initView because onCurrentPageChanged reads
                         // docInfo.
                         docInfo = initBaiduDoc(result)
                            initView(docInfo!!)
                            findViewById<TextView>(R.id.tv_title).text = result.title
                            // Shares the document's share URL, title and thumbnail, offering only
                            // WeChat and WeChat Moments.
                            findViewById<TextView>(R.id.tv_share).setOnClickListener {
                                UMWeb(result.share_url).apply {
                                    title = result.title
                                    setThumb(UMImage(this@BaiduDocViewActivity, result.thumb_url))
                                    description = "  "
                                }.let { web ->
                                    ShareAction(this@BaiduDocViewActivity)
                                            .withMedia(web)
                                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .setCallback(umShareListener).open()
                                }

                            }

                        }

                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        finish()
                    }

                })
    }

     internal fun initView(docInfo: BDocInfo) {
        mDocView = findViewById<View>(R.id.dv_doc) as BDocView
        mProgress = findViewById<View>(R.id.progressBar) as ProgressBar
        // The listener is attached before loadDoc so that no load callback is missed.
        mDocView?.setOnDocLoadStateListener(loadListener)
        mDocView?.loadDoc(docInfo)

        if (docInfo.totalPage>0){
            // Feeds page 1 through the listener so a first percentage is sent before any
            // scrolling; maxCurrentPage becomes 1.
            loadListener.onCurrentPageChanged(1)//默认第一页  计算
        }
        val bigger = findViewById<View>(R.id.tv_bigger) as TextView
        val smaller = findViewById<View>(R.id.tv_smaller) as TextView

        bigger.setOnClickListener {
            // Font scale moves in steps of 0.5 within 0.5 to 2, so from 1 two taps reach 2 and
            // further taps stay there.
            currentSize = Math.min(2f, currentSize + 0.5f)
            mDocView?.setFontSize(currentSize)
        }
        smaller.setOnClickListener {
            currentSize = Math.max(0.5f, currentSize - 0.5f)
            mDocView?.setFontSize(currentSize)
        }
        // Sends one study report right away; the timer then first fires after one second and
        // repeats every second.
        presenter?.updateStudyProgress(relation_id, learn_id!!, maxCurrentPage)
        mTimer?.schedule(mTimerTask, 1000, 1000)

    }


    /** 设置文档属性 */
    fun initBaiduDoc(info: DocumentInfo): BDocInfo {
        // The title comes from attachment_name, which is empty unless set from outside; reading
        // starts at page 1.
        return BDocInfo(info.host, info.docId, "doc", info.token)
                .setLocalFileDir("")
                .setStartPage(1)
                .setDocTitle(attachment_name)
    }

    @JvmField
    var attachment_name = ""
    override fun onUpdateProgressSuccess() {
        // -1 is Activity.RESULT_OK, so the caller sees a successful result once a percentage
        // report succeeds.
        setResult(-1)
    }

    override fun onUpdateStudyProgressSuccess() {
        Log.i("bdoc", "onUpdateStudyProgressSuccess")
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Each finger lift counts as activity and allows the next interval tick to report; the
        // event is passed on unchanged.
        if (ev?.action == MotionEvent.ACTION_UP) {
            if (!canUpdate) {
                canUpdate = true//可以刷新了
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Cancels the task and timer and drops both references so no tick posts after the activity
        // is gone.
        mTimerTask.cancel()
        mTimer?.cancel()
        mTimer = null
        timeHandler = null
        super.onDestroy()
    }

    

    @JvmField
    var document_id = ""




}
