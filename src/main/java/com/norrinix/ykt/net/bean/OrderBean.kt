/*
 * Read-only view of a purchasable item: its type, id, name, price, cover and enable-time text.
 */
package com.norrinix.ykt.net.bean

interface OrderBean {
    fun getOrderType(): Int

    fun getGoodsId(): String

    fun getGoodsName(): String

    fun getGoodsPrice(): Float

    fun getGoodsCover(): String

    fun getEnableTime(): String
}
