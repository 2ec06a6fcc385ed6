/*
 * A CodeName built with the label 全部区域 whose city list starts null.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.City
import com.norrinix.ykt.net.bean.CodeName

class Province : CodeName("全部区域") {
    internal var city: ArrayList<City>? = null
}
