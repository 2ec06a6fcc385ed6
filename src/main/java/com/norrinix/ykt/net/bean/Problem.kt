/*
 * Holds one question with its text, images and replies, linked to a user, a course and a lecture
 * by numeric ids that default to zero.
 */
package com.norrinix.ykt.net.bean

class Problem {
    internal var id: Int = 0
    internal var name: String? = null
    internal var content: String? = null
    internal var thumb: String? = null
    internal var picture: List<String>? = null
    internal var reply: ArrayList<Comment>? = null
    internal var user_id: Int = 0
    internal var course_id: Int = 0// 课程编号
    internal var lecture_id: Int = 0 //课节编号
    internal var course_name: String? = null
    internal var lecture_name: String? = null
    internal var add_time: String? = null
}
