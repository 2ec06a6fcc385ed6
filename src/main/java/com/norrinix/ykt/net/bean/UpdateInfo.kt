/*
 * Update details, where contentString joins the content lines with newlines.
 */
package com.norrinix.ykt.net.bean

class UpdateInfo {

    internal var content: ArrayList<String>? = null

    internal var update = 0
    internal var url: String? = ""

    val contentString: String get() {
        val str = StringBuffer()
        // content must be set first or the !! throws; an empty list gives an empty string, and [a,
        // b] gives a, newline, b.
        for (it in 0 until content?.size!!) {
            str.append(content?.get(it))
            // no line break after the last entry
            if (it != content?.size!! - 1) {
                str.append("\n")
            }
        }
        return str.toString()
    }
}
