package com.norrinix.ykt.net.bean

/**
 * An answer to a question; is_public 0 hides the author's name.
 */
class Comment {
    var name: String? = null
    var thumb: String? = null
    var content: String? = null
    var picture: List<String>? = null
    var is_public: Int = 1
    var add_time: String? = null
}
