/*
 * Holds a coupon's name and face value, both kept as strings.
 */
package com.norrinix.ykt.net.stract

data class CouponMoneyBean(
    val name: String,
    val coupon_facevalue: String
)
