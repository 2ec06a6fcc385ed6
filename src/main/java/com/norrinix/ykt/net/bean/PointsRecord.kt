/*
 * Holds one points entry: time, name, credit amount and credit type.
 */
package com.norrinix.ykt.net.bean

class PointsRecord {
    internal var add_time: String? = null
    internal var name: String? = null
    internal var credit: Int? = 0
    internal var credit_type: Int? = 0
}
