package com.norrinix.ykt.net.bean

/**
 * A points application: status "0" under review, "1" approved, "2" refused (reason in remark).
 * resource_url holds either images or a single video.
 */
class PointsApplyHistroy {
    var id: String? = null
    var name: String? = null
    var thumb: String? = null
    var type_id: String? = null
    var type_name: String? = null
    var message: String? = null
    var resource_url: ArrayList<String>? = null
    var address: String? = null
    var add_time: String? = null
    var credit: String? = null
    var status: String? = null
    var remark: String? = null
}
