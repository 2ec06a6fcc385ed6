package com.norrinix.ykt.net.bean

/**
 * A points application type, picked in ItemSelectBSDialog.
 */
class ApplyType : BSDItem {
    var id: String? = null
    var name: String? = null
}
