/*
 * Holds one selectable category with an id, a name, two icon strings and a checked flag, and
 * reports its type, id and name through the ClassImp overrides. As a Parcelable, writeToParcel
 * writes id, name, icon, select_icon and checked in that order. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable

class ClassType : ClassImp, Parcelable {
    var type = 0
    var id = 0
    var name = ""
    var icon = ""
    var select_icon = ""
    var checked = false

    /**
     * A null string read from the parcel becomes empty, so the non-null String fields stay
     * non-null.
     */
    protected constructor(`in`: Parcel) {
        id = `in`.readInt()
        name = `in`.readString() ?: ""
        icon = `in`.readString() ?: ""
        select_icon = `in`.readString() ?: ""
        checked = `in`.readByte().toInt() != 0
    }

    override fun getItemType(): Int {
      return  type
    }

    override fun getID(): Int {
      return  id
    }

    override fun getNam(): String {
      return  name
    }

    /**
     * The JvmName renames stop these explicit accessors from clashing on the JVM with the getters
     * and setters the properties already generate.
     */
    @JvmName("name") fun getName() = name
    @JvmName("id") fun getId() = id
    @JvmName("type") fun setType(type: Int) { this.type = type }
    @JvmName("checked") fun setChecked(checked: Boolean) { this.checked = checked }



    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeString(select_icon)
        dest.writeByte((if (checked) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClassType?> = object : Parcelable.Creator<ClassType?> {
            override fun createFromParcel(`in`: Parcel): ClassType? {
                return ClassType(`in`)
            }

            override fun newArray(size: Int): Array<ClassType?>? {
                return arrayOfNulls(size)
            }
        }
    }




}
