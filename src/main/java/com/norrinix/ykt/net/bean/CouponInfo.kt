/*
 * An immutable pair of a coupon's face value and name, both strings.
 */
package com.norrinix.ykt.net.bean

class CouponInfo(val facevalue:String,val name:String) { }
