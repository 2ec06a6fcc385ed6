/*
 * City that passes a fixed all-areas label to CodeName and holds an optional list of area
 * CodeNames.
 */
package com.norrinix.ykt.net.bean

class City : CodeName("全部区域") {
    var area: ArrayList<CodeName>? = null
}
