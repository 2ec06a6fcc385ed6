/*
 * Holds one item of home data as a flat record, with most counts, prices and ids kept as strings
 * and only format_type, linkType, seq and the cell fields as integers.
 */
package com.norrinix.ykt.net.stract

/**
 * Only type and the four cell index and number fields are var, so they can change after
 * construction; equals, hashCode and copy cover every property.
 */
data class HomeBean(
    val course_num: String,
    val document_type: String,
    val view_num: String,
    val format: String,
    val format_type: Int,
    val linkType: Int,
    val materialId: String,
    val advertId: String,
    val linkUrl: String,
    val materialUrl: String,
    val m_picture: String,
    val name: String,
    val price: String,
    val real_price: String,
    val section_num: String,
    val study_num: String,
    val thumb: String,
    val title: String,
    val page_count: String,
    val seq: Int,
    val sourceId: String,
    var type: String,
    var xCellIndex: Int,
    var xCellNumber: Int,
    var yCellIndex: Int,
    var yCellNumber: Int
)
