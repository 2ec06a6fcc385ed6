package com.norrinix.ykt.net.bean

/**
 * One credit record: a declaration (is_consume 1, type counts A=1, B=2 ...; status 0 under review,
 * 1 passed, 2 refused) or a certificate renewal that spent credits.
 */
class CreditHistroyBean {
    var is_consume = 1
    var type = 1
    var name: String? = null
    var credit: String? = null
    var add_time: String? = null
    var status = 0
}
