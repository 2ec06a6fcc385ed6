/*
 * Shows the mock and formal exam status for one certificate and sends the two action buttons to
 * the exam notice, result or payment screens. The toolbar adds a link to the record screen. The
 * certificate id comes from the launching intent. On each onResume the exam list for that id is
 * fetched, examable records whether the course is still open, and initView stores the bean in data
 * and sets labels, icons, scores and fail seals. onClick reads that stored bean, so the button
 * labels set in initView and the screens or toasts chosen in onClick rely on the same counts and
 * flags and must change together.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norrinix.R
import com.norrinix.exam.ExamNoticeActivity
import com.norrinix.exam.ExamResultActivity
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.WXPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.OrderResult
import com.norrinix.ykt.net.stract.ExamListBean
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.SUtil
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements OnClickListener itself, so both action buttons share onClick, which dispatches on the
 * view id.
 */
class ExamListActivity : BaseBarActivity(), View.OnClickListener {
    /**
     * Defaults to 0 when the intent lacks the extra. It is sent with the exam list and reset order
     * requests and to the notice, result and record screens.
     */
    var cert_id = 0
    /**
     * Stays empty unless the intent carries cert_classify.
     */
    var cert_classify = ""
    /**
     * Latest exam list bean, set only by initView; it is null until the first successful fetch.
     */
    var data: ExamListBean? = null
    /**
     * True only when the server reports is_course_expire as exactly 0; while false, the start
     * actions show the expired toast instead.
     */
    var examable = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_list)
        val view = findViewById<View>(R.id.toolbar)
        // setToolbar runs before cert_id is read below, but its record click handler reads cert_id
        // only when tapped, so it still sends the intent value.
        setToolbar(view)

        if (null != intent) {
            cert_id = intent.getIntExtra("cert_id", 0)
            if (intent.hasExtra("cert_classify")) {
                // The key's presence is checked first, yet a null value stored under it would
                // still throw at the non-null assertion.
                cert_classify = intent.getStringExtra("cert_classify")!!
            }
        }

        findViewById<View>(R.id.bt_action_1).setOnClickListener(this)
        findViewById<View>(R.id.bt_action_2).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching in onResume rather than onCreate refreshes the status after returning from the
        // exam, result or payment screens. App.token must be set, or this line throws.
        Net.getInstance().apiService.examList(App.token!!, cert_id)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ExamListBean>>(this@ExamListActivity) {

                    override fun onSuccess(t: BR<ExamListBean>?) {
                        val b = t?.data

                        // An empty response leaves the previous data and views as they were.
                        if (null == b) {
                            return
                        }

                        examable = b!!.`is_course_expire`==0

                        initView(b)
                    }
                })
    }

    override fun onClick(v: View?) {
        // Clicks before the first successful load are ignored, because every branch below reads
        // data.
        if (null == data) return
        when (v?.id) {

            // A mock_times of 1 or more means the mock was already taken; is_mark then chooses
            // between opening the results and a grading or expired toast.
            R.id.bt_action_1 ->// 打开模拟考试
                if (data?.mock?.mock_times!! >= 1) {
                    if (data?.mock?.is_mark == 1) {
                        // more_option carries examable on to the result screen.
                        startActivity(Intent(mContext, ExamResultActivity::class.java)
                                .putExtra("cert_id", cert_id).putExtra("is_mock", 1).putExtra("id", data?.mock?.id).putExtra("more_option", examable))
                    } else if (examable) {
                        showToast("试卷正在评卷中,请耐心等待", R.drawable.toast_faild)
                    } else {
                        showToast("证书学习已过期", R.drawable.toast_faild)
                    }

                } else {
                    // With no mock attempt yet, the notice screen opens only while the course is
                    // still open.
                    if (examable) {
                        startActivity(Intent(mContext, ExamNoticeActivity::class.java)
                                .putExtra("cert_id", cert_id).putExtra("is_mock", 1))
                    } else {
                        showToast("证书学习已过期", R.drawable.toast_faild)
                    }
                }
            R.id.bt_action_2 ->// 正式考试结果判断
                when (data?.test?.is_pass == 1) {
                    // A passed formal exam always opens its result, whatever examable says.
                    true -> {
                        startActivity(Intent(mContext, ExamResultActivity::class.java)
                                .putExtra("cert_id", cert_id).putExtra("is_mock", 0).putExtra("id", data?.test?.id))
                    }
                    else -> when {
                        // This is checked first, so an attempt still awaiting grading shows the
                        // grading toast even when test_times is 1.
                        data?.test?.is_mark == 0 && data?.test?.test_times!! > 0 -> when (examable) {
                            true -> showToast("试卷正在评卷中,请耐心等待", R.drawable.toast_faild)
                            else -> showToast("证书学习已过期", R.drawable.toast_faild)
                        }

                        // test_times 1 reaches this branch only when is_mark is not 0, so a graded
                        // failed first attempt can start again from the notice screen.
                        data?.test?.test_times == 1 || data?.test?.test_times == 0 -> when (examable) {
                            true -> {
                                startActivity(Intent(mContext, ExamNoticeActivity::class.java)
                                        .putExtra("cert_id", cert_id).putExtra("is_mock", 0))
                            }
                            else -> showToast("证书学习已过期", R.drawable.toast_faild)
                        }

                        // Only test_times 2 or 3 reach the inner true branch, since 0 and 1 were
                        // matched above. Example: test_times 3 with test_status 6 opens the notice
                        // screen; with any other status a reset order is created instead.
                        data?.test?.test_times!! < 4 ->
                            when (data?.test?.test_times!! >= 2) {
                                false -> when (examable) {
                                    true -> {
                                        startActivity(Intent(mContext, ExamNoticeActivity::class.java)
                                                .putExtra("cert_id", cert_id).putExtra("is_mock", 0))
                                    }
                                    else -> showToast("证书学习已过期", R.drawable.toast_faild)
                                }

                                else -> when (data?.test?.test_status == 6) {
                                    // test_status 6 lets the exam start without creating a new
                                    // order.
                                    true -> {
                                        startActivity(Intent(mContext, ExamNoticeActivity::class.java)
                                                .putExtra("cert_id", cert_id).putExtra("is_mock", 0))
                                    }
                                    else -> Net.getInstance().apiService.createPayBusiness(Const.API.BUSINESS_TYPE_RESET, App.token!!
                                            , cert_id, 6).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : NESubscriber<BR<OrderResult>>(this@ExamListActivity) {

                                                // When flag is 1, only the order number goes to
                                                // OrderPayEntryActivity with product_type 24;
                                                // otherwise the whole order bean goes to
                                                // WXPayEntryActivity.
                                                override fun onSuccess(t: BR<OrderResult>?) {
                                                    when (t?.data?.`flag` == 1) {
                                                        true -> {
                                                            startActivity(Intent(mContext, OrderPayEntryActivity::class.java)
                                                                    .putExtra("num", t?.data?.`order_num`).putExtra("product_type", "24"))
                                                        }
                                                        else -> startActivity(Intent(mContext, WXPayEntryActivity::class.java)
                                                                .putExtra("data", t?.data).putExtra("order_type", Const.API.ORDER_TYPE_REST))
                                                    }
                                                }
                                            })
                                }
                            }

                        else -> when (examable) {
                            // test_times of 4 or more lands here, so no resit is offered.
                            true -> showToast("无补考资格", R.drawable.toast_faild)
                            else -> showToast("证书学习已过期", R.drawable.toast_faild)
                        }
                    }
                }
        }
    }

    /**
     * Info texts and seals are cleared before the branches run, because a refresh from onResume
     * reuses the same views. The bean must carry mock with mock_times and test with test_times; a
     * null there throws at the first non-null assertion.
     */
    internal fun initView(data: ExamListBean?) {
        this.data = data
        // 模拟考试
        ((findViewById(R.id.tv_info_1)) as TextView).text = ""
        ((findViewById(R.id.tv_title_1) as TextView)).text = "${data?.name}模拟考试"
        ((findViewById(R.id.tv_title_2) as TextView)).text = "${data?.name}正式考试"

        ((findViewById(R.id.iv_seal_1)) as ImageView).visibility = View.GONE
        // Zero mock attempts shows one remaining attempt and the start label; otherwise is_mark
        // decides between showing the score and the grading label.
        when (data?.mock?.mock_times!!) {
        //未参加模拟考试
            0 -> {
                ((findViewById(R.id.tv_info_1)) as TextView).text = "剩余考试次数: 1"
                ((findViewById(R.id.bt_action_1) as Button)).text = "开始考试"
                ((findViewById(R.id.iv_state_1)) as ImageView).setImageResource(R.mipmap.status_test_start)
            }
            else ->
                when (data.mock?.`is_mark` == 1) {
                //已阅卷
                    true -> {
                        ((findViewById(R.id.tv_info_1)) as TextView).text = ""
                        ((findViewById(R.id.bt_action_1) as Button)).text = "查看成绩"
                        ((findViewById(R.id.iv_state_1)) as ImageView).setImageResource(R.mipmap.status_result)
                        //字体
                        val tf = Typeface.createFromAsset(mContext.assets, "mini_cartom_number.ttf")
                        ((findViewById(R.id.tv_score_1)) as TextView).typeface = tf
                        (findViewById(R.id.tv_score_1) as TextView).text = SUtil.getSpanEndString("${data.mock?.score}分", 0.6f)

                        // A failed mock shows the seal image next to its score.
                        when (data.mock?.`is_pass` == 1) {
                            false -> ((findViewById(R.id.iv_seal_1)) as ImageView).visibility = View.VISIBLE
                            true -> {}
                        }
                    }
                //未阅卷
                    else -> {
                        ((findViewById(R.id.tv_info_1)) as TextView).text = ""//不显示次数
                        ((findViewById(R.id.bt_action_1) as Button)).text = "正在评卷"
                        ((findViewById(R.id.iv_state_1)) as ImageView).setImageResource(R.mipmap.status_exam_start)
                    }
                }
        }

        // 正式考试
        ((findViewById(R.id.tv_info_2)) as TextView).text = ""
        ((findViewById(R.id.iv_seal_2)) as ImageView).visibility = View.GONE
        // This is the same pending-grading rule that onClick uses: is_mark 0 with at least one
        // attempt.
        when (data.test?.`is_mark` == 0 && data.test?.test_times!! > 0) {
        // 正在评卷
            true -> {
                ((findViewById(R.id.tv_score_2)) as TextView).visibility = View.GONE
                ((findViewById(R.id.bt_action_2) as Button)).text = "正在评卷"
                ((findViewById(R.id.iv_state_2)) as ImageView).setImageResource(R.mipmap.status_exam_start)
            }

            else -> when (data.test?.`is_mark` == null && (2 - data.test?.test_times!! > 0)) {
                // The start label needs is_mark to be absent and fewer than 2 attempts, so
                // test_times 0 or 1 qualifies and 2 does not.
                true -> {
                    ((findViewById(R.id.bt_action_2) as Button)).text = "开始考试"
                    ((findViewById(R.id.iv_state_2) as ImageView)).setImageResource(R.mipmap.status_test_start)
                }
                else -> when (data.test?.`is_mark` == 0) {
                    // is_mark 0 with no attempts counted still shows the grading label and hides
                    // the score.
                    true -> {
                        ((findViewById(R.id.bt_action_2) as Button)).text = "正在评卷"
                        ((findViewById(R.id.iv_state_2) as ImageView)).setImageResource(R.mipmap.status_exam_start)
                        (findViewById(R.id.tv_score_2) as TextView).visibility = View.GONE

                    }
                    else -> {
                        ((findViewById(R.id.iv_state_2) as ImageView)).setImageResource(R.mipmap.status_result)
                        //字体
                        val tf = Typeface.createFromAsset(mContext.assets, "mini_cartom_number.ttf")
                        ((findViewById(R.id.tv_score_2)) as TextView).visibility = View.VISIBLE
                        ((findViewById(R.id.tv_score_2)) as TextView).typeface = tf
                        ((findViewById(R.id.tv_score_2)) as TextView).text = SUtil.getSpanEndString("${data.test?.score}分", 0.6f)

                        // Only a pass gets the view-results label; a failure shows the seal and a
                        // resit option.
                        when (data.test?.`is_pass` == 1) {
                            true -> (findViewById(R.id.bt_action_2) as Button).text = "查看成绩"
                            else -> {
                                ((findViewById(R.id.iv_seal_2) as ImageView)).visibility = View.VISIBLE
                                // Under 4 attempts, status 6 or fewer than 2 attempts gives a free
                                // resit with one attempt left, and otherwise a paid resit. For
                                // example, test_times 2 with any status other than 6 shows the
                                // buy-resit label, matching the order request in onClick.
                                when (data.test?.test_times!! < 4) {
                                    true -> when (data.test?.test_status == 6 || data.test?.test_times!! < 2) {
                                        true -> {
                                            (findViewById(R.id.bt_action_2) as Button).text = "补考"
                                            (findViewById(R.id.tv_info_2) as TextView).text = "剩余考试次数: 1"
                                        }
                                        else -> (findViewById(R.id.bt_action_2) as Button).text = "购买补考"
                                    }
                                    else -> (findViewById(R.id.bt_action_2) as Button).text = "无补考资格"
                                }

                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Adds the back icon, the exam title and a right-side link to the exam record list for this
     * certificate.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "考试"
        setRightText("考试记录", View.OnClickListener {
            startActivity(Intent(mContext, ExamRecordActivity::class.java)
                    .putExtra("cert_id", cert_id))
        })
    }
}
