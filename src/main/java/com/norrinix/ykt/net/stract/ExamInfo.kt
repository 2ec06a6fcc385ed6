/*
 * Holds an exam paper's questions, timing, flags and already given answers.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.exam.Question

class ExamInfo {
    internal var paper_id: Int = 0
    internal var test_time: Int = 0
    internal var remain_test_time: Int = 0
    internal var resultId: Int = 0
    internal var is_expire: Boolean = false
    internal var is_mock: Int = 0 //模拟考试标记
    internal var question_list: List<Question>? = null
    /**
     * Null until set; each entry pairs a question id with an answer string.
     */
    internal var already_answer: List<AnswerInfo>? = null

    class AnswerInfo {
        var question_id: Int = 0
        var answer: String = ""
    }
}
