/*
 * Serializable order record that exposes its fields through OrderBean, mapping the id to
 * order_num, the price to pay_fee and the cover to picture.
 */
package com.norrinix.ykt.net.bean

import java.io.Serializable

class OrderInfo : Serializable, OrderBean {

    internal var order_num: String? = null
    var order_type: Int = 15
    var pay_fee: Float = 0.toFloat()
    var name: String = ""
    var picture: String = ""
    var pay_time: String = ""
    var add_time: String = ""
    var order_status: Int = 0
    var start_time: String = ""
    var end_time: String = ""
    var cert_id: Int = 0
    var days: Int = 0
    var flag: Int = 0

    override fun getOrderType(): Int {
        return order_type
    }

    override fun getGoodsId(): String {
        // Throws NullPointerException when order_num was never set, since it defaults to null.
        return order_num!!
    }

    override fun getGoodsName(): String {
        return name
    }

    override fun getGoodsPrice(): Float {
        return pay_fee
    }

    override fun getGoodsCover(): String {
        return picture
    }

    override fun getEnableTime(): String {
        // Joins days between the two literals, so days = 30 gives "激活后30天".
        return "激活后$days"+"天"
    }
}
