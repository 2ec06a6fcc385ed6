package com.norrinix.ykt.net.stract

import java.util.ArrayList

/**
 * coupon_status is the only parameter with a default, so callers may omit it and get 0.
 */
data class CouponBean(
    val coupon_id: String, //优惠券id
    val coupon_limit_money: String, //使用限制条件
    val coupon_type: String, // 优惠券类型
    val course_id: ArrayList<String>, //适用商品id
    val end_time: String, //优惠券结束时间
    val facevalue: String, //优惠券面值
    val name: String, //名称
    val owns_coupon_id: String, //拥有的优惠券id
    val product_id: ArrayList<String>,
    val remarks: String, //优惠券名称
    val scope_limit: String, //优惠券适用范围
    val start_time: String, //优惠券开始时间
    val type: String, //优惠券类型
    val type_name: String,
    val use_limit: String, //使用限制条件
    val use_requirement: String, //使用规则
    val coupon_status: Int = 0
)
