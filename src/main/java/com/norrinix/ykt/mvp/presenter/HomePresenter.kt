package com.norrinix.ykt.mvp.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrinix.ykt.mvp.constract.HomeConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.PBNESubscriber
import com.norrinix.ykt.net.bean.AD
import com.norrinix.ykt.net.bean.BannerData2
import com.norrinix.ykt.net.stract.HomeIndexBean
import edu.melvora.swant.baselib.common.base.net.RxUtil
import okhttp3.Request
import rx.Observable

/**
 * The home page sections and its banner, which comes from the ad platform. The first load shows
 * the progress dialog and its errors; a refresh runs quietly.
 */
class HomePresenter(var mView: HomeConstract.View?) : HomeConstract.Presenter() {
    override fun getHomeIndex(isFrist: Boolean) {
        addSubscription(Net.instance.apiService.getHomeIndex()
            .compose(RxUtil.applySchedulers())
            .subscribe(object : PBNESubscriber<BR<HomeIndexBean>>(if (isFrist) mView else null) {
                override fun onSuccess(t: BR<HomeIndexBean>?) {
                    super.onSuccess(t)
                    t?.data?.let { mView?.onGetHomeIndexSuccess(it) }
                }
            }))
    }

    /** A failed or unreadable answer leaves the banner to its placeholder. */
    override fun getBannerData() {
        addSubscription(Observable.fromCallable {
            Net.instance.okHttpClient.newCall(Request.Builder()
                .url("https://adopenapi.adplatform.example/api/v1/plutus/json/AD_PLACEMENT_ID").build()).execute().body!!.string()
        }.compose(RxUtil.applySchedulers()).subscribe({
            val bean: BR<BannerData2> = Gson().fromJson(it, object : TypeToken<BR<BannerData2>>() {}.type)
            mView?.onGetBannerData2Success(bean.data?.list?.toMutableList())
        }, {}))
    }

    override fun adIsShowing(ad: AD) = adShown(ad)

    override fun adIsEntered(ad: AD) = adEntered(ad)
}
