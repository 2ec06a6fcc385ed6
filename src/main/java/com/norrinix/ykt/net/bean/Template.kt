package com.norrinix.ykt.net.bean

/**
 * Both fields are nullable even though they start as "" and 0.
 */
class Template {

    /**3 其他类型广告*/
    var placeCode: String? = ""
    /**1课程模板 2我的中心模板(课程中心的广告和我的中心，开屏广告有一个结构 AdaVo 可以反序列化出来) */
    var mediaId: Int? = 0
}
