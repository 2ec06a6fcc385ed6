/*
 * Shows the answer sheet for an exam. It parses the question list from the JSON extra
 * "question_list", counts answered and unanswered questions, and lays out a five-column grid of
 * them. Every exit sets a result code for the caller. A tapped question returns its adapter
 * position. The submit dialog returns COMMIT or DO_NOTHING. Tapping the background or pressing
 * back returns DO_NOTHING.
 */
package com.norrinix.exam

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.norrinix.R
import com.norrinix.ykt.adapter.ResultAdapter

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils

class SubmitCardActivity : BaseActivity(), View.OnClickListener {
    /**
     * True lets the user submit with unanswered questions after confirming. False only warns them
     * and returns DO_NOTHING.
     */
    var allowEmpty = true
    var submitAdapter: ResultAdapter? = null
    var questionString: String? = null
    var questionList: MutableList<Question>? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_bg -> {
                setResult(ExamActivity.DO_NOTHING)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_card)
        if (intent != null) {
            questionString = intent.getStringExtra("question_list")
        }
        // Gson returns null for a null JSON string, so a missing extra sends the screen down the
        // error branch below.
        questionList = createGson().fromJson<ArrayList<Question>>(questionString, object : TypeToken<ArrayList<Question>>() {
        }.type)
        LogUtils.e("2toJson====", questionString)
        if (questionList != null) {
            // Index 0 holds the answered count and index 1 the unanswered count; both are reused
            // by the submit handler.
            val nums: ByteArray = getAnsweredNum(questionList!!)
            findViewById<FrameLayout>(R.id.fl_bg).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_progress).text = "答题情况：已答${nums[0]} 未答${nums[1]}"
            // submitAdapter is still null on a fresh onCreate, so the adapter and grid are created
            // here.
            if (submitAdapter == null) {
                submitAdapter =
                    ResultAdapter(false, questionList)
                // The caller receives the tapped question's index as the result code.
                submitAdapter?.setOnItemClickListener { a, v, position ->
                    setResult(position)
                    finish()
                }
                findViewById<RecyclerView>(R.id.rv_exam_status).layoutManager = GridLayoutManager(mContext, 5)
                findViewById<RecyclerView>(R.id.rv_exam_status).adapter = submitAdapter
            } else if (submitAdapter != null) {
                submitAdapter?.notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                // Any unanswered question leads to the warning dialogs; otherwise the plain
                // confirmation is shown.
                if (nums[1] > 0) {
                    LogUtils.e("Sub================1")
                    if (allowEmpty) {
                        DialogFrag4Notice.newInstance(
                            "提醒",
                            "您还有${nums[1]}题未作答,确认现在提交试卷?",
                            arrayListOf("现在交卷", "继续答题")
                        ).apply {
                            setClick(ClickProxy {
                                // R.id.positive returns DO_NOTHING and R.id.negative returns
                                // COMMIT; which label each button shows is decided inside
                                // DialogFrag4Notice.
                                if (it.id == R.id.positive) {
                                    setResult(ExamActivity.DO_NOTHING)
                                    finish()
                                } else if (it.id == R.id.negative) {
                                    setResult(ExamActivity.COMMIT)
                                    finish()
                                }
                            })
                        }.show(supportFragmentManager, "resure")
                    } else {
                        // Without allowEmpty, any click on the notice only closes this screen with
                        // DO_NOTHING.
                        DialogFrag4Notice.newInstance("提醒", "您还有${nums[1]}题未作答,请勿漏答?").apply {
                            setClick(ClickProxy {
                                setResult(ExamActivity.DO_NOTHING)
                                finish()
                            })
                        }.show(supportFragmentManager, "resure")
                    }
                } else {
                    LogUtils.e("Sub================2")
                    DialogFrag4Notice.newInstance("提醒", "确认现在提交试卷?", arrayListOf("现在交卷", "继续答题"))
                        .setClick(ClickProxy {
                            if (it.id == R.id.positive) {
                                setResult(ExamActivity.DO_NOTHING)
                                finish()
                            } else if (it.id == R.id.negative) {
                                setResult(ExamActivity.COMMIT)
                                finish()
                            }
                        })
                    // This dialog is the one shown when every question has an answer; its buttons
                    // map to results in the same way as above.
                    DialogFrag4Notice.newInstance("提醒", "确认现在提交试卷?", arrayListOf("现在交卷", "继续答题")).apply {
                        setClick(ClickProxy {
                            if (it.id == R.id.positive) {
                                setResult(ExamActivity.DO_NOTHING)
                                finish()
                            } else if (it.id == R.id.negative) {
                                setResult(ExamActivity.COMMIT)
                                finish()
                            }
                        })
                    }.show(supportFragmentManager, "resure")
                }
            }
        } else {
            // Reached when the JSON is missing or parses to null, and the screen closes without
            // setting a result.
            showToast("数据错误")
            finish()
        }
    }

    override fun onBackPressed() {
        setResult(ExamActivity.DO_NOTHING)
        finish()
    }

    /**
     * Each exit path calls finish, so the slide-out animation runs however the screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.trans_out_to_buttom)
    }

    companion object {
        /**
         * A question counts as unanswered when result is null or empty. The counters are bytes, so
         * they wrap past 127; for example, 128 unanswered questions count as -128.
         */
        fun getAnsweredNum(questions: List<Question>): ByteArray {
            //0-已答 1-未答
            val bytes = byteArrayOf(0, 0)
            for (question in questions) {
                if (TextUtils.isEmpty(question.result)) bytes[1]++ else bytes[0]++
            }
            return bytes
        }
    }
}
