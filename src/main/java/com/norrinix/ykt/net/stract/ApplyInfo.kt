package com.norrinix.ykt.net.stract

class ApplyInfo {
    var address :HashMap<String,String>? = null
    var identity :HashMap<String,String>? = null
    var apply:HashMap<String,String>? = null
}
