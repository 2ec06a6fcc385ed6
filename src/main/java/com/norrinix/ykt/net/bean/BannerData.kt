/*
 * Banner item that serves as a SplashAD and can be passed through a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order: localFileId, imageurl, linkurl, alt, type.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable

class BannerData(internal var localFileId: Int):Parcelable, SplashAD {
    var imageurl: String? = ""
    var linkurl: String? = ""
    var alt: String? = ""
    var type: Int = 0

    override val image: String? get() = imageurl

    override val link: String? get() = linkurl

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(localFileId)
        parcel.writeString(imageurl)
        parcel.writeString(linkurl)
        parcel.writeString(alt)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android's Parcelable lookup finds the creator.
     */
    companion object CREATOR : Parcelable.Creator<BannerData> {
        override fun createFromParcel(parcel: Parcel): BannerData {
            return BannerData(parcel)
        }

        override fun newArray(size: Int): Array<BannerData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads localFileId first through the primary constructor, then the rest in write order; a
     * change to either side must be mirrored in the other.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        imageurl = parcel.readString()
        linkurl = parcel.readString()
        alt = parcel.readString()
        type = parcel.readInt()
    }
}
