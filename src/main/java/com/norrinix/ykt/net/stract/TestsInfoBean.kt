/*
 * Groups test statistics with a list of sections and an integer course-expiry flag; most
 * statistics are strings.
 */
package com.norrinix.ykt.net.stract

class TestsInfoBean {

    var testStatistics: TestStatisticsBean? = null
    var courseList: List<SectionBean>? = null
    var is_course_expire = 0

    class TestStatisticsBean {
        var test_count: String? = null
        var average_score: String? = null
        var average_time: String? = null
        var test_complete_count: Int = 0
    }
}
