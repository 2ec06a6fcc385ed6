/*
 * A contract exposing an image and a link, both possibly null.
 */
package com.norrinix.ykt.net.bean

/**
 * 开屏广告接口
 */
interface SplashAD {

    val image: String?

    val link: String?
}
