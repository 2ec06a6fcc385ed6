package com.norrinix.ykt.mvp.view.apply.anylayer

object Utils {
    /**
     * Query parameters of url as a map: "x://y?type=course&sourceId=3" gives {type=course,
     * sourceId=3}. Without "?" the whole string is read as the query; null gives an empty map.
     */
    fun urlSplit(url: String?): Map<String, String> =
        url?.substringAfter('?')?.split('&')?.filter { it.contains('=') }
            ?.associate { it.substringBefore('=') to it.substringAfter('=') } ?: emptyMap()
}
