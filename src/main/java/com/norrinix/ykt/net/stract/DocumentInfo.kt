package com.norrinix.ykt.net.stract

/**
 * What the document reader needs to open a document (host, docId, token), and its share data.
 */
data class DocumentInfo(
    val host: String,
    val docId: String,
    val token: String,
    val title: String,
    val share_url: String,
    val thumb_url: String
)
