/*
 * Holds one advertisement's link, material URL, name and grid cell placement values.
 */
package com.norrinix.ykt.net.stract

data class AdvertisingBean(
    val linkUrl: String,
    val materialUrl: String,
    val name: String,
    val xCellIndex: String,
    val xCellNumber: Int,
    val yCellIndex: String,
    val yCellNumber: Int
)
