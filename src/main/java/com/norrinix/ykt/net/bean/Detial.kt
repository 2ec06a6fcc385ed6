/*
 * Describes one lesson with its playback progress and its mp3, standard mp4 and HD mp4 URLs and
 * sizes. The cache checks look in App.videoCache for a file named by MD5Utils.encrypt of the
 * matching URL. That name alone means the file is downloaded; the same name plus ".download.temp"
 * means a download is in progress. cacheable, hasCached, caching and fileSize pick their variant
 * the same way: audio first, then HD, otherwise standard mp4.
 */
package com.norrinix.ykt.net.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.norrinix.videoplayer.SwitchVideoEntity
import com.norrinix.ykt.App
import edu.melvora.swant.baselib.util.MD5Utils
import java.io.File
import java.io.Serializable

class Detial : Serializable, Parcelable {
    var course_id: String? = null

    var is_favorite = 0
    @JvmName("setFavorite2") fun set_favorite(favorite: Int) { is_favorite = favorite }
    var is_folder: String? = null
    var parent_id: String? = null
    var title: String? = null
    var last_learn_second = 0 //最后一次播放进度

    var mp3_size: Long? = 0L
    var mp4_size: Long? = 0L
    var hd_mp4_size: Long? = 0L
    var video_duration: String? = "0" //课程时长

    var id = "0" //课时id
    var mp4_url: String? = null
    var hd_mp4_url: String? = null
    var mp3_url: String? = null
    var section_num = "0" //第几节
    var hours = ""
    var progress = "0"
    var parent_couser_id = 0 //课程id
    var max_learn_second = 0 //播放进度
    var file_size: Long = 0 //文件大小
    var isSelect = false

    constructor()

    /**
     * Reads in the same order writeToParcel writes, and a null id keeps the default "0". Fields
     * left out of the parcel, such as course_id, is_favorite and mp3_size, keep their declared
     * defaults in the copy.
     */
    constructor(source: Parcel) : this() {
        id = source.readString() ?: id
        title = source.readString()
        video_duration = source.readString()
        last_learn_second = source.readInt()
        mp4_url = source.readString()
        hd_mp4_url = source.readString()
        mp3_url = source.readString()
        parent_couser_id = source.readInt()
        mp4_size = source.readLong()
        hd_mp4_size = source.readLong()
        max_learn_second = source.readInt()
    }

    /**
     * True only when the chosen URL is non-empty and neither the finished file nor the temp file
     * exists for it yet.
     */
    fun cacheable(context: Context, audio: Boolean, hd: Boolean): Boolean {
        return if (audio) {
            if (TextUtils.isEmpty(mp3_url)) false else !(cachedMp3()||cacheingMp3())
        } else if (hd) {
            if (TextUtils.isEmpty(hd_mp4_url)) false else !(cachedHDMp4()||cacheingHDMp4())
        } else {
            if (TextUtils.isEmpty(mp4_url)) false else !(cachedMp4()||cacheingMp4())
        }
    }

    fun hasCached(audio: Boolean, hd: Boolean): Boolean {
        return if (audio) {
            cachedMp3()
        } else if (hd) {
            cachedHDMp4()
        } else {
            cachedMp4()
        }
    }

    fun caching(audio: Boolean, hd: Boolean): Boolean {
        return if (audio) {
            cacheingMp3()
        } else if (hd) {
            cacheingHDMp4()
        } else {
            cacheingMp4()
        }
    }

    // 判断数据是否已缓存
    fun cachedMp4(): Boolean {
        val videoFolder = File(App.videoCache)
        val encrypt = MD5Utils.encrypt(mp4_url)
        val file = File(videoFolder, encrypt)
        return file.exists()
    }


    // 判断数据是否正在缓存
    fun cacheingMp4(): Boolean {
        val videoFolder = File(App.videoCache)
        val encrypt = MD5Utils.encrypt(mp4_url)
        // An ongoing download shows up only under the .download.temp name; cachedMp4 checks only
        // the final name.
        val file = File(videoFolder, encrypt + ".download.temp")
        return file.exists()
    }

