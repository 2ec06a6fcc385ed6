/*
 * An immutable height and width pair, with data-class equality and copy.
 */
package com.norrinix.ykt.net.bean

data class SkillCert(
        val height: Int,
        val width: Int
)
