/*
 * One exam record for a certificate: the user's score, the mark, resit, mock and pass Int fields,
 * and when it was added.
 */
package com.norrinix.ykt.net.bean

class ExamProgress {
    internal var id: Int = 0
    internal var cert_id: Int = 0
    internal var cert_name: String? = null
    internal var user_score: Int = 0
    internal var is_mark: Int = 0
    internal var is_resit: Int = 0
    internal var is_mock: Int = 0
    internal var is_pass: Int = 0
    internal var add_time: String? = null
}
