/*
 * Immutable result with an order number, a completion flag and an order type, all nullable.
 */
package com.norrinix.ykt.net.bean

data class CreateResourceBean(
    val order_num: String? = null,
    val is_complete: Int? = null,
    val order_type: Int? = null
)
