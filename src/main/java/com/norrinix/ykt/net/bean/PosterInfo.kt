package com.norrinix.ykt.net.bean

/**
 * Layer type codes; VIEW is -1 and the rest run 0 to 3.
 */
val VIEW: Int = -1//继承了view
val BACKGROUND: Int = 0//背景
val TEXT: Int = 1//继承了text
val IMAGE: Int = 2//用户头像
val TEXTWITHBACKGROUND: Int = 3//两种一层的文字
