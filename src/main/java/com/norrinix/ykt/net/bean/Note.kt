/*
 * Mutable holder for one note tied to a user, lecture and course; every field starts at zero or
 * null until it is assigned.
 */
package com.norrinix.ykt.net.bean

class Note {
    internal var id: Int = 0
    internal var user_id: Int = 0
    internal var lecture_id: Int = 0
    internal var course_id: Int = 0
    internal var content: String? = null
    internal var name: String? = null
    internal var picture: String? = null
    internal var add_time: String? = null
    internal var like_num: Int = 0
    internal var thumb: String? = null
    internal var is_open: Int = 0
}
