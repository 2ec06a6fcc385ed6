/*
 * Groups home data into seven HomeArrayBean lists plus one integer isMember value.
 */
package com.norrinix.ykt.net.stract

data class HomeIndexBean(
    val activityList: HomeArrayBean,
    val advertList: HomeArrayBean,
    val certList: HomeArrayBean,
    val courseList: HomeArrayBean,
    val documentList: HomeArrayBean,
    val mbaList: HomeArrayBean,
    val menuList: HomeArrayBean,
    val isMember: Int
)
