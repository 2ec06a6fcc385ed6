/*
 * Holds one download task row. The companion constants name the table columns, and toContentValues
 * maps the fields onto them for insert or replace.
 */
package com.liulishuo.filedownloader

import android.content.ContentValues

class DownloadDBModel {

    var course_id:String? = null
    var hd:Int=0

    /**
     * True only for hd equal to 1; any other value, such as 0 or 2, counts as not HD.
     */
    val isHd:Boolean
        get() = hd==1
    /**
     * Selection flag exposed to Java as a plain field; toContentValues does not write it.
     */
    @JvmField
    var checked=false
    /**
     * the id for downloader model
     */
    var id = 0
    /**
     * the name of task
     */
    var title: String? = null
    var lecture_id:String? = null

    var course_name:String? = null

    var url: String? = null
    /**
     * the path of task.
     */
    var path: String? = null
    var isAudio:Boolean=false

    var total_size:String? = null

    /**
     * Puts all ten columns, id included, so every write sets the primary key explicitly rather
     * than letting SQLite assign one.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put(DOWNLOAD_ID, id)
        values.put(LECTURE_ID, lecture_id)
        values.put(COURSE_ID, course_id)
        values.put(AUDIO, isAudio)
        values.put(HD, hd)
        values.put(COURSE_NAME, course_name)
        values.put(TITLE, title)
        values.put(URL, url)
        values.put(PATH, path)
        values.put(TOTAL_SIZE,total_size)
        return values
    }

    companion object {
        const val DOWNLOAD_ID = "id"
        const val LECTURE_ID = "lecture_id"
        const val COURSE_ID="course_id"
        const val COURSE_NAME="course_name"
        const val TITLE = "title"
        const val URL = "url"
        const val PATH = "path"
        const val AUDIO="audio"
        const val HD="hd"
        const val TOTAL_SIZE="total_size"
    }
}
