/*
 * Pairs a course count with an optional, mutable list of Detial entries.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.Detial
import java.util.ArrayList

data class Course(
    val course_num: Int,
    internal var list: ArrayList<Detial>? = null
)
