package com.norrinix.ykt.net.stract

/**
 * 班级信息
 */
data class Class(
    val icon: String,            //"班级图标"
    val id: String,              //"班级id"
    var name: String             //"班级名字"
)
