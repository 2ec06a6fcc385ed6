package com.norrinix.ykt.net.stract

//确认订单bean
data class CheckOrderBean(
    val flag: Int,  //订单是否拥有已付款课程
    val order_num: String   //订单号
)
