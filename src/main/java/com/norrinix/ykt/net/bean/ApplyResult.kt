/*
 * Bean holding a single workId, which is zero until set.
 */
package com.norrinix.ykt.net.bean

class ApplyResult {

    internal var workId = 0

}
