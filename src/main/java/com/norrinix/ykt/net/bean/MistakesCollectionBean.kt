package com.norrinix.ykt.net.bean

import java.io.Serializable

/**
 * A wrong answer in an exam result: the question's number in the paper, its text and the right
 * answer.
 */
class MistakesCollectionBean : Serializable {
    var num: Int = 0
    var title: String? = null
    var answer: String? = null
}
