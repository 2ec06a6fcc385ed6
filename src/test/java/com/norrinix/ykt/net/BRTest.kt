/*
 * Checks the order in which BR picks its error text: msg when it is not empty, else errMsg, else
 * an empty string.
 */
package com.norrinix.ykt.net

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BRTest {
    private fun br(msg: String?, errMsg: String?) = BR<Any>().apply { this.msg = msg; this.errMsg = errMsg }

    @Test
    fun errorMessagePrefersMsgThenErrMsgThenEmpty() {
        assertEquals("msg", br("msg", "err").getErrorMessage())
        // An empty msg counts as missing, so errMsg is used.
        assertEquals("err", br("", "err").getErrorMessage())
        assertEquals("", br(null, null).getErrorMessage())
    }
}
