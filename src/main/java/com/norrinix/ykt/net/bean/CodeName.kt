/*
 * Pairs a name with a code; toString throws if the name is null.
 */
package com.norrinix.ykt.net.bean

open class CodeName(internal var cnname: String? = null) {
    internal var code: String? = null

    override fun toString(): String {
        return this.cnname!!
    }
}
