/*
 * Groups one application's address, identity and apply maps with its list of work-history entries.
 */
package com.norrinix.ykt.net.stract

import com.norrinix.ykt.net.bean.Work

class ApplyInfo {
    var address :HashMap<String,String>? = null
    var identity :HashMap<String,String>? = null
    var apply:HashMap<String,String>? = null
    var works: ArrayList<Work>? = null
}
