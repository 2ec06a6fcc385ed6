/*
 * Holds one exam attempt's outcome: counts, score, timing, status fields, answered questions and
 * mistake entries, and is Serializable.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.exam.Question
import com.norrinix.ykt.net.bean.MistakesCollectionBean

import java.io.Serializable

class ExamResult : Serializable {
    /**
     * Nullable, though it starts at 0.
     */
    var record_id: Int? = 0
    var test_status: Int = 0
    var finish_time: String? = null
    var course_title: String? = null
    var cert_name: String? = null
    var test_right: String? = null
    var test_error: String? = null
    var right_count: Int = 0
    var error_count: Int = 0
    var score: Int = 0
    var use_time: Int = 0
    var preview_test_count: Int = 0
    var current_test_count: Int = 0
    var review_test_count: Int = 0
    var is_pass: String = ""
    var test_times: Int = 0
    var apply_status: Int = 0
    var test_time: Int = 0
    var average_score: String? = null
    /**
     * Only this class can assign test_result and mistakes_collection; both start null.
     */
    var test_result: Array<Question>? = null
        private set
    var mistakes_collection: Array<MistakesCollectionBean>? = null
        private set

    var mark_time: String? = null //阅卷完成时间

    /**
     * Defaults to 1, while the other Int fields default to 0.
     */
    var is_new_user: Int = 1
}
