/*
 * Holds a CourseInfo payload alongside status, version and optional error code and message fields.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.CourseInfo

//步入区域bean
class BRCertBean {
    internal var data: CourseInfo? = null
    internal var errCode: Int? = null
    internal var errMsg: String? = null
    internal var status: Int = 0
    internal var version: Int = 0
}
