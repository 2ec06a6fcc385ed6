/*
 * Groups ClassType entries under a name and a type as a ClassImp list item that can be passed in a
 * Parcel. The Parcel constructor reads type, name and the array in the same order that
 * writeToParcel writes them. Type goes through writeValue, so a null type survives the trip.
 */
package com.norrinix.ykt.net.stract

import android.os.Parcel
import android.os.Parcelable
import com.norrinix.ykt.net.bean.ClassImp
import com.norrinix.ykt.net.bean.ClassType

class ClassGroup() : ClassImp(), Parcelable {
    /**
     * Group rows use item type 0, and every group reports ID 0, so the ID does not tell groups
     * apart.
     */
    override fun getItemType() = 0
    override fun getID() = 0
    override fun getNam()=name

    var type: Int? = 0
    var name: String? = ""
    var list: Array<ClassType>? = null

    constructor(parcel: Parcel) : this() {
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        list = parcel.readParcelableArray(ClassType::class.java.classLoader)
                ?.map { it as ClassType }?.toTypedArray()
    }

    companion object CREATOR : Parcelable.Creator<ClassGroup> {
        override fun createFromParcel(parcel: Parcel): ClassGroup {
            return ClassGroup(parcel)
        }

        override fun newArray(size: Int): Array<ClassGroup?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(type)
        parcel.writeString(name)
        parcel.writeParcelableArray(list , flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
