/*
 * Bean for a held certificate that parcels itself as its Gson JSON. writeToParcel writes a single
 * string and createFromParcel parses it back, so each field Gson serializes travels without
 * per-field parcel code.
 */
package com.norrinix.ykt.net.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A held certificate (mv2/user/cert/list and detail). certProgress: 1 learning, 2 exam, 3 passed
 * (application), 4 issued. Parcelled as its JSON.
 */
class CertificateInfo : Parcelable {
    /**
     * Nullable only because JSON may carry null; it defaults to 0.
     */
    var cert_id: Int? = 0
    var certName: String? = null
    var picture: String? = null
    var certType = 1
    var certProgress = 1
    var certExpire = false
    var courseExpire = false
    var is_activate = 1
    var is_continue = 0
    var isNewUser = 0
    var isMock = 0
    var mockMark = 0
    var mockExamResultId = 0
    var testNum = 0
    var testStatus = 0
    var isMark = 0
    var isPass = 0
    var score: String? = null
    var markTime: String? = null
    var examTime: String? = null
    var accredit_id = 0
    var applyStatus = 0
    var remark = ""
    var trueName: String? = null
    var certNo: String? = null
    var certStartTime: String? = null
    var certMakeStatus = 0
    var certMakeText: String? = null

    /**
     * Only 1 counts as activated.
     */
    fun isActivate() = is_activate == 1

    /** The issue date without its time, e.g. "2024-05-01 10:00:00" gives "2024-05-01". */
    fun awardTime() = certStartTime?.take(10) ?: "暂未获得"

    /**
     * Gson serializes the whole object into a single string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    /**
     * Named CREATOR so Parcelable finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<CertificateInfo> {
        override fun createFromParcel(source: Parcel): CertificateInfo = Gson().fromJson(source.readString(), CertificateInfo::class.java)

        override fun newArray(size: Int) = arrayOfNulls<CertificateInfo>(size)
    }
}
