/*
 * Splits an OSS host URL into bucket and endpoint, and reports whether every positive-type list
 * item has an uploaded URL.
 */
@file:JvmName("OssUpdatePresenterKt")

package edu.melvora.swant.common.ossupdater

import edu.melvora.swant.common.bean.FileInfo

fun getEndPoint(host: String?): String? {
    return host?.substring(host.indexOf(".") + 1)
}

fun getBucketName(host: String?): String? {
    return host?.substring(host.indexOf("//") + 2, host.indexOf("."))
}

fun allSuccess(images: List<FileInfo>?): Boolean {
    images?.let {
        if (it.isNotEmpty()) {
            it.forEach { item -> item.let { if (item.type!! > 0 && item.url.isNullOrEmpty()) return false } }
        }
    }
    return true
}
