/*
 * Gson-mapped description of one layout element, covering text, colours, images, size, padding and
 * offsets. Most nullable numeric fields have getters that read null as zero, so callers never see
 * null. The width and resourse properties derive layout-ready values from the raw fields.
 */
package com.norrinix.ykt.net.bean

import android.text.TextUtils
import android.widget.RelativeLayout
import com.google.gson.annotations.SerializedName

class Element{

    /**
     * If Gson or a caller stores null, this getter returns 0. The other numeric fields with custom
     * getters follow the same pattern.
     */
    var id : Int? = 0
        get() = field ?: 0
    var type : Int = 1
    var radius : Int? = 0
        get() = field ?: 0
    var text : String? = ""
    var color : String? = "ffffff"
    @SerializedName("width")
    var width_2 : Float? = 0f
        get() = field ?: 0f
    var height : Float? = 0f
        get() = field ?: 0f
    var url : String? = ""
    /**
     * Defaults to 24, but an explicit null reads back as 0, not 24.
     */
    var size : Float? = 24f
        get() = field ?: 0f
    var background : String? = null
    var background_png : String? = null
    var padding : Array<Int?>? = null
    var offset_x : Float? = 0f
        get() = field ?: 0f
    var offset_y : Float? = 0f
        get() = field ?: 0f
    var top : Float? = 0f
        get() = field ?: 0f
    var left : Float? = 0f
        get() = field ?: 0f
    var right : Float? = 0f
        get() = field ?: 0f
    var round : Boolean? = null
    var target : Int? = null
    var max_lines : Int? = null
    var max_ems : Int? = null
    var italic: Boolean? = null
    var bold : Boolean? = null
    var ready = false

    // Layout width in pixels, or WRAP_CONTENT when no positive width is set
    val width : Int get() {
        // Both missing and non-positive widths become WRAP_CONTENT. Otherwise the value is
        // truncated, so a width of 12.7 gives 12.
        if (width_2==null || width_2!! <= 0) return RelativeLayout.LayoutParams.WRAP_CONTENT
        return width_2!!.toInt()
    }

    /**
     * Returns the first non-empty value among url, background and background_png, or "" when all
     * three are empty or null.
     */
    val resourse: String get() {
        if (!TextUtils.isEmpty(url)){
            return url!!
        }
        if (!TextUtils.isEmpty(background)){
            return background!!
        }
        if (!TextUtils.isEmpty(background_png)){
            return background_png!!
        }
        return ""
    }

}
