/*
 * Holds one knowledge item's cover, video link, next id, title, related and recommended lists.
 */
package com.norrinix.ykt.net.stract

data class KnowledgeInfoBean(
        val cover_url: String,
        val video_transcode_url: String,
        val next_id: String,
        val title: String,
        val relation_list: List<RelationList>,
        val recommend_list: List<KnowledgeListBean>
)
