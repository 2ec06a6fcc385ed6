/*
 * Adds learning-history fields to LearnInfo's cert, course and lecture ids: user id, video
 * duration, last learned second, level, types, title and cert_type.
 */
package com.norrinix.ykt.net.bean

import com.norrinix.ykt.CERT
import com.norrinix.ykt.SKILL_CERT

class LearnHistroyBean: LearnInfo() {
    var isExpire: Boolean? = false

    internal var user_id: Int = 0
    internal var video_duration: Int = 0
    internal var last_learn_second: Int = 0
    internal var level: String? = null
    internal var product_type: Int? = 0
    internal var type: Int? = 0
    internal var title: String? = null
    internal var cert_class_id: Int = 0
    internal var cert_type = 1

    /**
     * cert_type 1 maps to CERT and 2 to SKILL_CERT; any other value yields 0.
     */
    fun getLearnType(): Int {
        return if (cert_type == 1) CERT else if (cert_type == 2) SKILL_CERT else 0
    }
}
