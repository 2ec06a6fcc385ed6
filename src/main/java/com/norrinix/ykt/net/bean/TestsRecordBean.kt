package com.norrinix.ykt.net.bean

/**
 * One past attempt of a course test; is_pass is "1" when passed.
 */
class TestsRecordBean {
    var record_id: String? = null
    var score: String? = null
    var is_pass: String? = null
    var add_time: String? = null
}
