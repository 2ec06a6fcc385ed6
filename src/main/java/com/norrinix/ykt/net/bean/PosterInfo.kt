package com.norrinix.ykt.net.bean

/**
 * Layer type codes; VIEW is -1 and the rest run 0 to 3.
 */
val VIEW: Int = -1//继承了view
val BACKGROUND: Int = 0//背景
val TEXT: Int = 1//继承了text
val IMAGE: Int = 2//用户头像
val TEXTWITHBACKGROUND: Int = 3//两种一层的文字

/**
 * A share poster: its size in poster units, its layers, and how many posters there are to page
 * through (ids run from 0).
 */
class PosterInfo {
    var id: Int = 0
    var width: Int = 0
    var height: Int = 0
    var total: Int = 0
    var elements: List<Element>? = null
}
