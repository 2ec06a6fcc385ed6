/*
 * Holds one points order's goods, stock and payment fields; all are mutable and every field except
 * goods_status is nullable, with empty strings, zero or null as defaults.
 */
package com.norrinix.ykt.net.bean

class PointsOrder {
    var id: String? = null
    var toods_type: String? = ""
    var goods_img: String? = null
    var goods_picture: ArrayList<String>? = null
    var goods_name: String? = ""
    var goods_sn: String? = ""
    var goods_description: String? = null
    var goods_sale: Int? = 0
    var goods_number: Int? = 0
    var goods_points: String? = ""
    var goods_status: Int = 0
    var goods_message: String? = null
    var goods_expire_time: String? = null
    var pay_time: String? = null
    var credit: Int? = 0
    var order_id:String?=null
}
