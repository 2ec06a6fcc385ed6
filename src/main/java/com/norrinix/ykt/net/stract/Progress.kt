/*
 * Data record of learning position and scores, every value held as a String.
 */
package com.norrinix.ykt.net.stract

data class Progress(val id: String, 
val last_learn_lecture_id: String,
val last_learn_second: String,
val learn_rate: String,
val preview_test_score: String,
val review_test_score: String)
