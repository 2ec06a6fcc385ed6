/*
 * Cert, course and lecture ids for a video play request, each defaulting to 0. The class is open
 * so LearnHistroyBean can extend it.
 */
package com.norrinix.ykt.net.bean

import android.annotation.SuppressLint

/**
 * @Package:        com.norrinix.ykt.net.bean
 * @Description:    视频播放请求的数据
 */
open class LearnInfo {
    internal var cert_id: Int = 0
    internal var course_id: Int = 0
    internal var lecture_id: Int = 0

    @SuppressLint("SuspiciousIndentation")
    constructor(cert_id: Int, course_id: Int, lecture_id: Int?) {
            this.cert_id = cert_id
            this.course_id = course_id
            // A null lecture_id leaves the field at 0.
            if (lecture_id != null)
                this.lecture_id = lecture_id
    }

    constructor()
}
