/*
 * Receives upload results: success, or a failure message with a dismiss flag.
 */
package edu.melvora.swant.common.ossupdater

import edu.melvora.swant.baselib.common.base.BaseView

interface OssUpdateView : BaseView {
    fun onUpdateSuccess()
    fun onUpdatefaild(msg: String, dismiss: Boolean)
}
