/*
 * Exam settings: time limit, mock flag, paper id and pass score.
 */
package com.norrinix.ykt.net.bean

class ExamData {
    internal var test_time = 120
    internal var is_mock = 0
    internal var paper_id = 0
    internal var pass_socre : Int = 0
}
