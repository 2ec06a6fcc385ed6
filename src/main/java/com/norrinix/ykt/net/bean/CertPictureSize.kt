/*
 * Pairs a Cert size with a SkillCert, and both are required at construction.
 */
package com.norrinix.ykt.net.bean

data class CertPictureSize(
    val cert: Cert,
    val skill_cert: SkillCert
)
