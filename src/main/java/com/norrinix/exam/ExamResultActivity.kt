/*
 * Shows the outcome of a certificate exam or a course test: a score header, a five-column answer
 * card, an optional nested list of mistakes and an action button whose label and target depend on
 * the outcome. onCreate copies the launch extras into fields, builds the RecyclerView with its
 * header views, wires the history icon and the toolbar fade, and then calls initData. initData
 * posts the passed score on EventBus and then either uses the serialized result or fetches one
 * from one of three endpoints chosen by course_id and front_back. Every successful load goes
 * through initView, which refills the question and mistakes lists that the adapters share. A
 * retest started from here reruns initData with the returned record_id, and the success flag set
 * at that point makes Back return RESULT_OK with course_id.
 */
package com.norrinix.exam

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.ResultAdapter
import com.norrinix.ykt.mvp.view.mine.CertificateDetialActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.MistakesCollectionBean
import com.norrinix.ykt.net.stract.ExamResult
import com.norrinix.ykt.wiget.MessageEvent
import com.norrinix.ykt.wiget.MessageType
import com.norrinix.ykt.wiget.ScoreView

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Handles clicks only for the history icon. Most state lives in public mutable fields: onCreate
 * fills them from the intent, and onActivityResult may overwrite some of them before a reload.
 */
class ExamResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * Header inflated in onCreate that holds the ScoreView and the counters. initView looks up its
     * children, so initView must only run after onCreate has assigned it.
     */
    lateinit var head: View
    /**
     * Read from the intent and passed unchanged to the history screen and to every ExamActivity
     * launch.
     */
    var is_continue: Int = 0
    /**
     * A value of 0 selects the preview path (MessageType.before, getPreviewTestResult,
     * preview_test_count). Any other value selects the after path. The intent default is also 1.
     */
    var front_back = 1

    /**
     * Only iv_histroy is handled. It is registered as a click target only when course_id > 0,
     * record_id <= 0 and front_back != 0.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_histroy -> {
                startActivity(
                    Intent(this, TestRecordActivity::class.java).putExtra("course_id", course_id)
                        .putExtra("front_back", front_back).putExtra("is_continue", is_continue)
                )
            }
        }
    }


    /**
     * Only logs. Data is reloaded only from onActivityResult, so returning from an ExamActivity
     * opened from the grid does not refresh this page.
     */
    override fun onResume() {
        LogUtils.e("90=======onResume")
        super.onResume()
    }

    /**
     * Broadcasts the score first, then loads the result. Example: score 85 with front_back 0 posts
     * MessageEvent(before) carrying 85. The default score of -1 posts nothing.
     */
    private fun initData() {
        LogUtils.e("90=======initdata====front_back=" + front_back+"==score=="+score)
        if (-1!=score){
            if (front_back == 0) {
                LogUtils.e("pa90==============走了课前")
                EventBus.getDefault().post(MessageEvent(MessageType.before).put(score))
            } else {
                LogUtils.e("pa90==============走了课后")
                EventBus.getDefault().post(MessageEvent(MessageType.after).put(score))
            }
        }

        // course_id 0 is the certificate-exam path. The request uses cert_id, is_mock and id, and
        // any result passed in the intent is ignored on this path.
        if (course_id == 0) {
            Net.getInstance().apiService.getExamResult(App.getToken()!!, cert_id, is_mock, id)
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ExamResult?>>(this) {
                    override fun onStart() {
                        super.onStart()
                    }

                    // If the response has no data, the user sees an error toast and the screen
                    // closes, so initView is only ever called with a non-null result.
                    override fun onSuccess(t: BR<ExamResult?>?) {
                        if (t?.data != null) {
                            initView(t.data!!)
                        } else {
                            showToast("获取数据出错", R.drawable.toast_faild)
                            finish()
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
        } else {
            // The serialized result from the intent skips the network call. onActivityResult
            // clears it so that a retest forces a fetch.
            if (result != null) {
                initView(result!!)
            } else {
                val param = HashMap<String, String>()
                // The token is force-unwrapped here, as it is in the exam request above, so a
                // missing token throws before any request is built.
                param["user_ticket"] = App.getToken()!!
                param["course_id"] = course_id.toString()
                // record_id is sent only when it is positive. With the default 0, the request
                // carries just user_ticket and course_id.
                if (record_id > 0) {
                    param["record_id"] = record_id.toString()
                }
                // Same handling on both branches; only the endpoint differs by front_back.
                if (front_back == 0) {
                    Net.getInstance().apiService.getPreviewTestResult(param)
                        .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<ExamResult?>>(this) {
                            override fun onSuccess(t: BR<ExamResult?>?) {
                                if (t?.data != null) {
                                    initView(t.data!!)
                                } else {
                                    showToast("获取数据出错", R.drawable.toast_faild)
                                    finish()
                                }
                            }
                        })
                } else Net.getInstance().apiService.getTestResult(param)
                    .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<ExamResult?>>(this) {
                        override fun onSuccess(t: BR<ExamResult?>?) {
                            if (t?.data != null) {
                                initView(t.data!!)
                            } else {
                                showToast("获取数据出错", R.drawable.toast_faild)
                                finish()
                            }
                        }
                    })
            }
        }
    }

    var cert_id = 0
    /**
     * The default -1 marks a non-exam result. A value >= 0 switches the title and enables the exam
     * block in initView, and only the value 0 enables the retake and certificate logic.
     */
    var is_mock = -1
    /**
     * When false, initView hides the action button for exams regardless of pass state.
     */
    var more_option = true
    /**
     * type_identify and classroom_course_id are passed unchanged to every ExamActivity launch.
     */
    var type_identify = 2
    var classroom_course_id = 0
    /**
     * Sent as the exam result id in getExamResult and as result_id when reopening questions.
     */
    var id = 0
    var course_id = 0
    var record_id = 0
    var test_times = 0
    /**
     * May be null when the extra is absent. A non-null value lets course tests render without a
     * request.
     */
    var result: ExamResult? = null
    /**
     * Order matters: headHeight must be set before the scroll listener uses it, the adapter and
     * head must exist before headers are added, and initData comes last because its callbacks
     * touch adapter, head and foot.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_result)
        LogUtils.e("90=======onCreate")
        // Scroll distance over which the toolbar fades from transparent to opaque white.
        headHeight = UiUtil.dp2px(mContext, 300).toInt()
        if (intent != null) {
            result = intent.getSerializableExtra("result") as ExamResult?
            is_mock = intent.getIntExtra("is_mock", -1)
            cert_id = intent.getIntExtra("cert_id", 0)
            more_option = intent.getBooleanExtra("more_option", true)
            type_identify = intent.getIntExtra("type_identify", 2)
            classroom_course_id = intent.getIntExtra("classroom_course_id", 0)
            id = intent.getIntExtra("id", 0)
            course_id = intent.getIntExtra("course_id", 0)
            front_back = intent.getIntExtra("front_back", 1)
            record_id = intent.getIntExtra("record_id", 0)
            test_times = intent.getIntExtra("test_times", -1)
            is_continue = intent.getIntExtra("is_continue", 0)
            // With the default of -1, initData posts no score event.
            score = intent.getIntExtra("score", -1)

        } else {
            LogUtils.e("4front_backTAG==========" + front_back)
        }
        LogUtils.e("type_identifytijiao===============" + type_identify)
        LogUtils.e("classroom_course_idtijiao===============" + classroom_course_id)

        // The title shows exam wording when is_mock >= 0 and test wording otherwise.
        if (is_mock >= 0) {
            findViewById<TextView>(R.id.result_title).setText("考试结果")
        } else {
            findViewById<TextView>(R.id.result_title).setText("测试结果")
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            GridLayoutManager(mContext, 5)
        // The adapter receives the same question list that initView later clears and refills, so
        // notifyDataSetChanged is enough to show new data.
        adapter = ResultAdapter(true, question)
        // Reopens ExamActivity in result mode at the tapped position, using the adapter's position
        // as given.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(mContext, ExamActivity::class.java).putExtra(
                    "course_id",
                    course_id
                ).putExtra("cert_id", cert_id).putExtra("is_mock", is_mock)
                    .putExtra("result_id", id).putExtra("front_back", front_back)
                    .putExtra("type_identify", type_identify).putExtra("classroom_course_id",classroom_course_id)
                    .putExtra(
                        "is_continue",
                        is_continue
                    ).putExtra("is_result", true).putExtra("playing_position", position)
            )
        }
        head = layoutInflater.inflate(R.layout.head_exam_result, null)
        val scoreView =
            head.findViewById<ScoreView>(R.id.sv_result)
        scoreView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        adapter.addHeaderView(head)
        // The answer-card label header is added only for course tests, below the score header.
        if (course_id > 0) {
            val head = layoutInflater.inflate(R.layout.head_ctj, null) as TextView
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtil.dp2px(mContext, 33).toInt()
            )
            head.layoutParams = layoutParams
            head.text = "  答题卡"
            adapter.addHeaderView(head)
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Nested vertical list for mistakes. initView gives it an adapter on the first non-empty
        // mistakes load and attaches it as a footer only then.
        foot = RecyclerView(mContext)
        foot.layoutManager = LinearLayoutManager(mContext)

        // The history icon is visible only for an after-class course test that is not showing a
        // specific record. The preview case keeps its space (INVISIBLE), and all other cases
        // remove it (GONE).
        if (course_id > 0 && record_id <= 0) {
            if (front_back != 0) {
                findViewById<ImageView>(R.id.iv_histroy).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_histroy).setOnClickListener(this)
            } else {
                findViewById<ImageView>(R.id.iv_histroy).visibility = View.INVISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.iv_histroy).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // scrolly accumulates dy, so the alpha follows total scroll. Example: headHeight 900
            // px and scrolly 450 give alpha 127.5, drawn as 127. Any scrolly past 900 is clamped
            // to 255.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrolly += dy
                val alpha = 255 * (scrolly.toFloat() / headHeight)
                findViewById<LinearLayout>(R.id.ll_toolbar).setBackgroundColor(
                    Color.argb(
                        if (alpha > 255) 255 else alpha.toInt(),
                        255, 255, 255
                    )
                )
            }
        })
        initData()
    }

    var headHeight = 0
    /**
     * Updated only by the scroll listener. It is never reset on reload.
     */
    var scrolly: Int = 0

    /**
     * Shared with the ResultAdapter, so it is mutated in place and never reassigned.
     */
    var question: ArrayList<Question>? = ArrayList()

    /**
     * Configures the button, the message, the answer card, the header counters and the footer, in
     * that order. For a course test that is also an exam, the retest setup below can be
     * overwritten by the exam block.
     */
    fun initView(result: ExamResult) {
        // The retest button appears only for after-class course tests. It starts ExamActivity for
        // a result with GO_RETEST_EXAM so that onActivityResult can reload this screen.
        if (course_id > 0 && 1 == front_back) {
            findViewById<Button>(R.id.bt).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt).text = "重新测试"
            findViewById<Button>(R.id.bt).setOnClickListener {
                startActivityForResult(
                    Intent(this, ExamActivity::class.java)
                        .putExtra("cert_id", cert_id)
                        .putExtra("front_back", front_back)
                        .putExtra("course_id", course_id)
                        .putExtra("type_identify", type_identify)
                        .putExtra("classroom_course_id", classroom_course_id)
                        .putExtra("is_continue", is_continue)
                        .putExtra("from_result", true),
                    Const.REQUEST_CODE.GO_RETEST_EXAM
                )
            }
        }
        // Exam-only block. When is_mock is not 0, the button keeps whatever state it already had.
        if (is_mock >= 0) {
            if (more_option) {
                if (0 == is_mock) {
                    findViewById<Button>(R.id.bt).visibility = View.VISIBLE
                    // On a pass, the certificate button is shown unless apply_status is 0 and
                    // is_new_user is 1, in which case it is hidden.
                    if (result.is_pass== "1") {
                        if (result.apply_status==0&&result.is_new_user==1) {
                            findViewById<Button>(R.id.bt).visibility = View.GONE
                        }else{
                            findViewById<Button>(R.id.bt).text = "查看证书"
                            findViewById<Button>(R.id.bt).setOnClickListener {
                                startActivity(
                                    Intent(
                                        mContext,
                                        CertificateDetialActivity::class.java
                                    ).putExtra("cert_id", cert_id)
                                )
                            }
                        }
                    } else {
                        // Failure cases are checked in order. Example: test_times 3 with
                        // test_status 6 fails the second check (status is 6) and the third (3 !=
                        // 4), so it falls to the final else and shows the start-retake label. With
                        // test_times 2 and any other status, the button is hidden.
                        if (result.test_times==1||result.test_times==0) {
                            findViewById<Button>(R.id.bt).text = "补考"
                            findViewById<Button>(R.id.bt).setOnClickListener {
                                // Both retake buttons finish this screen before opening
                                // ExamNoticeActivity, so Back from the notice does not return
                                // here.
                                finish()
                                startActivity(
                                    Intent(
                                        mContext,
                                        ExamNoticeActivity::class.java
                                    ).putExtra("is_mock", is_mock).putExtra("cert_id", cert_id)
                                )
                            }
                        }else if (result.test_times < 4 && result.test_status != 6) {
                            findViewById<Button>(R.id.bt).visibility = View.GONE
                        }else if (result.test_times == 4) {
                            if (result.is_new_user==1){
                                findViewById<Button>(R.id.bt).visibility = View.GONE
                            }else{
                                findViewById<Button>(R.id.bt).text = "查看证书"
                                findViewById<Button>(R.id.bt).isEnabled = true
                                findViewById<Button>(R.id.bt).setOnClickListener {
                                    startActivity(
                                        Intent(
                                            mContext,
                                            CertificateDetialActivity::class.java
                                        ).putExtra("cert_id", cert_id)
                                    )
                                }
                            }

                        } else {
                            findViewById<Button>(R.id.bt).text = "开始补考"
                            findViewById<Button>(R.id.bt).isEnabled = true
                            findViewById<Button>(R.id.bt).setOnClickListener {
                                finish()
                                startActivity(
                                    Intent(
                                        mContext,
                                        ExamNoticeActivity::class.java
                                    ).putExtra("is_mock", is_mock).putExtra("cert_id", cert_id)
                                )
                            }
                        }
                    }
                }
            } else {
                findViewById<Button>(R.id.bt).visibility = View.GONE
            }
            if (result.is_pass== "1") {
                findViewById<TextView>(R.id.tv_message).text = "恭喜您已顺利通过考试！"
            } else {
                findViewById<TextView>(R.id.tv_message).text = "本次考试未通过，继续加油吧！"
            }
        }

        // The answer card is replaced only when test_result is non-null. Otherwise the previous
        // questions stay on screen.
        if (result.test_result!=null) {
            question?.clear()
            question?.addAll(result.test_result!!)
            adapter.notifyDataSetChanged()
        }

        // An empty or null is_pass uses the overload with the literal 70 and 100. Otherwise the
        // overload takes a pass boolean, derived by comparing is_pass to "1".
        if (TextUtils.isEmpty(result.is_pass)) {
            head.findViewById<ScoreView>(R.id.sv_result).setScore(result.score, 70, 100)
        } else {
            head.findViewById<ScoreView>(R.id.sv_result).setScore(
                result.score,
                result.is_pass.equals("1"),
                100
            )
        }
        head.findViewById<TextView>(R.id.tv_right).text = " 答对: ${result.right_count}"
        head.findViewById<TextView>(R.id.tv_fault).text = " 答错: ${result.error_count}"

        // Example: current_test_count 2 with review_test_count 3 shows "2/3" after a review test.
        // The row uses preview_test_count when front_back is 0.
        if (course_id > 0) {
            head.findViewById<View?>(R.id.v_deliver_2)?.visibility = View.VISIBLE
            head.findViewById<LinearLayout?>(R.id.ll_times)?.visibility = View.VISIBLE
            if (front_back == 0) {
                head.findViewById<TextView?>(R.id.tv_times)?.text =
                    "${result.current_test_count}/${result.preview_test_count}"
            } else {
                head.findViewById<TextView?>(R.id.tv_times)?.text =
                    "${result.current_test_count}/${result.review_test_count}"
            }
        } else {
            head.findViewById<View?>(R.id.v_deliver_2)?.visibility = View.GONE
            head.findViewById<LinearLayout?>(R.id.ll_times)
                ?.visibility = View.GONE
        }
        head.findViewById<TextView>(R.id.tv_average).text = result.average_score
        head.findViewById<TextView>(R.id.tv_time).text =
            SUtil.secToTime(result.use_time, false)
        // Clears footers on every load, so a reload from onActivityResult does not attach foot
        // twice.
        adapter.removeAllFooterView()

        if (result.mistakes_collection != null && result.mistakes_collection!!.size != 0) {
            LogUtils.e("TAG==========xianshi33")
            // The mistakes adapter, its header and its click listener are built only once. Later
            // loads reuse them and only refill the list.
            if (mistakesAdapter == null) {
                mistakesAdapter = MistakeAdapter(mistakes)
                val head = layoutInflater.inflate(R.layout.head_ctj, null) as TextView
                val layoutParams2 = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtil.dp2px(mContext, 33).toInt()
                )
                head.layoutParams = layoutParams2
                mistakesAdapter?.addHeaderView(head)
                mistakesAdapter?.setOnItemClickListener { _, _, position ->
                    startActivity(
                        Intent(mContext, ExamActivity::class.java).putExtra(
                            "course_id",
                            course_id
                        ).putExtra("cert_id", cert_id)
                            .putExtra("is_mock", is_mock).putExtra("is_result", true)
                            .putExtra("result_id", id).putExtra("front_back", front_back)
                            .putExtra("type_identify", type_identify).putExtra("classroom_course_id",classroom_course_id)
                            .putExtra(
                                "is_continue",
                                is_continue
                            ).putExtra("playing_position", mistakes!![position].num - 1)
                    )
                }
                foot.adapter = mistakesAdapter
            }
            // foot is re-added after the earlier removeAllFooterView, then the shared mistakes
            // list is refilled in place.
            adapter.addFooterView(foot)
            mistakes?.clear()
            mistakes?.addAll(result.mistakes_collection!!)
            mistakesAdapter?.notifyDataSetChanged()
        } else {
            // With no mistakes, a certificate exam shows a text summary instead. A course test
            // empties the mistakes list, and its footer stays removed.
            if (course_id == 0) {
                LogUtils.e("TAG==========xianshi222222222222course==0")
                findViewById<TextView>(R.id.info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.info).setText(
                    "${result.cert_name}" +
                            "\n考试时间: ${result.finish_time}" +
                            "\n考试时长: ${result.test_time}分钟" +
                            "\n卷面总分: 100分" +
                            "\n考试成绩: ${result.score}分" +
                            "\n审核时间: ${result.mark_time}"
                )
            } else {
                LogUtils.e("TAG==========xianshi222222222222==course!=0")
                mistakes?.clear()
                // mistakes_collection may be null here or an empty list; either way the list ends
                // up empty.
                result.mistakes_collection?.let { mistakes?.addAll(it) }
                mistakesAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Set only by a RESULT_OK retest result. It decides what onBackPressed returns.
     */
    var success: Boolean = false

    lateinit var adapter: ResultAdapter
    lateinit var foot: RecyclerView
    var mistakesAdapter: MistakeAdapter? = null
    /**
     * Shared with mistakesAdapter, so it is cleared and refilled in place rather than replaced.
     */
    var mistakes: ArrayList<MistakesCollectionBean>? = ArrayList<MistakesCollectionBean>()

    /**
     * Reacts only to RESULT_OK from GO_RETEST_EXAM. When record_id is returned, the cached result
     * is dropped and initData fetches that record. The score defaults to 0 here, so an event is
     * posted even if no score was returned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("90=======onActivityResult")
        LogUtils.e("requestCodepa90==============$requestCode")
        LogUtils.e("resultCode90==============$resultCode")
        if (resultCode == RESULT_OK && requestCode == Const.REQUEST_CODE.GO_RETEST_EXAM) {
            if (data?.hasExtra("record_id")!!) {
                record_id = data.getIntExtra("record_id", 0)//历史记录ID
                result = null
                score = data.getIntExtra("score", 0)
                front_back = data.getIntExtra("front_back", 1)
                initData()
            }
            // Set even when no record_id came back, so Back still reports success to the caller.
            success = true
        }
    }

    /**
     * After a successful retest, Back returns RESULT_OK with course_id to the caller. Otherwise
     * the default back handling applies.
     */
    override fun onBackPressed() {
        LogUtils.e("90=======onBackPressed")
        if (success) {
            setResult(RESULT_OK, Intent().putExtra("course_id", course_id))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * -1 means no score to broadcast. It is set from the launch intent and again by the retest
     * result.
     */
    var score: Int=-1

}
