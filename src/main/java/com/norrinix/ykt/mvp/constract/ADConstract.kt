/*
 * Pairs a callback for a banner list with requests that load banners and report each ad as shown
 * or entered.
 */
package com.norrinix.ykt.mvp.constract

import com.norrinix.ykt.net.bean.AD

class ADConstract {
    interface View {
        fun onGetBannerData2Success(banners: MutableList<AD>?)
    }

    interface Presenter {
        fun getBannerData()
        fun adIsShowing(ad: AD)
        fun adIsEntered(ad: AD)
    }
}
