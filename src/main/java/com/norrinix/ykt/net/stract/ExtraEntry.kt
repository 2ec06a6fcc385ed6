/*
 * Pairs a type string with an Info holding nullable ids.
 */
package com.norrinix.ykt.net.stract

class ExtraEntry {

    var type: String? = ""
    var info: Info? = null

    /**
     * Inner, so needs an outer ExtraEntry.
     */
    inner class Info {
        var cert_id: Int? = 0
        var course_id: Int? = 0//课程
        var lecture_id: Int? = 0//直播
        var is_mock:Int? = 0//模拟考
        var id:Int? = 0
    }

}
