/*
 * Cached media item that is built either from a url, title and download id or from course and
 * lecture data. It can toggle a selection flag, delete its cached file and round-trip through a
 * Parcel. The Parcel carries only title, media_length, type, url and checked.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable

import com.norrinix.ykt.App

import edu.melvora.swant.baselib.util.MD5Utils

import java.io.File

class CacheInfo : Parcelable {
    /**
     * Course, lecture and media fields stay at their zero defaults.
     */
    constructor(url: String, title: String, id: Long) {
        this.url = url
        this.title = title
        this.downloadId = id
    }

    /**
     * The id goes to lecture_id, and downloadId stays 0.
     */
    constructor(course_id: Int, id: Int, url: String, title: String, media_length: Int, type: Int) {
        this.course_id = course_id
        this.lecture_id = id
        this.url = url
        this.title = title
        this.media_length = media_length
        this.type = type
    }

    var title: String? = null
    var url: String = ""
    var media_length: Int = 0
    var type: Int = 0
    var checked = false
    var downloadId: Long = 0
    var course_id: Int = 0
    var lecture_id: Int = 0
    var finished: Boolean = false
    var last_second_size: Int = 0

    /**
     * Reads in the order writeToParcel writes; a null url makes !! throw. downloadId, course_id,
     * lecture_id, finished and last_second_size are not parcelled and come back as defaults.
     */
    protected constructor(`in`: Parcel) {
        this.title = `in`.readString()
        this.media_length = `in`.readInt()
        this.type = `in`.readInt()
        this.url = `in`.readString()!!
        this.checked = `in`.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(media_length)
        dest.writeInt(type)
        dest.writeString(url)
        dest.writeByte((if (checked) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    // 切换选中状态
    fun switchChecked() {
        checked = !checked
    }

    // 直接删除文件
    fun deleteFile() {
        // The cached file is named by the MD5 of url inside App.videoCache; if it does not exist,
        // nothing happens.
        val dir = File(App.videoCache)
        val file = File(dir, MD5Utils.encrypt(url)!!)//视频名加了MD5加密，需同时加密
        if (file.exists()) {
            file.delete()
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CacheInfo> = object : Parcelable.Creator<CacheInfo> {
            override fun createFromParcel(`in`: Parcel): CacheInfo {
                return CacheInfo(`in`)
            }

            override fun newArray(size: Int): Array<CacheInfo?> {
                TODO("not implemented")
            }
        }
    }

}
