/*
 * Holds a credit amount and its expiry time as nullable strings.
 */
package com.norrinix.ykt.net.bean

class Credit {
    var credit: String? = null
    var expire_time: String? = null
}
