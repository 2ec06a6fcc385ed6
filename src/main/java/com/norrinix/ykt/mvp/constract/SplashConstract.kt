/*
 * Connects the splash screen to its presenter, combining the ad banner members with a config
 * request and a callback for a single ad.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.SplashAD

import edu.melvora.swant.baselib.common.base.BasePresenter
import edu.melvora.swant.baselib.common.base.BaseView

class SplashConstract {
    interface View : BaseView, ADConstract.View {
        /**
         * The inherited onGetBannerData2Success delivers a list instead.
         */
        fun onGetBannerDataSuccess(ad: SplashAD)
    }

    abstract class Presenter : BasePresenter(), ADConstract.Presenter {

        /**
         * Has no callback of its own in this View.
         */
        abstract fun getConfigs()
    }
}
