/*
 * Holds one lecture or folder row of a course, linked by parent_id, with playback URLs and
 * learning progress.
 */
package com.norrinix.ykt.net.stract

data class Lecture(
        val course_id: String,
        val id: String,
        val is_folder: String,
        val parent_id: String,
        val title: String,
        val hours: String? = "",
        val video_duration: String? = "",
        val m_status: String,
        val section_num: String,
        val thumb: String,
        val hd_mp4_url: String,
        val last_learn_second: String,
        val mp3_url: String,
        val mp4_url: String,
        val progress: String
)
