package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.Mock
import com.norrinix.ykt.net.bean.Test

/**
 * The mock and formal exam state of a certificate; is_course_expire 0 while exams are open.
 */
class ExamListBean {
    internal var name: String? = null
    internal var is_course_expire: Int = 0
    internal var mock: Mock? = null
    internal var test: Test? = null
}
