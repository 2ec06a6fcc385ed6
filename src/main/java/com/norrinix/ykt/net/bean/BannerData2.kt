package com.norrinix.ykt.net.bean

/**
 * The ad platform's answer for one placement.
 */
class BannerData2 {
    var list: List<AD>? = null
}
