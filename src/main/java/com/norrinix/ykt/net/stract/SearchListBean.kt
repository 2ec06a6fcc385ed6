/*
 * Holds one search result: counts, prices, thumbnail, title and type are fixed at construction,
 * while each "_old" field defaults to empty and stays writable.
 */
package com.norrinix.ykt.net.stract

data class SearchListBean(
    val course_num: String,
    var course_num_old: String = "",
    val id: String = "",
    val price: String,
    var price_old: String = "",
    val real_price: String,
    var real_price_old: String = "",
    val section_num: String,
    var section_num_old: String = "",
    val study_num: String,
    var study_num_old: String = "",
    val thumb: String,
    var thumb_old: String = "",
    val title: String,
    var title_old: String = "",
    val type: Int = 0
)