    // 判断数据是否已缓存
    fun cachedHDMp4(): Boolean {
        val videoFolder = File(App.videoCache)
        val encrypt = MD5Utils.encrypt(hd_mp4_url)
        val file = File(videoFolder, encrypt)
        return file.exists()
    }


    fun cacheingHDMp4(): Boolean {
        val videoFolder = File(App.videoCache)
        val encrypt = MD5Utils.encrypt(hd_mp4_url)
        val file = File(videoFolder, encrypt + ".download.temp")
        return file.exists()
    }

    //是否已缓存
    fun cachedMp3(): Boolean {
        val videoFolder = File(App.videoCache)
        // With no mp3 URL there is nothing to find, so this reports not cached.
        if (mp3_url == null) return false

        val encrypt = MD5Utils.encrypt(mp3_url)
        val file = File(videoFolder, encrypt)
        return file.exists()
    }



    //是否缓存中
    fun cacheingMp3(): Boolean {
        // An empty or null URL means nothing can be downloading.
        if (TextUtils.isEmpty(mp3_url)) return false
        val videoFolder = File(App.videoCache)
        val encrypt = MD5Utils.encrypt(mp3_url)
        val file = File(videoFolder, "$encrypt.download.temp")
        return file.exists()
    }

    //完成加权 > 65 为完成
    fun finish(): Boolean {
        // Float division: with video_duration "100" and max_learn_second 95, 0.95*70 = 66.5 > 65,
        // so the lesson counts as finished; at 92 the result is 64.4, so it does not. The cut-off
        // is therefore just over 65/70, about 93%. A null duration throws, and a non-numeric one
        // throws NumberFormatException. A duration of "0" gives Infinity, which counts as
        // finished, once any second has been learned.
        return max_learn_second.toFloat() / video_duration!!.toInt() * 70 > 65f
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the Parcel constructor; the !! on the two sizes throws if either
     * is null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(video_duration)
        dest.writeInt(last_learn_second)
        dest.writeString(mp4_url)
        dest.writeString(hd_mp4_url)
        dest.writeString(mp3_url)
        dest.writeInt(parent_couser_id)
        dest.writeLong(mp4_size!!)
        dest.writeLong(hd_mp4_size!!)
        dest.writeInt(max_learn_second)
    }


    fun getUrls(): List<SwitchVideoEntity> {
        val urlList = ArrayList<SwitchVideoEntity>()
        // Standard quality is listed first and HD second; when both URLs are empty the list is
        // empty.
        if (!TextUtils.isEmpty(mp4_url))
            urlList.add(SwitchVideoEntity("标清", mp4_url))

        if (!TextUtils.isEmpty(hd_mp4_url))
            urlList.add(SwitchVideoEntity("高清", hd_mp4_url))
        return urlList
    }

    fun fileSize(audio: Boolean, hd: Boolean): Long {
        return if (audio) {
            // !! throws when the chosen size is null.
            mp3_size!!
        } else if (hd) {
            hd_mp4_size!!
        } else {
            mp4_size!!
        }
    }

    fun hasEnableRes(is_audio: Boolean): Boolean {
      return  if (is_audio) {
            !TextUtils.isEmpty(mp3_url)
        } else {
            // For video, either the standard or the HD URL is enough.
            !(TextUtils.isEmpty(mp4_url) && TextUtils.isEmpty(hd_mp4_url))
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Detial> = object : Parcelable.Creator<Detial> {
            override fun createFromParcel(source: Parcel): Detial {
                return Detial(source)
            }

            override fun newArray(size: Int): Array<Detial?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Uses the same labels and order as the instance getUrls, for URLs that are not held in a
         * Detial.
         */
        fun getUrls(url: String, hd_url: String): List<SwitchVideoEntity> {
            val urlList = ArrayList<SwitchVideoEntity>()
            if (!TextUtils.isEmpty(url)) urlList.add(SwitchVideoEntity("标清", url))
            if (!TextUtils.isEmpty(hd_url)) urlList.add(SwitchVideoEntity("高清", hd_url))
            return urlList
        }
    }
}
