package edu.melvora.swant.baselib.common.base

import android.content.Context

/**
 * A view that can also supply a Context, which may be null.
 */
interface BaseContextView : BaseView {
    fun getContext(): Context?
}
