/*
 * Mock exam summary: score, mark and pass fields, and the mock attempt count.
 */
package com.norrinix.ykt.net.bean

class Mock {
    internal var id: Int = 0
    internal var score: Int = 0
    internal var is_mark: Int = 0
    internal var is_pass: Int = 0
    internal var mock_times: Int = 0
}
