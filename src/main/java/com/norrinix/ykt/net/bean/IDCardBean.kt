/*
 * Immutable identity card record: card number, name, name pinyin, picture and picture size.
 */
package com.norrinix.ykt.net.bean

data class IDCardBean(
        val certPictureSize: CertPictureSize,
        val identity_card: String,
        val name: String,
        val name_pinyin: String,
        val picture: String
)
