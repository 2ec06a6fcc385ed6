/*
 * Holds one answer option and carries it between screens as a Parcelable or through Serializable.
 * The parcel constructor reads key, value and checked in the same order that writeToParcel writes
 * them.
 */
package com.norrinix.exam

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One option of a Question: its letter (key), text (value) and whether the user ticked it.
 */
class QuestionItem() : Parcelable, Serializable {
    var key: String? = null
    var value: String? = null
    var checked: Boolean? = false

    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        value = parcel.readString()
        checked = parcel.readInt() == 1
    }

    fun switchChecked() {
        // A null checked counts as unticked, so it becomes true.
        checked = checked != true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
        dest.writeInt(if (checked == true) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<QuestionItem> {
        override fun createFromParcel(parcel: Parcel) = QuestionItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<QuestionItem>(size)
    }
}
