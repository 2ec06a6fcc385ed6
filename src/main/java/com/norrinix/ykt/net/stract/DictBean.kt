/*
 * Groups dictionary lists and configuration values, all mutable and unset by default.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.CodeName

class DictBean {
    internal var degree: ArrayList<CodeName>? = null
    internal var creditType: ArrayList<ScoreValue>? = null
    internal var province: ArrayList<Province>? = null
    internal var customServiceTel: String? = null
    /**
     * The numeric settings read as zero until they are assigned, the same as a real zero.
     */
    internal var config_version: Float = 0.toFloat()
    internal var testPassScore: Int = 0
    internal var testTime: Int = 0
}
