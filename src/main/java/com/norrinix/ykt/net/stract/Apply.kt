/*
 * Holds a user's application details and can be passed between Android components as a Parcelable.
 * toHashMap turns it into request parameters and adds the user ticket read from App.token. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order,
 * starting with accredit_id.
 */
package com.norrinix.ykt.net.stract

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.norrinix.ykt.App

class Apply() : Parcelable {
    var user_name: String? = ""
    var user_name_pinyin: String? = ""
    var identity_card: String? = ""
    var photo: String? = ""
    var mobile: String? = ""
    var face_photo: String? = ""
    var province: String? = ""
    var city: String? = ""
    var area: String? = ""
    var province_name: String? = ""
    var city_name: String? = ""
    var area_name: String? = ""
    var address: String? = ""
    var accredit_id :Int=0

    /**
     * accredit_id and user_ticket are always added. Each string field is added only when it is not
     * null or empty, so a cleared field is left out rather than sent blank.
     */
    fun toHashMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["accredit_id"]=accredit_id.toString()
        if(!TextUtils.isEmpty(user_name)){
            map["user_name"]=user_name!!
        }
        if(!TextUtils.isEmpty(user_name_pinyin)){
            map["user_name_pinyin"]=user_name_pinyin!!
        }
        if(!TextUtils.isEmpty(identity_card)){
            map["identity_card"]=identity_card!!
        }
        if(!TextUtils.isEmpty(photo)){
            map["photo"]=photo!!
        }
        if(!TextUtils.isEmpty(mobile)){
            map["mobile"]=mobile!!
        }
        if(!TextUtils.isEmpty(face_photo)){
            map["face_photo"]=face_photo!!
        }
        if(!TextUtils.isEmpty(province)){
            map["province"]=province!!
        }
        if(!TextUtils.isEmpty(city)){
            map["city"]=city!!
        }
        if(!TextUtils.isEmpty(area)){
            map["area"]=area!!
        }
        if(!TextUtils.isEmpty(province_name)){
            map["province_name"]=province_name!!
        }
        if(!TextUtils.isEmpty(city_name)){
            map["city_name"]=city_name!!
        }
        if(!TextUtils.isEmpty(area_name)){
            map["area_name"]=area_name!!
        }
        if(!TextUtils.isEmpty(address)){
            map["address"]=address!!
        }
        // Throws NullPointerException if App.token is null when the map is built.
        map["user_ticket"]= App.token!!
        return map
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Adding, removing or reordering a
     * field on one side without the other shifts every later value. readString can return null,
     * and the nullable fields accept it.
     */
    constructor(parcel: Parcel) : this() {
        accredit_id = parcel.readInt()
        user_name = parcel.readString()
        user_name_pinyin = parcel.readString()
        identity_card = parcel.readString()
        photo = parcel.readString()
        mobile = parcel.readString()
        face_photo = parcel.readString()
        province = parcel.readString()
        city = parcel.readString()
        area = parcel.readString()
        province_name = parcel.readString()
        city_name = parcel.readString()
        area_name = parcel.readString()
        address = parcel.readString()
    }

    /**
     * Writes accredit_id first, then the thirteen strings, in the order the Parcel constructor
     * reads them. flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accredit_id)
        parcel.writeString(user_name)
        parcel.writeString(user_name_pinyin)
        parcel.writeString(identity_card)
        parcel.writeString(photo)
        parcel.writeString(mobile)
        parcel.writeString(face_photo)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(area)
        parcel.writeString(province_name)
        parcel.writeString(city_name)
        parcel.writeString(area_name)
        parcel.writeString(address)
    }

    /**
     * Returns 0 because the class writes no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, and naming the companion
     * object this way provides that field.
     */
    companion object CREATOR : Parcelable.Creator<Apply> {
        override fun createFromParcel(parcel: Parcel): Apply {
            return Apply(parcel)
        }

        /**
         * Returns an array of the requested size with every entry null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<Apply?> {
            return arrayOfNulls(size)
        }
    }
}
