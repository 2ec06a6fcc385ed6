/*
 * Describes one permission with its texts; clear defaults to true and sub is optional.
 */
package com.norrinix.ykt.net.bean

class Permission(
        var discription: String,
        var explain: String,
        var permission: String,
        var clear: Boolean = true,
        var sub: SubSetting? = null
)
