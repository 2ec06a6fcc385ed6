/*
 * Holds a user's name, picture and credit figures and can travel through an Android Parcel, which
 * the CREATOR companion uses to rebuild it.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 分数等级实体
 */
class UserPointsInfo() : Parcelable {
    var name: String? = null
    var thumb: String? = null

    /**分数 */
    var credit: String? = ""

    /**等级图标*/
    var credit_rank: String? = ""

    /**年度有效积分*/
    var year_credit: String? = ""

    /**
     * This field is not written to or read from the Parcel, so a parcelled copy always has it
     * null.
     */
    var expire_credit: Credit? = null

    /**
     * Reads the five strings in the same order writeToParcel writes them, so any change must be
     * made in both.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        thumb = parcel.readString()
        credit = parcel.readString()
        credit_rank = parcel.readString()
        year_credit = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(thumb)
        parcel.writeString(credit)
        parcel.writeString(credit_rank)
        parcel.writeString(year_credit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserPointsInfo> {
        override fun createFromParcel(parcel: Parcel): UserPointsInfo {
            return UserPointsInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserPointsInfo?> {
            return arrayOfNulls(size)
        }
    }


}
