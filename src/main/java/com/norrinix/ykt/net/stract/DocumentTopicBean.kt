/*
 * Holds one page of DocumentTopBean items plus paging counters, all defaulting to zero.
 */
package com.norrinix.ykt.net.stract

import java.util.ArrayList

class DocumentTopicBean {
 internal var current_page: Int = 0
 internal var page_size: Int = 0
 internal var total_num: Int = 0
 internal var total_page: Int = 0
 internal var list: ArrayList<DocumentTopBean>? = null
}
