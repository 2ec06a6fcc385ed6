/*
 * Holds two Int flags, is_share and is_alert_evaluate, both defaulting to 0.
 */
package com.norrinix.ykt.net.bean

class UpdateResponse {

    var is_share:Int = 0

    /**0表示不弹出好评提示
     * 1表示需要弹出提示好评  */
    var is_alert_evaluate: Int = 0
}
