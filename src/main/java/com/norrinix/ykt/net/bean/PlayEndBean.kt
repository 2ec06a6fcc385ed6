/*
 * Holds a single integer flag, is_alert_evaluate, which defaults to zero.
 */
package com.norrinix.ykt.net.bean

class PlayEndBean {
    var is_alert_evaluate:Int=0
}
