/*
 * Adds the home index request and its callback to the ad banner contract, so the home view and
 * presenter must also implement the members of ADConstract.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.stract.HomeIndexBean

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class HomeConstract {
    interface View : BaseView, ADConstract.View {
        fun onGetHomeIndexSuccess(
            data: HomeIndexBean
        )
    }

    abstract class Presenter : BasePresenter(), ADConstract.Presenter {
        abstract fun getHomeIndex(isFrist: Boolean)
    }
}
