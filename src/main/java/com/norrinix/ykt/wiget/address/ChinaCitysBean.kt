package com.norrinix.ykt.wiget.address

/**
 * The bundled province/city/area list read by CityPickerActivity.
 */
class ChinaCitysBean {
    var data: ChinaCitys? = null
}

class ProvinceBean {
    var id = 0
    var name: String? = null

    override fun toString() = name ?: ""
}

/**
 * A city (parent_city_id 0) of province parent_id, or an area of city parent_city_id; code is what
 * the picker returns.
 */
class CityBean(var name: String? = null) {
    var id = 0
    var parent_id = 0
    var parent_city_id = 0
    var code: String? = null

    override fun toString() = name ?: ""
}
