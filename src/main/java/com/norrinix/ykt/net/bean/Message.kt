/*
 * One message with its title, time, body text and is_read Int field.
 */
package com.norrinix.ykt.net.bean

class Message {
    internal var id: Int = 0
    internal var title: String? = null
    internal var time: String? = null
    internal var is_read: Int = 0
    internal var message: String? = null
}
