/*
 * Serializable holder of a user's course state: day count, section and course lists, last course
 * learned, activation flag, progress and audition flag.
 */
package com.norrinix.ykt.net.bean

import com.norrinix.ykt.net.stract.MyCourseBean
import com.norrinix.ykt.net.stract.SectionBean
import java.io.Serializable

class CourseInfo : Serializable {
   internal var days: Int = 0
   internal var lectureInfo: ArrayList<SectionBean>?=null
   internal var list:ArrayList<MyCourseBean>?=null
   internal var last_learn_course_id: Int?=0
   internal var is_activate: Boolean?=false
//    完成进度
    internal var lecture_progress_base:Float?=0f
    var has_audition :Int?=0
}
