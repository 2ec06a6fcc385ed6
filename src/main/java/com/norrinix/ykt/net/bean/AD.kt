/*
 * Advert bean used as a SplashAD: its image is the webp material URL, and its link decodes escaped
 * slashes and colons.
 */
package com.norrinix.ykt.net.bean

class AD : SplashAD {
    var showed = false

    var id: Int? = 0
    var createTime: String? = ""
    var creator: Int? = 0
    var creatorName: String? = ""
    var placeId: Int? = 0
    var code: String? = ""
    var channelId: Int? = 0
    var linkType: Int?=0
    var linkUrl: String? = ""//访问的链接
    var materialUrl: String = ""// 广告图url
    var materialWebpUrl: String = ""// 广告图url webp格式

    override val image: String get() = materialWebpUrl

    override val link: String? get() = linkUrl?.replace("%2F", "/")?.replace("%3A", ":")

}
