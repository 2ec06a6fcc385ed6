package com.norrinix.ykt.net.bean

/**
 * JSON body of a points application (mv2 commitPointsApply).
 */
class ApplyBody {
    var user_ticket: String? = null
    var message: String? = null
    var type: String? = null
    var resource_url: ArrayList<String>? = null
    var address: String? = null
    var detail: String? = null
    var longitude: Float? = null
    var latitude: Float? = null
}
