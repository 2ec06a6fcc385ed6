/*
 * Holds one knowledge list entry: id, title, cover, length, sort value and video link.
 */
package com.norrinix.ykt.net.stract

data class KnowledgeListBean(
        val id: String,
        val title: String,
        val cover_url: String,
        val length: String,
        val sort: String,
        val video_transcode_url: String
)
