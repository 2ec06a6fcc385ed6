/*
 * Runs a certification exam or a course test by loading its questions through ExamPresenter,
 * showing one ViewPager page per question, and submitting the answers. onCreate reads the intent
 * extras and picks one of five loading routes: result view, continue, after-class test, pre-class
 * test or new exam. Each Question object holds its own answer state: option clicks and text edits
 * write into it, and submitAnswers turns every question into a JSON object keyed by question id. A
 * Timer task counts elapsed and remaining seconds on its own thread, auto-saves non-course exams,
 * and signals the main-thread Handler for the 30-minute reminder and the time-up submit.
 * onRestoreAnswerSuccess must run before onGetQuestionsSuccess, or the saved answers are not
 * applied to the pages.
 */
package com.norrinix.exam

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.norrinix.R
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.stract.ExamInfo
import com.norrinix.ykt.net.stract.ExamResult

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.adapter.ViewsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.BaseDialogFragment
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.LogUtils

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * 课程 考试页面
 */
class ExamActivity : BaseBarMVPActivity<ExamPresenter>(), ExamConstract.View ,View.OnClickListener{

    /**
     * When false and some questions are unanswered, showSubmitDialog only shows a warning with no
     * submit action.
     */
    var allowEmpty:Boolean = true//是否允许有未作答题目时交卷
    /**
     * Page index to open once the pages are built, read from the "playing_position" extra. It is
     * applied only when greater than 0, because page 0 is already the default.
     */
    var offset: Int = 0
    /**
     * Filled once by onGetQuestionsSuccess. Pages are added in list order, so a list index is also
     * a ViewPager page index and a valid result code from the answer card.
     */
    var questionList: ArrayList<Question> = ArrayList()
    /**
     * Handler() with no looper argument binds to the thread that creates it; this field is set up
     * on the main thread, so the timer thread's messages are handled where dialogs may be shown.
     * Message 30 is the reminder and message 0 means time is up.
     */
    var handler:Handler? = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 30) {
                //提醒30分钟后结束考试
                DialogFrag4Notice.newInstance("考试提醒","距离考试结束还剩30分钟").show(supportFragmentManager,"remind_time")
            }

            // Time is up: the answers are submitted with finishIfSuccess set, and a dialog whose
            // confirm button returns RESULT_OK with course_id is shown as well.
            if (msg.what == 0){
                submitAnswers(false,true)
                val df = DialogFrag4Notice.newInstance("考试提醒","考试已结束,系统已帮您自动交卷!",arrayListOf("确定"),true)
                df.setClick(ClickProxy { v->
                    if (v.id == R.id.positive){
                        setResult(Activity.RESULT_OK, Intent().putExtra("course_id",course_id))
                        finish()
                    }
                })
                df.show(supportFragmentManager,"exam_close")

            }
        }

    }
    /**
     * counts[1] is used as the number of unanswered questions. The two dialogs that allow
     * submission differ in label order and in the button id that submits: negative here, positive
     * in the all-answered case. Change a label list and its id check together.
     */
    private fun showSubmitDialog(){
        val counts = SubmitCardActivity.getAnsweredNum(questionList)
        var dialog :BaseDialogFragment
        if (counts[1]>0){

            if (allowEmpty){
                dialog = DialogFrag4Notice.newInstance("提醒","您还有${counts[1]}题未作答,确认现在提交试卷?", arrayListOf("现在交卷","继续答题"))
                dialog.setClick(ClickProxy {
                    v->
                    if (v.id == R.id.negative){
                        submitAnswers(false,true)
                    }
                    dialog.dismiss()
                })
            }else{
                dialog = DialogFrag4Notice.newInstance("提醒","您还有${counts[1]}题未作答,请勿漏答?")
            }
        }else{
            dialog = DialogFrag4Notice.newInstance("提醒","确认现在提交试卷?", arrayListOf("继续答题","现在交卷"))
            dialog.setClick(ClickProxy {
                v->
                if (v.id == R.id.positive){
                    submitAnswers(false,true)
                }
                dialog.dismiss()

            })

        }
        dialog.show(supportFragmentManager,"submit_notice")
    }
    /**
     * SubmitCardActivity results are read in onActivityResult. COMMIT (-1) triggers a submit.
     * DO_NOTHING (-2) matches neither branch there, so nothing happens.
     */
    companion object {
        val COMMIT:Int = -1
        val DO_NOTHING = -2
    }


    lateinit var adapter: ViewsPagerAdapter
    /**
     * One Timer for the whole activity. It is cancelled when remain hits 0 and in onDestroy. A
     * cancelled java.util.Timer cannot schedule again.
     */
    var timer: Timer = Timer()
    /**
     * Seconds left in the countdown. -1 means no countdown. It comes from the "flag" extra and is
     * replaced by the server's remain_test_time when that is nonzero.
     */
    var remain: Int = -1
    var cert_id: Int = 0
    var paper_id: Int = 0
    var result_id: Int = 0
    var course_id: Int = 0
    /**
     * -1 (extra absent) marks a course test, 1 a mock exam and 0 a formal exam. setToolbar and
     * onBackPressed choose their texts by these values.
     */
    var is_mock: Int = -1
    /**
     * When 1, submitAnswers forces type_identify to 3 before calling submitTest.
     */
    var is_continue: Int = 0
    /**
     * When true, a successful course-test submit skips opening ExamResultActivity.
     */
    var from_result:Boolean = false

    /**
     * Defaults to 2 and is overwritten only when the intent carries "type_identify". It is sent to
     * submitTest and passed on to ExamResultActivity.
     */
    var type_identify: Int = 2;
    /**
     * 1 loads after-class test questions and 0 loads pre-class ones; it also picks the toolbar
     * title when is_mock is -1.
     */
    var front_back = 1;
    var classroom_course_id: Int = 0
    /**
     * Auto-save period in elapsed seconds. For example, 10 saves at cost_seconds 10, 20, 30, and
     * so on.
     */
    var autu_commit_spacing = 10
    /**
     * Saved answers from onRestoreAnswerSuccess. They are matched to questions by id in
     * onGetQuestionsSuccess.
     */
    var already_answer: List<ExamInfo.AnswerInfo>? = null


    /**
     * Handles the previous/next buttons, the answer card and the toolbar's 交卷 text.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_pre->{
                findViewById<ViewPager>(R.id.vp).setCurrentItem(findViewById<ViewPager>(R.id.vp).currentItem - 1,true)
            }
            R.id.tv_next->{
                findViewById<ViewPager>(R.id.vp).setCurrentItem(findViewById<ViewPager>(R.id.vp).currentItem + 1, true)
            }
            R.id.cl_submit_card->{
                // In result mode the answer card is not opened.
                if (is_result) return
                val gson = createGson()
                // The list is passed as a JSON string. The card answers under request code 1,
                // which onActivityResult handles.
                val json = gson.toJson(questionList)
                LogUtils.e("toJson====",json)
                startActivityForResult(
                    Intent(getMContext(), SubmitCardActivity::class.java)
                        .putExtra("question_list", json)
                    , 1
                )
                overridePendingTransition(R.anim.trans_in_from_buttom, R.anim.trans_out_to_buttom)
            }
            R.id.tv_right->{
                // While the presenter reports a submission in progress, a manual submit is refused
                // and a notice is shown instead.
                if (!presenter?.submiting!!) {
                    showSubmitDialog()
                }else{
                    T.show("正在自动保存")
                }
            }
        }
    }
    /**
     * Builds one JSON entry per question, with an empty string for no result. For example,
     * question 12 answered "1,3" and question 13 untouched give {"12":"1,3","13":""}. Any nonzero
     * course_id routes to submitTest and ignores auto; other exams use autoSubmitAnswer for timer
     * saves and submitAnswer otherwise.
     */
    private fun submitAnswers(auto:Boolean, finishIfSuccess: Boolean) {
        val json = JSONObject()
        questionList.forEach {
            if (it.getResult() != null) json.put(it.getId().toString(), it.getResult())
            else json.put(it.getId().toString(), "")
        }
        val post = json.toString()
        LogUtils.e("front_backTAG=========="+front_back)
        if (course_id != 0) {// test
            // The forced 3 stays in the field, so the ExamResultActivity extras later carry it
            // too.
            if (1 ==is_continue){
                type_identify = 3
            }
            presenter?.submitTest(cert_id, course_id, front_back,is_continue, cost_seconds, post, finishIfSuccess, type_identify, classroom_course_id)
        } else {
            if (auto) presenter?.autoSubmitAnswer(cert_id, is_mock, result_id, cost_seconds, post)
            else presenter?.submitAnswer(cert_id, is_mock, result_id, cost_seconds, post, finishIfSuccess)
        }
    }

    /**
     * Elapsed seconds, incremented once per timer tick and sent with every submission.
     */
    var cost_seconds: Int = 0
    /**
     * Scheduled in onGetQuestionsSuccess to run every 1000 ms after a 1000 ms delay, on the
     * Timer's own thread.
     */
    var time_task: TimerTask = object : TimerTask() {
        override fun run() {
            cost_seconds++
            //自动保存
            if (course_id == 0 && cost_seconds % autu_commit_spacing == 0)submitAnswers(true,false)

            //需要考试提醒功能时
            if (remain > 0) {
                // The title must be changed on the UI thread, so it is posted through a view
                // rather than set from this thread.
                remain--

                findViewById<TextView>(R.id.tv_next).post {
                    title = "倒计时 " + SUtil.secToTime(remain, false)
                }
                // Fires once, on the tick that brings remain down to exactly 1800. A countdown
                // that starts below 30 minutes never gets the reminder.
                if (remain == 30 * 60) {
                    //提醒30分钟后结束考试
                    handler?.sendEmptyMessage(30)
                }
            } else if (remain == 0) {
                // With remain starting at 1, the first tick shows 0 and the second tick lands here
                // and ends the exam. A remain of -1 matches neither branch, so only elapsed time
                // is counted.
                handler?.sendEmptyMessage(0)
                timer.cancel()
            }


        }
    }

    /**
     * The extras are read before setContentView because setToolbar uses is_result, is_mock and
     * front_back to build the title. The route checks run in a fixed order: is_result wins over a
     * result_id. A course_id with a front_back other than 0 or 1 falls through to startExam.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ExamPresenter(this)
        if (intent != null) {
            is_result = intent.getBooleanExtra("is_result", false)
            // The hasExtra check keeps the -1 course-test marker when the extra is absent.
            if (intent.hasExtra("is_mock")) is_mock = intent.getIntExtra("is_mock", 0)
            if (intent.hasExtra("is_continue")) is_continue = intent.getIntExtra("is_continue", 0)
            if (intent.hasExtra("type_identify")){
                type_identify = intent.getIntExtra("type_identify",2)
                // classroom_course_id is read only when type_identify is present and otherwise
                // stays 0.
                classroom_course_id = intent.getIntExtra("classroom_course_id",0)
            }
            cert_id = intent.getIntExtra("cert_id", 0)
            paper_id = intent.getIntExtra("paper_id", 0)
            course_id = intent.getIntExtra("course_id", 0)
            front_back = intent.getIntExtra("front_back",1)
            result_id = intent.getIntExtra("result_id", 0)
            offset = intent.getIntExtra("playing_position", 0)
            remain = intent.getIntExtra("flag", -1)
            from_result = intent.getBooleanExtra("from_result", false)
        }
        LogUtils.e("2222222front_backTAG=========="+front_back)

        LogUtils.e("type_identifytijiao===============" + type_identify)
        LogUtils.e("classroom_course_idtijiao===============" + classroom_course_id)
        // setToolbar is called here, after the extras are read, so the title reflects them.
        setContentView(R.layout.activity_exam)
        setToolbar(findViewById(R.id.toolbar))
        adapter = ViewsPagerAdapter()
        findViewById<ViewPager>(R.id.vp).adapter = adapter
        // Keeps the progress bar (1-based), the prev/next visibility and the "n/total" counter in
        // step with the page shown.
        findViewById<ViewPager>(R.id.vp).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Animated setProgress is only available from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) findViewById<ProgressBar>(R.id.pb_progress).setProgress(position + 1, true)
                else findViewById<ProgressBar>(R.id.pb_progress).setProgress(position + 1)
                if (position == 0) findViewById<TextView>(R.id.tv_pre).visibility = View.GONE
                else findViewById<TextView>(R.id.tv_pre).visibility = View.VISIBLE

                if (position == adapter.getItemSize() - 1) findViewById<TextView>(R.id.tv_next).visibility = View.GONE
                else findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE

                findViewById<TextView>(R.id.text_exam_num).text = (position+1).toString()
                findViewById<TextView>(R.id.text_exam_all).text = "/" + adapter.getItemSize()

            }
        })
        findViewById<TextView>(R.id.tv_pre).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_submit_card).setOnClickListener(this)
        if (is_result) {
            //get exam result
            Log.e("exam result",course_id.toString()+" "+result_id)
            presenter?.getExamResult(course_id, result_id,front_back)

        } else if (result_id > 0) {
            //get exam continue
            Log.e("exam continue",""+result_id)
            presenter?.continueExam(is_mock, result_id)
        }
        else if (course_id != 0 && front_back == 1){
            //课程测试题接口
            Log.e("exam test",course_id.toString()+" ")
            presenter?.getTestQuestions(course_id)
        }
        else if (course_id != 0 && front_back == 0){
            //课程测试题接口
            Log.e("exam test",course_id.toString()+" ")
            presenter?.getPreviewTestQuestions(course_id)
        }

        else {
            //get exam start
            Log.e("exam start", "$cert_id $paper_id")
            presenter?.startExam(cert_id, paper_id, is_mock)
        }

    }
    /**
     * The 交卷 action appears only outside result mode. The title comes from is_mock, then
     * front_back for course tests.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        if (!is_result) setRightText("交卷", R.color.colorAccent, this)
        if (is_mock == -1){
            if (front_back == 0){
                title = "课前自评"
            }else{
                title = "课后测试"
            }

        }
        else if (is_mock == 1) title = "模拟考试"
        else title = "正式考试"
    }

    /**
     * A result_id already given by the intent (continue route) is kept. A server remaining time of
     * 0 leaves the "flag" value in place.
     */
    override fun onStartExamSuccess(data: ExamInfo) {
        if (result_id == 0) result_id = data.resultId
        if (data.remain_test_time != 0) remain = data.remain_test_time
        // An empty or missing list ends the activity with a toast instead of showing empty pages.
        if (data.question_list != null && data.question_list!!.isNotEmpty()) onGetQuestionsSuccess(data.question_list!!)
        else {
            showToast("试题信息为空,待会再来吧")
            finish()
        }
    }

    /**
     * The caller gets RESULT_CANCELED.
     */
    override fun onStartExamFaild(e: Throwable) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onGetQuestionsError(e: Throwable) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Appends the questions, applies any restored answers by id, and adds one page per question
     * keyed by its id. It then sets the progress maximum and the counter, keeps every page within
     * the offscreen limit, jumps to offset and starts the timer. The same TimerTask cannot be
     * scheduled twice, so this must run once per activity.
     */
    override fun onGetQuestionsSuccess(data: List<Question>) {
        questionList.addAll(data)
        // Each match is an id comparison of restored answers against questions. A matched question
        // gets the saved answer as its result, then select() is called on it.
        already_answer?.forEach {
            questionList.forEach {question->
                if (question.getId() == it.question_id) {
                    question.setResult(it.answer)
                    question.select()
                }
            }
        }
        if (questionList.isNotEmpty()) {
            for(i in 0 until questionList.size){
                adapter.addView(getQuestionView(i, questionList.size, questionList[i]), questionList[i].getId().toString())

            }
        }
        findViewById<ProgressBar>(R.id.pb_progress).setMax(adapter.getItemSize())
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.text_exam_num).text = "1"
        findViewById<TextView>(R.id.text_exam_all).text = "/" + adapter.getItemSize()
        findViewById<ViewPager>(R.id.vp).setOffscreenPageLimit(data.size)
        if (offset > 0) findViewById<ViewPager>(R.id.vp).setCurrentItem(offset, false)
        // In result mode no time is counted.
        if (!is_result) timer.schedule(time_task, 1000, 1000)
    }


    /**
     * Only stores the answers. They take effect when the questions arrive afterwards.
     */
    override fun onRestoreAnswerSuccess(already_answer: List<ExamInfo.AnswerInfo>) {
        this.already_answer = already_answer
    }

    /**
     * Pushes the score to CourseLearningActivity and opens the result screen unless from_result is
     * set. It then always returns RESULT_OK with course_id, record_id, score and front_back, and
     * finishes.
     */
    override fun onSubmitTestSuccess(data: ExamResult,finishIfSuccess: Boolean) {
        CourseLearningActivity.updateTestResult(course_id, data.score)
        if (!from_result){
            startActivity(Intent(getMContext(), ExamResultActivity::class.java).putExtra("course_id", course_id)
                .putExtra("cert_id", cert_id).putExtra("cert_id", cert_id).putExtra("front_back", front_back)
                .putExtra("is_continue", is_continue)
                .putExtra("type_identify", type_identify)
                .putExtra("score", data.score)
                .putExtra("classroom_course_id",classroom_course_id)
            )

        }
        LogUtils.e("分数获取tijiao=================="+data.score )
        setResult(Activity.RESULT_OK, Intent().putExtra("course_id", course_id)
            .putExtra("record_id",data.record_id)
            .putExtra("score",data.score)
            .putExtra("front_back",front_back)

        )
        finish()
    }


    /**
     * The activity finishes on confirm only when finishIfSuccess is set.
     */
    override fun onSubmitAnswerSuccess(finishIfSuccess: Boolean) {
        AlertDialog.Builder(this).setTitle("提示").setMessage("提交成功").setPositiveButton("确定") { _, _ ->
            if (finishIfSuccess){
                setResult(Activity.RESULT_OK, Intent().putExtra("course_id", course_id))
                finish()
            }

        }.create().show()
    }

    /**
     * Builds a question page. The title is "index+1、" followed by the HTML title, so index 0 reads
     * "1、…". Types 1 to 3 get option rows, while types 4 and 5 get a text box with a save button.
     * In result mode a reference answer line is added as well.
     */
    private fun getQuestionView(index: Int, size: Int, item: Question): View {
        val view = layoutInflater.inflate(R.layout.item_question_exam, null) as LinearLayout
        val ll_options = view.findViewById<LinearLayout>(R.id.ll_options)
        view.findViewById<TextView>(R.id.tv_title)
            .text = "${index + 1}、" + Html.fromHtml(item.getTitle(), HtmlImageGetter(getMContext(), view.findViewById<TextView>(R.id.tv_title)), null)
        when (item.getType()) {
            //单选题
            1 -> {
                view.findViewById<TextView>(R.id.tv_type).text = "单选题"
                item.getItem_arr()?.let {
                    // Single choice passes multi=false. In result mode this only changes how a
                    // correct option the user missed is marked.
                    if (it.isNotEmpty()) for (q_inex in it.indices) ll_options.addView(getItemView(item, q_inex, false))
                }

            }
            //多选题
            2 -> {
                view.findViewById<TextView>(R.id.tv_type).text = "多选题"
                item.getItem_arr()?.let {
                    if (it.isNotEmpty()) for (q_inex in it.indices) ll_options.addView(getItemView(item, q_inex, true))
                }

            }
            //判断题
            3 -> {
                view.findViewById<TextView>(R.id.tv_type).text = "判断题"
                item.getItem_arr()?.let {
                    if (it.isNotEmpty()) for (q_inex in it.indices) ll_options.addView(getItemView(item, q_inex, true))
                }
            }
            //简答题
            4 -> {
                view.findViewById<TextView>(R.id.tv_type).text = "简答题"
                // The box is prefilled from the current result, such as a restored answer. In
                // result mode the button is disabled and the user's submitted answer replaces the
                // text.
                val et = layoutInflater.inflate(R.layout.edit_exam, null) as LinearLayout
                if (!SUtil.isEmpty(item.getResult())) {
                    et.findViewById<EditText>(R.id.et).setText(item.getResult())
                }
                if (is_result) {
                    et.findViewById<Button>(R.id.bt).isEnabled = false
                    if (!SUtil.isEmpty(item.getUser_answer())) {
                        et.findViewById<EditText>(R.id.et).setText(item.getUser_answer())
                    }
                } else {
                    et.findViewById<Button>(R.id.bt).setOnClickListener {
                        //跳转下一页面
                        if (findViewById<ViewPager>(R.id.vp).currentItem == adapter.getItemSize() - 1) {
                            showSubmitDialog()
                        } else {
                            showToast("保存成功")
                            findViewById<ViewPager>(R.id.vp).setCurrentItem(findViewById<ViewPager>(R.id.vp).currentItem + 1)
                        }
                    }
                    // Every edit is copied into the question's result, which is where
                    // submitAnswers reads text answers from.
                    et.findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            item.setResult(s.toString())
                        }
                    })

                }
                ll_options.addView(et)
            }
            //案例分析题
            5 -> {
                view.findViewById<TextView>(R.id.tv_type).text = "案例分析题"
                // Same as the short-answer case above; only the type label differs.
                val et = layoutInflater.inflate(R.layout.edit_exam, null) as LinearLayout
                if (!SUtil.isEmpty(item.getResult())) {
                    et.findViewById<EditText>(R.id.et).setText(item.getResult())
                }
                if (is_result) {
                    et.findViewById<Button>(R.id.bt).isEnabled = false
                    if (!SUtil.isEmpty(item.getUser_answer())) {
                        et.findViewById<EditText>(R.id.et).setText(item.getUser_answer())
                    }
                } else {
                    et.findViewById<Button>(R.id.bt).setOnClickListener {
                        //跳转下一页面
                        if (findViewById<ViewPager>(R.id.vp).currentItem == adapter.getItemSize() - 1) {
                            showSubmitDialog()
                        } else {
                            showToast("保存成功")
                            findViewById<ViewPager>(R.id.vp).setCurrentItem(findViewById<ViewPager>(R.id.vp).currentItem + 1)
                        }
                    }
                    et.findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            item.setResult(s.toString())
                        }
                    })

                }
                ll_options.addView(et)
            }
        }
        // The reference answer is formatted by getAnswer, so "2" is shown via
        // SUtil.getIndicater(1) while text answers are shown as they are.
        if (is_result) {
            val tvExamAnswer =
                LayoutInflater.from(this).inflate(R.layout.tv_exam_answer, null) as TextView
            tvExamAnswer.visibility = View.VISIBLE
            tvExamAnswer.text = "参考答案: " + getAnswer(item.getAnswer())
            // Text questions (type 4 and up) place the line in ll_questions, and option questions
            // place it in ll_root.
            if (item.getType()>=4) {
                view.findViewById<LinearLayout>(R.id.ll_questions).addView(tvExamAnswer)
            } else {
                view.findViewById<LinearLayout>(R.id.ll_root).addView(tvExamAnswer)
            }
        }
        return view
    }

    var is_result: Boolean = false

    /**
     * Converts 1-based option numbers to indicators through SUtil.getIndicater(n - 1), e.g. "1,3"
     * uses indexes 0 and 2. A null answer gives "". An answer that is not such numbers, such as a
     * text question's reference answer, is returned unchanged.
     */
    fun getAnswer(answer: String?): String? {
        var ret = answer ?: return ""
        when {
            // ret is reassigned only after the whole list maps. If one element is not a number,
            // such as "1,x", toInt throws and the original text is returned.
            answer.contains(",") -> {
                val split = answer.split(",")
                try {
                    ret = split.mapIndexed {
                            _, s ->
                        SUtil.getIndicater(s.toInt() - 1)
                    }
                        .joinToString(",")
                } catch (e: Exception) {
                }

            }
            else -> {
                try {
                    ret = SUtil.getIndicater(answer.toInt() - 1).toString()
                } catch (e: Exception) {
                }
            }



        }
        return ret
    }

    /**
     * Builds one option row. Outside result mode, clicks update the selection; in result mode, the
     * row is coloured by comparing the 1-based option number against the user's answer and the
     * reference answer.
     */
    private fun getItemView(question: Question, i: Int, multi: Boolean): View {
        val item = question.getItem_arr()?.get(i)
        val view = layoutInflater.inflate(R.layout.item_selections, null)
        view.findViewById<TextView>(R.id.tv).text = item?.value
        if (!is_result) {
            initSelection(view, question, i)
            view.setOnClickListener {
                // The work is posted so that the row is attached and its parent can be read.
                view.post {
                    val ll_parent = view.parent as LinearLayout
                    question.onclickitem(i)
                    // Every sibling row is restyled, not just this one, so any checked state that
                    // onclickitem changed elsewhere is shown too.
                    for (q_index in 0 until ll_parent.childCount) {
                        val v = ll_parent.getChildAt(q_index)
                        initSelection(v, question, q_index)
                    }
                    //回调方法操作需要重新查询结果
                    question.setResult(getResult(question, question.getType()))
                    // Single-choice questions move to the next page after a pick.
                    if (question.getType() == 1) findViewById<ViewPager>(R.id.vp).setCurrentItem(findViewById<ViewPager>(R.id.vp).currentItem + 1)
                }
            }
        } else {
            // Option index 1 is checked as "2" against the answer strings.
            val answer = (i + 1).toString()
            // Picked and correct gives the right mark, and picked but wrong gives the fault mark.
            if (question.getUser_answer()?.contains(answer)!!) {
                if (question.getAnswer()?.contains(answer)!!) {
                    view.findViewById<TextView>(R.id.tv_index).background = mContext.resources.getDrawable(R.drawable.exam_result_right)
                }else{
                    view.findViewById<TextView>(R.id.tv_index).background = mContext.resources.getDrawable(R.drawable.exam_result_fault)
                }
            } else {
                if (question.getAnswer()?.contains((i+1).toString())!!) {
                    // A correct option the user missed is filled and lettered for multi-select
                    // (types 2 and 3), and gets the right mark for single choice.
                    if (multi) {
                        view.findViewById<TextView>(R.id.tv_index).background = mContext.resources.getDrawable(R.drawable.exam_result_right_color)
                        view.findViewById<TextView>(R.id.tv_index).setTextColor(0XFFFFFFFF.toInt())
                        view.findViewById<TextView>(R.id.tv_index).text = SUtil.getIndicater(i).toString()
                    } else view.findViewById<TextView>(R.id.tv_index).background = mContext.resources.getDrawable(R.drawable.exam_result_right)
                } else {
                    view.findViewById<TextView>(R.id.tv_index).background = mContext.resources.getDrawable(R.drawable.exam_result_default_color)
                    view.findViewById<TextView>(R.id.tv_index).setTextColor(0XFF303030.toInt())
                    view.findViewById<TextView>(R.id.tv_index).text = SUtil.getIndicater(i).toString()
                }
            }
        }
        return view
    }

    /**
     * Checked options show white text on the accent colour; unchecked ones show grey text on
     * white. The index label shows the option's key.
     */
    private fun initSelection(view: View, question: Question, i: Int) {
        val item = question.getItem_arr()?.get(i)
        val tv_0 = view.findViewById<TextView>(R.id.tv)
        val tv_index = view.findViewById<TextView>(R.id.tv_index)
        tv_index.text = item?.key
        if (item?.checked!!) {
            tv_index.setTextColor(mContext.resources.getColor(R.color.white))
            tv_index.background = mContext.resources.getDrawable(R.drawable.exam_result_white_color)
            view.setBackgroundColor(mContext.resources.getColor(R.color.colorAccent))
            tv_0.setTextColor(mContext.resources.getColor(R.color.white))

        } else {
            tv_index.setTextColor(0XFF666666.toInt())
            tv_index.background = mContext.resources.getDrawable(R.drawable.exam_result_default_color)
            view.setBackgroundColor(mContext.resources.getColor(R.color.white))
            tv_0.setTextColor(0XFF666666.toInt())
        }
    }

    /**
     * For types 1 to 3 this joins the 1-based numbers of the checked options with commas. For
     * example, options 1 and 3 checked give "1,3", and none checked gives "". Types above 3 return
     * "".
     */
    fun getResult(question: Question, type: Int): String {
        var result = ""
        when {
            type <= 3 -> {
                val sb = StringBuffer()
                for (q_index in 1..question.getItem_arr()?.size!!) {
                    if (question.getItem_arr()?.get(q_index - 1)?.checked!!) {
                        sb.append(q_index).append(",")
                    }
                }
                val answer_str = sb.toString()
                // Drops the trailing comma left by the loop.
                if (answer_str.isNotEmpty()) result = answer_str.substring(0, answer_str.length - 1)
            }
        }
        return result
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the answer card. A result of COMMIT submits; any value of 0 or more is
        // taken as a page index to jump to.
        if (requestCode == 1) {
            if (resultCode == COMMIT) {
                submitAnswers(false,true)
            } else if (resultCode >= 0) {
                findViewById<ViewPager>(R.id.vp).currentItem = resultCode
            }
        }
    }


    /**
     * Outside result mode, leaving needs confirmation. Confirming stops the timer task and submits
     * with finish on success. The message is chosen by is_mock.
     */
    override fun onBackPressed() {
        if (!is_result) {
            val dialog = AlertDialog.Builder(getMContext()).setTitle("确认退出").create()
            when (is_mock) {
                -1 -> dialog.setMessage("确认退出本次测试吗?")
                1 -> dialog.setMessage("模拟考试只有一次机会哦\n点击确认退出当前模拟考试")
                0 -> dialog.setMessage("考试机会珍贵\n点击确认退出当前正式考试")
            }

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确认") { _, _ ->
                time_task.cancel()
                submitAnswers(false,true)
            }
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", null as DialogInterface.OnClickListener?)
            // The buttons exist only once the dialog is shown, so the negative one is coloured in
            // the show listener.
            dialog.setOnShowListener { dialog0 -> (dialog0 as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY) }
            dialog.show()
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        // With handler set to null, messages the timer task sends through handler?. are dropped
        // after destroy.
        handler = null
        timer.cancel()
        super.onDestroy()
    }

}
