/*
 * Wraps one nullable ExtraEntry in extras, which starts out null.
 */
package com.norrinix.ykt.Jpush

import com.norrinix.ykt.net.stract.ExtraEntry

class ExtraBean {
    internal var extras:ExtraEntry?=null
}
