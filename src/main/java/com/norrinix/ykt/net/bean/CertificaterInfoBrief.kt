/*
 * Open certificate summary bean whose custom_name serves as its string form and whose name can be
 * split into three display parts.
 */
package com.norrinix.ykt.net.bean

open class CertificaterInfoBrief {

    internal var name: String  = ""
    internal var custom_name: String  = ""
    internal var add_time: String? = null
    internal var cert_id: Int = 0
    internal var cert_rate: Int = 0
    internal var days: Int = 0
    internal var days_remaining: Int = 0
    internal var expire_time: String? = null
    internal var id: Int  = 0
    internal var last_learn_course_id: Int = 0
    internal var last_time: String? = null
    internal var status: Int  = 0
    internal var user_id: Int = 0


    internal var cert_type: Int? = 1
    internal var cert_continue: Int?  = 0
    internal var cert_continue_rate: Int?  = 0
    internal var cert_continue_year: Int?  = 0
    internal var cert_continue_days_remaining: Int? = 0
    internal var last_continue_learn_course_id: Int? = 0


    /**
     * Checks run in order, so IHMA wins over 技能证书, and 技能证书 wins over plain 证书; a name matching
     * none gives three nulls. An IHMA name splits at 7 chars and at 8 from the end, so 20 chars
     * give 7, 5 and 8, and it needs at least 15 chars or substring throws. The keyword branches
     * take the first 2 chars, then up to the keyword, then the keyword onward, so ABCD证书 gives AB,
     * CD and 证书.
     */
    fun getSplitName(): Array<String?> {
        var split = arrayOfNulls<String>(3)
        if(name.contains("IHMA")) {
            split[0] = name.substring(0, 7)// 前7个字符
            split[1] = name.substring(7, name.length-8)// 中间的字符 第7个到倒数第8个之前
            split[2] = name.substring(name.length-8)// 后8个字符
        } else if(name.contains("技能证书")) {
            val indexOf = name.indexOf("技能证书")
            split[0] = name.substring(0, 2)// 前2个字
            split[1] = name.substring(2, indexOf)// 中间的字符 中间到 技能证书 的位置
            split[2] = name.substring(indexOf)// 从 技能证书 到结尾
        } else if(name.contains("证书")) {
            val indexOf = name.indexOf("证书")
            split[0] = name.substring(0, 2)// 前2个字
            split[1] = name.substring(2, indexOf)// 中间的字符 中间到 证书 的位置
            split[2] = name.substring(indexOf)// 后面几个字
        }
        return split
    }

    /**
     * Any toString display shows custom_name, not name.
     */
    override fun toString(): String {
        return custom_name
    }
}
