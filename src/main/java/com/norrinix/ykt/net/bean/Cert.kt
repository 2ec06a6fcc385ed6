/*
 * Data class pairing an Int height and an Int width.
 */
package com.norrinix.ykt.net.bean

data class Cert(
    val height: Int,
    val width: Int
)
