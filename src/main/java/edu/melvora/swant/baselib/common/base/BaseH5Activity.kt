package edu.melvora.swant.baselib.common.base

import android.os.Bundle
import android.view.View

/**
 * A page that talks to the app through getH5Interface(). A subclass that is a click listener gets
 * a "确定" action in the bar.
 */
abstract class BaseH5Activity<T : H5InterfaceBean> : BaseWebViewActivity() {

    abstract override fun getH5Interface(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this is View.OnClickListener) setRightText("确定", this)
    }
}
