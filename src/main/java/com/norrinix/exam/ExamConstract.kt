/*
 * Defines the contract between the exam screen and its presenter. View declares the callbacks a
 * screen receives for loaded questions, a started or restored exam, submitted answers and a final
 * result, plus error callbacks. Presenter declares the matching requests, keyed by ids such as
 * cert_id, course_id and result_id. finishIfSuccess appears both in submitAnswer and submitTest
 * and in their success callbacks, so a caller's choice can be carried through to the result.
 */
package com.norrinix.exam

import com.norrinix.ykt.net.stract.ExamInfo
import com.norrinix.ykt.net.stract.ExamResult

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class ExamConstract {
    interface View : BaseView {
        fun onGetQuestionsSuccess(questions: List<Question>)
        fun onStartExamSuccess(data: ExamInfo)
        fun onRestoreAnswerSuccess(answer:List<ExamInfo.AnswerInfo>)
        fun onSubmitAnswerSuccess(finishIfSuccess:Boolean)
        fun onGetQuestionsError(err:Throwable)
        fun onStartExamFaild(err:Throwable)
        fun onSubmitTestSuccess(result: ExamResult,finishIfSuccess:Boolean)
    }

    /**
     * Abstract requests that a concrete presenter must implement; results are expected to come
     * back through the View callbacks above.
     */
    abstract class Presenter : BasePresenter() {
        abstract fun getTestQuestions(course_id:Int)
        abstract fun getPreviewTestQuestions(course_id:Int)
        abstract fun startExam(cert_id:Int,paper_id:Int,is_mock:Int)
        abstract fun continueExam(cert_id:Int,result_id:Int)
        abstract fun submitAnswer(cert_id:Int,is_mock:Int,result_id:Int,use_time:Int,question_data:String,finishIfSuccess:Boolean)
        abstract fun submitTest(cert_id:Int,course_id: Int,front_back:Int,is_continue:Int,cost_seconds:Int,toString: String,finishIfSuccess:Boolean,type_identify:Int, classroom_course_id:Int)
        abstract fun autoSubmitAnswer(cert_id:Int,is_mock:Int,result_id:Int,use_time:Int,question_data:String)
        abstract fun getExamResult(course_id:Int?,result_id:Int?,front_back:Int?)
    }
}
