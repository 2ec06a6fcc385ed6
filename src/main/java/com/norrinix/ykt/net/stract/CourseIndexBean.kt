package com.norrinix.ykt.net.stract

/**
 * The course tab: its classes, hot courses and new courses.
 */
data class CourseIndexBean(
    val classList: List<Class>?,
    val hotCourseList: List<SearchListBean>?,
    val newCourseList: List<SearchListBean>?
)
