/*
 * A test record whose is_mark and score start null and whose other Ints start at zero.
 */
package com.norrinix.ykt.net.bean

class Test {
    internal var id: Int = 0
    internal var is_mark: Int? = null
    internal var score: Int? = null
    internal var is_pass: Int = 0
    internal var test_status = 0
    internal var test_times = 0

}
