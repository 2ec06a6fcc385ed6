/*
 * Holds one page of results of element type T with paging counters; list stays null until set.
 */
package com.norrinix.ykt.net.stract

class PageBean<T> {
    internal var flag: Int = 0
    internal var sumOfCredits: Int = 0
    internal var total_page: Int = 0
    internal var total_num: Int = 0
    internal var current_page: Int = 0
    internal var page_size: Int = 0
    internal var list: List<T>? = null
}
