package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.Detial

/**
 * A course opened for learning on its own (learn-single-course): what sharing shows (title,
 * description, share_url, thumb) and a page of its lectures.
 */
class CourseLearningBean {
    var title: String? = null
    var description: String? = null
    var share_url: String? = null
    var thumb: String? = null
    var lecture: ArrayList<Detial>? = null
}
