/*
 * Holds payment request fields that Gson fills from JSON, and callers can use hasNull to see
 * whether any required field is missing.
 */
package com.norrinix.ykt.net.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class PayKey {
    internal var appid: String? = null
    internal var partnerid: String? = null
    internal var noncestr: String? = null
    internal var prepayid: String? = null
    internal var request_nonce_str: String? = null
    internal var timestamp: String? = null

    /**
     * The JSON key is package, which is a Kotlin keyword, so the field takes another name and this
     * annotation maps it back.
     */
    @SerializedName("package")
    internal var packagevalue: String? = null
    internal var start_time:String?=null
    internal var expire_time:String?=null
    internal var result_code:String?=null
    internal var sign:String?=null
    internal var trade_type:String?=null//MOBILE

    override fun toString(): String {
        return super.toString()
    }

    /**
     * True if any of appid, noncestr, packagevalue, partnerid, timestamp, prepayid or sign is null
     * or empty; the other fields are not checked.
     */
    fun hasNull(): Boolean = TextUtils.isEmpty(appid) || TextUtils.isEmpty(noncestr)
            || TextUtils.isEmpty(packagevalue) || TextUtils.isEmpty(partnerid)
            || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(prepayid)
            || TextUtils.isEmpty(sign)
    internal var params="";
    internal var return_code:String?=null//SUCCESS  
    internal var return_msg:String?=null//OK  
}
