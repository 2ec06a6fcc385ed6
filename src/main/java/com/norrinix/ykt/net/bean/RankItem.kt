package com.norrinix.ykt.net.bean

/**
 * A row of the points ranking.
 */
class RankItem {
    var credit_rank = 0
    var name: String? = null
    var thumb: String? = null
    var credit: String? = null
}
