package edu.melvora.swant.baselib.common.base

import android.content.Context

/**
 * A view that can also supply its Context.
 */
interface BaseContextView : BaseView {
    fun getContext(): Context
}
