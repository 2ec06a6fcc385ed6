/*
 * Shows the rules for a mock or formal certificate exam before it starts. The certificate id and
 * mock flag come from the launching intent. On confirmation, the screen asks the server for the
 * paper, then opens ExamActivity with the paper id and duration. The notice text and title depend
 * on is_mock, so it must be read before setToolbar runs. paper_id and test_time are filled only by
 * a server response, and only then is startExam called.
 */
package com.norrinix.exam

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.ExamData

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.common.DialogFrag4Notice

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ExamNoticeActivity : BaseBarActivity() {
    /**
     * 1 selects the mock exam; any other value, including the default 0 when the extra is missing,
     * follows the formal path.
     */
    var is_mock = 0
    var cert_id = 0
    var paper_id = 0
    /**
     * Seconds, not minutes: the server's minutes are multiplied by 60 (for example 90 becomes
     * 5400) and sent to ExamActivity under the key "flag".
     */
    var test_time = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_notice)
        // Extras are read before setToolbar, because setToolbar picks the title and notice text
        // from is_mock.
        if (intent != null) {
            is_mock = intent.getIntExtra("is_mock", 0)
            cert_id = intent.getIntExtra("cert_id", 0)
        }
        setToolbar(findViewById(R.id.toolbar))

        findViewById<Button>(R.id.bt_start).setOnClickListener {
            val inst = DialogFrag4Notice.newInstance("提醒", "考试通过才能获得证书，考试后无法撤销，请确认是否参加考试？", arrayListOf("取消", "开始考试"))
            // Only the positive button sends a request, but every click in the dialog reaches the
            // dismiss below, so cancelling simply closes it.
            inst.setClick(ClickProxy(View.OnClickListener { data ->
                if (data.id == R.id.positive) {
                    if (is_mock == 1) {
                        // Mock path: fetches the simulation paper on an IO thread and handles the
                        // reply on the main thread, where navigation is allowed.
                        Net.getInstance().apiService.getSimulationExam(App.token!!, cert_id)
                                .subscribeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NESubscriber<BR<ExamData>>(this) {
                                    override fun onSuccess(data: BR<ExamData>?) {
                                        // If the response has no data, nothing happens and the
                                        // user stays on the notice screen.
                                        if (data?.data != null) {
                                            paper_id = data?.data?.paper_id!!
                                            test_time = data?.data?.test_time!! * 60
                                            startExam()
                                        }
                                    }
                                })

                    }
                    else {
                        // Formal path: a different endpoint, handled the same way as the mock
                        // branch.
                        Net.getInstance().apiService.getFormal(App.token!!, cert_id)
                                .subscribeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NESubscriber<BR<ExamData>>(this) {
                                    override fun onSuccess(data: BR<ExamData>?) {
                                        if (data?.data != null) {
                                            paper_id = data?.data?.paper_id!!
                                            test_time = data?.data?.test_time!! * 60
                                            startExam()
                                        }
                                    }
                                })
                    }
                }
                // The dialog closes right after the request is started, without waiting for the
                // response.
                inst.dismiss()
            }))
            inst.show(supportFragmentManager, "exam")
        }
    }

    /**
     * Calling finish removes the notice from the back stack, so pressing back in the exam does not
     * return here.
     */
    private fun startExam() {
        startActivity(Intent(mContext, ExamActivity::class.java).putExtra("is_mock", is_mock).putExtra("cert_id", cert_id).putExtra("paper_id", paper_id).putExtra("flag", test_time))
        finish()
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        if (is_mock == 1) {
            title = "模拟考试"

            val info = "1、考试时长${App.testTime}分钟，请在答题开始后一次性完成测试,模拟考试每人只有一次机会\n2、考试途中不要长时间离开App，保持网络正常，保持手机电量充足\n3、试卷提交后5个工作日后出分数，考试成绩不作为正式考试成绩的依据"
            val sp = SpannableString(info)

            // The highlight range is found by searching for the warning sentence inside the text.
            // Both spans use that range, so the sentence is drawn 1.4 times larger and in red.
            val indexOf = info.indexOf("请在答题开始后一次性完成测试,模拟考试每人只有一次机会")
            sp.setSpan(RelativeSizeSpan(1.4f), indexOf, indexOf + "请在答题开始后一次性完成测试,模拟考试每人只有一次机会".length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            sp.setSpan(ForegroundColorSpan(Color.RED), indexOf, indexOf + "请在答题开始后一次性完成测试,模拟考试每人只有一次机会".length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            findViewById<TextView>(R.id.tv_info).text = sp
        }
        else {
            title = "正式考试"
            // Only the formal branch sets tv_title; the mock branch leaves the layout's own title.
            findViewById<TextView>(R.id.tv_title).text = "ACME正式考试须知"
            val info = "1、考试形式：在线答题 \n2、考试时长：${App.testTime}分钟。仅有两次正式考试机会，开考后需一次性完成测试，请不要误点“开始考试” \n3、考试分数：试卷提交后5个工作日内出具考试结果 \n4、考核标准：卷面成绩达${App.passScore}分及以上即考核通过\n5、注意事项：考试途中不要长时间退出App，保持网络正常，保持手机电量充足"
            val sp = SpannableString(info)
            val indexOf = info.indexOf("仅有两次正式考试机会，开考后需一次性完成测试，请不要误点“开始考试”")
            sp.setSpan(RelativeSizeSpan(1.4f), indexOf, indexOf + "仅有两次正式考试机会，开考后需一次性完成测试，请不要误点“开始考试”".length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            sp.setSpan(ForegroundColorSpan(Color.RED), indexOf, indexOf + "仅有两次正式考试机会，开考后需一次性完成测试，请不要误点“开始考试”".length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            findViewById<TextView>(R.id.tv_info).text = sp
        }
    }
}
