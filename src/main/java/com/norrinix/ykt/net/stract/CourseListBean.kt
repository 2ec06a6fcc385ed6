/*
 * Holds one course entry whose properties are fixed at construction, except detail, which starts
 * null and can be assigned later.
 */
package com.norrinix.ykt.net.stract

/**
 * The generated equals, hashCode and copy include detail, so assigning it changes equality; every
 * other property needs a value.
 */
data class CourseListBean(
    val course_id: String,
    val description: String,
    internal var detail: ArrayList<com.norrinix.ykt.net.bean.Detial>? = null,
    val earning: String,
    val expire_day: Int,
    val hours: String,
    val id: String,
    val isQuestion: Int,
    val is_evaluate: Int,
    val progress: Progress,
    val section_num: Int,
    val share_url: String,
    val study_object: String,
    val teacher_handle: String,
    val teacher_id: String,
    val teacher_name: String,
    val teacher_thumb: String,
    val thumb: String,
    val title: String,
    val type: Int,
    val validity: String,
    val cert_lecture_name: String,
    val cert_lecture_sort: Int,
    val cert_year: String)
