package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.ClassType

/**
 * The profession types (mv2 class list); status 1 is success, version grows with each change.
 */
class ClassTypeBean {
    var status = 0
    var version = 0
    var data: ArrayList<ClassType>? = null
}
