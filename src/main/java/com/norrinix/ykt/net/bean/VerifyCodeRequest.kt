/*
 * Holds the fields of a request for an SMS verification code and flattens them into a string map
 * of request parameters. The signature is computed once from the mobile and time fields and then
 * reused, so those fields must be set before the signature or the map is first read.
 */
package com.norrinix.ykt.net.bean

import android.text.TextUtils
import edu.melvora.swant.baselib.util.MD5Utils

class VerifyCodeRequest {
    internal var appchannel = "360"
    // Lazily computed from mobile and time when not set explicitly
    internal var sign :String=""
        get() {
            // On the first read, the hash of a fixed prefix plus mobile plus time is stored in the
            // field, and later changes to mobile or time do not update it; a null mobile or time
            // adds the text "null" to the hashed input.
            if(TextUtils.isEmpty(field)){
                field = MD5Utils.encrypt("SIGN_SALT_PLACEHOLDER"+mobile+time)
            }
            return field
        }
    internal var sms_type=""
    internal var appid="2"
    internal var return_type="json"
    internal var page_source="1"
    internal var country:String?=""
    internal var mobile:String?=""
    internal var time:String?=""
    internal var captcha:String?=""
    internal var captcha_key:String?=""


    /**
     * Reading sign here fills it if it was empty. sms_type is added even when empty, while time,
     * country, mobile, captcha and captcha_key are left out when null or empty.
     */
    fun toMap(): HashMap<String, String> {
        val map= HashMap<String,String>()
        map["appchannel"]=appchannel
        map["appid"]=appid
        map["page_source"]=page_source
        map["return_type"]=return_type
        map["sign"]=sign
        if(!TextUtils.isEmpty(time))
            map["time"]=time!!
        if(!TextUtils.isEmpty(country))
            map["country"]=country!!
        if(!TextUtils.isEmpty(mobile))
            map["mobile"]=mobile!!
        map["sms_type"]=sms_type
        if(!TextUtils.isEmpty(captcha))
            map["captcha"]=captcha!!
        if(!TextUtils.isEmpty(captcha_key))
            map["captcha_key"]=captcha_key!!
        return map
    }
}
