/*
 * A setting entry with a title, key and default flag, all nullable.
 */
package com.norrinix.ykt.net.bean

class SubSetting(var title: String? = "", var key: String? = "", var default: Boolean? = false) {
}
