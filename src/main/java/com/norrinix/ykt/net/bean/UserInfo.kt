package com.norrinix.ykt.net.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserInfo : Serializable {

    internal var user_id: Long = 0

    var cert_id: Int = 0
    internal var class_name: String? = null

    internal var class_id: Int = 0

    /**
     * When reading JSON, Gson accepts either "name" or "user_name". When writing, it uses "name".
     */
    @SerializedName(value = "name", alternate = ["user_name"])
    internal var name: String = ""

    internal var signature: String = ""
    /**
     * Gson reads "userpic" or "thumb" and writes "userpic".
     */
    @SerializedName(value = "userpic", alternate = ["thumb"])
    internal var userpic: String? = ""

    /**补充字段-start*/
    /**
     * 1 男
     * 2 女
     * */
    internal var gender: String? = "1"

    internal var birthday: String? = ""       //生日

    internal var province: String? = ""    //省

    internal var city: String? = ""                    //城市

    internal var area: String? = ""            //区

    internal var address: String? =""         //详细地址

    internal var email: String? = ""          //邮箱

    /**
     * Gson reads "phone" or "mobile" and writes "phone".
     */
    @SerializedName(value = "phone", alternate = ["mobile"])
    internal var phone: String? = ""            //手机号码

    /**补充字段-end*/


    var current_location: String = ""
    /**
     * A non-null cancel is serialized together with the user, so its type must also be
     * Serializable.
     */
    var cancel: Cancel? = null

    //优学云扩展字段

    internal var user_ticket: String? = ""

    /**分数 */
    var credit: String? = ""

    /**等级图标*/
    var credit_rank: String? = ""

    /**是否是时代云用户 是1 否0*/
    var is_member: Int = 0

    internal var sumProblem: Int = 0

    internal var sumCredit: Int = 0

    internal var sumNode: Int = 0

    var havepwd: Int = 0

    /**证书总数*/
    @SerializedName(value = "ihma_count", alternate = ["cert_num"])
    internal var ihma_count: String = "0"

    /**订单条数*/
    internal var order_num: Int = 0

    /**消息条数*/
    internal var message_num: Int = 0

    /**优惠券数量*/
    var coupon_num: Int = 0

    /**收藏数*/
    internal var favorite_num: Int = 0

    var result_id: Int = 0

    internal var perfection: Int = 0

    /**1 跳转
     * 0不跳转*/
    internal var jump: Int = 0

    /**-1失败 不设置
     * 0成功 开启
     *1成功 关闭*/
    var is_mock: Int = -1
}

/**
 * Whether the account may be deleted: status 1 means a deletion is already under way, and message
 * says so.
 */
class Cancel : Serializable {
    var status = 0
    var message: String? = null
}
