/*
 * Describes one document; page_count and view_num are strings, while format_type alone is numeric.
 */
package com.norrinix.ykt.net.stract

data class DocumentBean(
    val document_id: String,
    val format: String,
    val format_type: Int,
    val id: String,
    val name: String,
    val topic_id: String,
    val page_count: String,
    val view_num: String,
    val type: String,
    val topic_name: String
)
