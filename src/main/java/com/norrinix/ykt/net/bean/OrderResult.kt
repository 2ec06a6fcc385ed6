/*
 * Exposes course or course-book order fields through the OrderBean getters, and as a Serializable
 * type it can be stored or passed as one object.
 */
package com.norrinix.ykt.net.bean

import java.io.Serializable

/**
 * 课程和课册
 */
class OrderResult : Serializable , OrderBean {
    internal var price: Float = 0f
    internal var name: String? = null
    internal var order_num: String? = ""
    internal var picture: String? = null
    internal var days: Int = 0
    internal var order_type: Int = 15
    internal var flag: Int = 0//（0课程，1课册）
    override fun getGoodsId() = order_num!!

    override fun getGoodsName() = name!!

    override fun getGoodsPrice() = price

    override fun getGoodsCover() = picture!!

    /**
     * Builds the validity text from days; for example, days 30 gives 激活后30天.
     */
    override fun getEnableTime() = "激活后" + days + "天"

    override fun getOrderType() =order_type
}
