/*
 * Holds a list of HomeBean entries together with a grid size in columns and rows.
 */
package com.norrinix.ykt.net.stract

data class AdvertBean(
    val advertList: ArrayList<HomeBean>,
    val placeColNum: Int,
    val placeRowNum: Int
)
