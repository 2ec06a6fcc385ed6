/*
 * Carries one course's full detail record: pricing, teacher, media and sharing fields, plus a
 * nested Course and an optional lecture list.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.Detial
import java.util.ArrayList

/**
 * Prices, counts and ids are strings, while m_status, type and expire_day are Int; lecture is the
 * only mutable field and starts null.
 */
data class CourseDetailBean(
    val description: String,
    val intro: String,
    val discount: String,
    val earning: String,
    val learn_income: String,
    val hours: String,
    val id: String,
    internal var lecture: ArrayList<Detial>? = null,
    val lecture_num: String,
    val course_num: String,
    val m_status: Int,
    val mp4_url: String,
    val price: String,
    val real_price: String,
    val share_url: String,
    val study_num: String,
    val study_object: String,
    val learn_object: String,
    val teacher_handle: String,
    val teacher_id: String,
    val teacher_name: String,
    val teacher_thumb: String,
    val thumb: String,
    val title: String,
    val type: Int,
    val validity: String,
    val course: Course,
    val expire_day: Int,
    val progress: String,
    val course_id: String
)
