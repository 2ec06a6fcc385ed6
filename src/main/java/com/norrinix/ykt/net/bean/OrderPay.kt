/*
 * Holds item, price and coupon fields for a payment; only owns_coupon_id has no default and must
 * be given.
 */
package com.norrinix.ykt.net.bean

data class OrderPay(
        val coupon_facevalue: Double = 0.0,
        val coupon_name: String?=null,
        val days: Int? = null,
        val id: String? = null,
        val name: String? = null,
        val owns_coupon_id:Int,
        val picture: String? = null,
        val price: Double = 0.0
)
