/*
 * Holds one decoded server reply: the payload, error fields and a flag. getErrorMessage prefers
 * msg over errMsg, and getErrorCode returns flag as text.
 */
package com.norrinix.ykt.net

import android.text.TextUtils

/**
 * retrofit基础返回类
 */

class BR<out T> {

    internal var data: @UnsafeVariance T? = null//数据返回体
    internal var errCode: Int? = null
    internal var errMsg:String? = null
    internal var msg: String? = null
    internal var status: Int = 0
    internal var flag: Int=-1//状态码

    val errorMessage @JvmName("errorMessage") get() = getErrorMessage()

    /**
     * TextUtils.isEmpty treats null as empty, so this returns an empty string when both fields are
     * null or blank.
     */
    fun getErrorMessage(): String? {
        return if (TextUtils.isEmpty(msg)) {
            if(TextUtils.isEmpty(errMsg)) "" else errMsg
         }else {
            msg
        }
    }
    fun getErrorCode(): String {
        return flag.toString()
    }
}
