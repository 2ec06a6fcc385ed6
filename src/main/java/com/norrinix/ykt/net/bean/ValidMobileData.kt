/*
 * Holds one String flag, empty until set.
 */
package com.norrinix.ykt.net.bean

class ValidMobileData {
    internal var flag:String = ""
}
