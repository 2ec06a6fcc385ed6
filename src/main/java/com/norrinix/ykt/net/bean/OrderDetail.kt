/*
 * Immutable record of one order line: product name, type, price, validity, and the linked course
 * and certificate ids.
 */
package com.norrinix.ykt.net.bean

data class OrderDetail(
    val name: String,
    val order_num: String,
    val order_product_type: Int,
    val picture: String,
    val price: String,
    val product_type: String,
    val validity: String,
    val course_id: String,
    val cert_id: String
)
