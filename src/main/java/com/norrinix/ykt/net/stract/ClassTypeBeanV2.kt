package com.norrinix.ykt.net.stract

/**
 * The profession types grouped (ClassTypeBean with ClassGroup entries).
 */
class ClassTypeBeanV2 {
    var status = 0
    var version = 0
    var data: ArrayList<ClassGroup>? = null
}
