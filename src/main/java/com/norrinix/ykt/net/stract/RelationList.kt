/*
 * Data record of nine values; data-class equality and hashing use every field.
 */
package com.norrinix.ykt.net.stract

data class RelationList(val course_num: Int,
val id: String,
val price: String,
val real_price: String,
val section_num: String,
val study_num: String,
val title: String,
val thumb: String,
val type: Int)
