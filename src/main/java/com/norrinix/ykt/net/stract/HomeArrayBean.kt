/*
 * Read-only bundle of home and menu items, an advert and title.
 */
package com.norrinix.ykt.net.stract

data class HomeArrayBean(
    val arrayList: List<HomeBean>,
    val menu: List<HomeBean>,
    val advert: AdvertBean,
    val title: String,
)
