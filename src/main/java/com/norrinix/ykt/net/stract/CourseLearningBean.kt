package com.norrinix.ykt.net.stract

/**
 * A course opened for learning on its own (learn-single-course): what sharing shows (title,
 * description, share_url, thumb), the course with its lectures and progress, and the lecture last
 * learned.
 */
class CourseLearningBean {
    var title: String? = null
    var description: String? = null
    var share_url: String? = null
    var thumb: String? = null
    var course: CourseInfo? = null
    var last_learn_lecture_id = 0
}
