/*
 * Describes one order with its item lines, prices, payment amounts and an optional coupon; any
 * field not supplied is null or takes its preset default.
 */
package com.norrinix.ykt.net.bean

data class MyOrderBean(
    val add_time: String?=null,
    val c_coupon_id: String?=null,
    val facevalue: String?=null,
    val orderDetails: ArrayList<OrderDetail>,
    val order_id: String,
    val order_num: String,
    val order_pay_price: Double?=null,
    val order_status: String = "1",
    val order_total_price: Double?=null,
    val order_type: String,
    var pay_fee: String = "0.00",
    val pay_ios_coin: String = "0.00",
    val pay_str: String? = null,
    val pay_android_str: String = "0.00",
    val pay_time: String? = null,
    val pay_xz_coin: String = "0.00",
    val couponInfo: CouponInfo?=null
)
