/*
 * Models a section whose courseList holds courses, each carrying a detail list, and serves as a
 * multi-item adapter entry that can be passed through a Parcel. The aggregation methods walk
 * courseList and then each course's detail list to collect details, cached items, cached counts
 * and finished-course counts. All of them throw if courseList or any detail list is null. The
 * toggle methods flip the checked and showing flags, and the Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.norrinix.ykt.net.stract

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.ykt.net.bean.Detial
import java.io.Serializable

/**
 * A section grouping course entries; shown as a multi-item list entry.
 */
class SectionBean() : Parcelable, Serializable, Cloneable, MultiItemEntity {
    private var test_complete_count: Int = 0
    var name: String? = ""
    var cert_lecture_id: String? = "0"
    var showing: Boolean = true
    var index: Int = 0
    var sort: Int = 0
    var checked: Boolean = false
    var courseList: List<CourseInfo>? = null
    private var count: Int = 0
    /**
     * An ordinary member method despite its name, not a constructor; it overwrites name and index
     * on an existing instance.
     */
    fun SectionBean(name: String, index: Int) {
        this.name = name
        this.index = index
    }

    /**
     * The JvmName keeps this getter's JVM signature from clashing with getDetials(), and each read
     * builds a new list.
     */
    val detials @JvmName("detials") get() = getDetials()

    fun getDetials(): ArrayList<Detial> {
        val list = ArrayList<Detial>()
        for (info in courseList!!) {
            list.addAll(info.detail!!)
        }
        return list
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): SectionBean {
        // Object.clone is shallow, so the copy shares the same courseList.
        return super.clone() as SectionBean
    }

    private fun getTest_complete_count(): Int {
        return courseList?.size ?: 0
    }

    /**
     * This order must mirror writeToParcel. test_complete_count is not parcelled, so it stays 0
     * here.
     */
    constructor(parcel: Parcel) : this() {
        index = parcel.readInt()
        name = parcel.readString()
        cert_lecture_id = parcel.readString()
        sort = parcel.readInt()
        showing = parcel.readByte() != 0.toByte()
        checked = parcel.readByte() != 0.toByte()
        courseList = parcel.createTypedArrayList(CourseInfo)
        count = parcel.readInt()
    }

    fun cachedItems(): ArrayList<Detial> {
        val list = ArrayList<Detial>()
        for (info in courseList!!) {
            for (detial in info.detail!!) {
                // A detail cached in several forms is still added only once.
                if (detial.cachedMp4() || detial.cachedHDMp4() || detial.cachedMp3()) {
                    list.add(detial)
                }
            }
        }
        return list
    }

    /**
     * With audio true only MP3 copies count; otherwise a detail cached in both MP4 and HD MP4 adds
     * 2.
     */
    fun cachedCount(audio: Boolean): Int {
        var count = 0
        for (info in courseList!!) {
            for (detial in info.detail!!) {
                if (audio) {
                    if (detial.cachedMp3()) count++
                } else {
                    if (detial.cachedMp4()) count++
                    if (detial.cachedHDMp4()) count++
                }
            }
        }
        return count
    }

    fun switchCheckState() {
        checked = !checked
    }

    fun switchShowingState() {
        showing = !showing
    }

    /**
     * Counts courses whose allFinish() is true; the result is never null despite the return type.
     */
    fun learndNum(): Int? {
        var count = 0
        courseList!!.forEach {
            if (it.allFinish()) count++
        }
        return count
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(name)
        parcel.writeString(cert_lecture_id)
        parcel.writeInt(sort)
        // Booleans are written as 1 or 0 and read back as true for any nonzero byte.
        parcel.writeByte(if (showing) 1 else 0)
        parcel.writeByte(if (checked) 1 else 0)
        parcel.writeTypedList(courseList)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectionBean> {
        override fun createFromParcel(parcel: Parcel): SectionBean {
            return SectionBean(parcel)
        }

        override fun newArray(size: Int): Array<SectionBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A fixed type the multi-item adapter uses to pick this entry's layout.
     */
    override fun getItemType(): Int = -2
}
