/*
 * Holds one page of order results with paging counters; list stays null until assigned.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.MyOrderBean
import java.util.ArrayList

class OrderListBean {
    internal var total_page: Int = 0//总页数
    internal var total_num: Int = 0//返回记录总数
    internal var current_page: Int = 0//当前页
    internal var page_size: Int = 0//每页记录数
    internal var list: ArrayList<MyOrderBean>? = null
}
