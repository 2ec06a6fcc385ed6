package com.melvilor.boge.kyrmtp.data

/**
 * One line of the live room's chat: type 1 is a red packet, 2 text with face codes, else plain text.
 */
class KYRmtpMessageBean(
    val type: Int,
    val userName: String?,
    val content: String?,
    val userIcon: String? = null,
    val redPocketNum: String? = null
)
