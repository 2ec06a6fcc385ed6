package com.norrinix.ykt.mvp.view.mine

import android.webkit.JavascriptInterface
import edu.melvora.swant.baselib.common.base.BaseH5Activity
import edu.melvora.swant.baselib.common.base.H5InterfaceBean
import edu.melvora.swant.baselib.util.IntentUtil

/**
 * 帮助中心: the H5 help page named by the "title" and "url" extras. The page can dial the hot line
 * through "android".call(tel).
 */
class HelpCenterActivity : BaseH5Activity<HelpCenterActivity.HelpCenterInterface>() {
    val interfaze = HelpCenterInterface()

    override fun getH5Interface(): HelpCenterInterface = interfaze

    inner class HelpCenterInterface : H5InterfaceBean {
        override fun toString(): String = "android"

        @JavascriptInterface
        fun call(tel: String) = startActivity(IntentUtil.getCallPhoneIntent(tel))
    }
}
