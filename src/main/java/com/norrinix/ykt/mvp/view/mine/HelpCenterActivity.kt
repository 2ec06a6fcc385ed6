package com.norrinix.ykt.mvp.view.mine

import edu.melvora.swant.baselib.common.base.BaseWebViewActivity

/**
 * 帮助中心: the H5 help page named by the "title" and "url" extras.
 */
class HelpCenterActivity : BaseWebViewActivity()
