/*
 * Describes a course entry with expiry and last-learned resource fields, usable as a list row, a
 * Parcelable and a Serializable. The Parcel constructor and writeToParcel must handle the eleven
 * fields in the same order and types, because Parcel data carries no field names. CREATOR rebuilds
 * instances through that constructor.
 */
package com.norrinix.ykt.net.stract

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class MyCourseBean() : Parcelable, Serializable, Cloneable,MultiItemEntity {
    /**
     * Returns the fixed view type -3, so a multi-type adapter can tell these rows apart from other
     * item kinds.
     */
    override fun getItemType() = -3

    var course_id:Int=0

    var expire_day:Int=0

    var expire_time:String?=""

    var id:String?=""

    //上次学到
    var last_learn_resource_id:String?="0"

    var last_learn_resource_name:String?=""

    var last_learn_time:String?=""

    var thumb:String?=""

    var title:String?=""

    var total_rate:String?=""

    var type:String?=""


     /**
      * Makes clone public; Object.clone copies fields shallowly, which is enough here because
      * every field is an Int or an immutable String.
      */
     public override fun clone(): Any {
         return super.clone()
    }

    constructor(parcel: Parcel) : this() {
        course_id = parcel.readInt()
        expire_day = parcel.readInt()
        // readString can yield null, which these nullable String fields accept.
        expire_time = parcel.readString()
        id = parcel.readString()
        last_learn_resource_id = parcel.readString()
        last_learn_resource_name = parcel.readString()
        last_learn_time = parcel.readString()
        thumb = parcel.readString()
        title = parcel.readString()
        total_rate = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(course_id)
        parcel.writeInt(expire_day)
        parcel.writeString(expire_time)
        parcel.writeString(id)
        parcel.writeString(last_learn_resource_id)
        parcel.writeString(last_learn_resource_name)
        parcel.writeString(last_learn_time)
        parcel.writeString(thumb)
        parcel.writeString(title)
        parcel.writeString(total_rate)
        parcel.writeString(type)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyCourseBean> {
        override fun createFromParcel(parcel: Parcel): MyCourseBean {
            return MyCourseBean(parcel)
        }

        override fun newArray(size: Int): Array<MyCourseBean?> {
            return arrayOfNulls(size)
        }
    }

}
