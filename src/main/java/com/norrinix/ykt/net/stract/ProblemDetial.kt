/*
 * Pairs one Problem with its Comment replies; both stay null until set.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.Comment
import com.norrinix.ykt.net.bean.Problem

class ProblemDetial {
    internal var detail: Problem? = null

    internal var reply_list: ArrayList<Comment>? = null

}
