/*
 * Holds one course attachment as a list item that can travel in a Parcel, and checks its download
 * state against the document download folder. The instance checks pass attachment_name to the
 * companion helpers. A finished download is a file in that folder, and one still in progress is a
 * file whose name ends in ".download". Parceling writes and reads the fields in one fixed order.
 */
package com.norrinix.ykt.net.stract

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.ykt.Const
import java.io.File

class Attachment() : MultiItemEntity, Parcelable {
    /**
     * The fixed item type 3 lets a multi-type adapter give attachments their own row layout.
     */
    override fun getItemType() = 3


    companion object CREATOR : Parcelable.Creator<Attachment> {
        /**
         * With the name "report", the stored file "report.pdf" matches, because split keeps the
         * text before the first dot; a name that has a dot must equal a file name exactly.
         */
        fun hadDownloaded(name: String?): Boolean {
            val files = File(Const.Download.FILE_PATH_DOCUMENT).listFiles()
            for (file in files) {
                // a stored file with an extension matches a name without one by its base name
                if (file.name.contains(".")) {
                    if (!name!!.contains(".")) {
                        if (file.name.split(".")[0] == name)
                            return true
                        continue
                    }
                }
                if (file.name == name)
                    return true
            }
            return false

        }

        fun isDownloading(name: String?): Boolean {
            // A null name becomes "null.download" through string concatenation.
            val file = File(Const.Download.FILE_PATH_DOCUMENT, name + ".download")
            return file.exists()
        }

        override fun createFromParcel(parcel: Parcel): Attachment {
            return Attachment(parcel)
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }

    var attachment_id = 0   // 素材id
    var attachment_name: String? = ""        //"标题（带后缀名）"
    var attachment_size: String? = ""        //"素材大小"
    var attachment_icon: String? = ""        //"图标"
    var document_id: String? = ""             //"文档id"
    var last_learn = 0              //最后学习位置
    var progress = 0                //学习进度
    var allow_download = 0          //是否允许下载

    /**
     * Reads in the same order that writeToParcel writes: three ints, four strings, then
     * allow_download; reordering either side mixes up the fields.
     */
    constructor(parcel: Parcel) : this() {
        attachment_id = parcel.readInt()
        last_learn = parcel.readInt()
        progress = parcel.readInt()
        attachment_name = parcel.readString()
        attachment_size = parcel.readString()
        attachment_icon = parcel.readString()
        document_id = parcel.readString()
        allow_download = parcel.readInt()
    }


    //是否已下载
    fun hadDownloaded() = CREATOR.hadDownloaded(
        attachment_name
    )

    //是否正在下载中
    fun isDownloading() = CREATOR.isDownloading(
        attachment_name
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(attachment_id)
        parcel.writeInt(last_learn)
        parcel.writeInt(progress)
        parcel.writeString(attachment_name)
        parcel.writeString(attachment_size)
        parcel.writeString(attachment_icon)
        parcel.writeString(document_id)
        parcel.writeInt(allow_download)
    }

    fun deleteDoc(): Boolean {
        // Looks up the exact name, so a file stored with an extension is not deleted when
        // attachment_name has none.
        val file = File(Const.Download.FILE_PATH_DOCUMENT, attachment_name)
        return if (file.exists())
            file.delete()
        else false
    }

    override fun describeContents(): Int {
        return 0
    }



}
