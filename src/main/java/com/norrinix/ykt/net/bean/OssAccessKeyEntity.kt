package com.norrinix.ykt.net.bean

/**
 * Temporary OSS upload credentials; expire is a time in ms, files go to host under dir and are
 * read back from fileUrl.
 */
class OssAccessKeyEntity {
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
    var expiration: String? = null
    var expire: Long? = 0
    var dir: String? = null
    var host: String? = null
    var fileUrl: String? = null
}
