/*
 * Fetches the splash banner and the config dictionaries, and reports ad impressions and clicks to
 * an ad statistics service. The two fetches go through RxUtil's scheduler transformer and are
 * registered with addSubscription, and their subscribers are given a null view. Ad reports bypass
 * Rx and are queued directly on the shared OkHttp client.
 */
package com.norrinix.ykt.mvp.presenter

import android.os.Build
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.SplashConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.AD
import com.norrinix.ykt.net.bean.BannerData
import com.norrinix.ykt.net.stract.DictBean
import edu.melvora.swant.baselib.common.base.net.RxUtil
import java.io.IOException
import java.util.Arrays
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The splash ad (the first of the app's top ads) and the dictionaries of the configs, which are
 * fetched only when the server has a newer version than the stored one.
 */
class SplashPresenter(var mView: SplashConstract.View?) : SplashConstract.Presenter() {
    override fun getBannerData() {
        addSubscription(Net.instance.apiService.getBannerData(1)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<List<BannerData>>>(null) {
                override fun onSuccess(t: BR<List<BannerData>>?) {
                    // Only the first banner is passed on; an empty or missing list produces no
                    // callback.
                    t?.data?.firstOrNull()?.let { mView?.onGetBannerDataSuccess(it) }
                }
            }))
    }

    override fun getConfigs() {
        // The stored dictionary version is sent with the request; if there are no preferences or
        // no saved value, it falls back to 0.
        addSubscription(Net.instance.apiService.getConfigs(App.sp?.getFloat(Const.SP.DICT_VERSION, 0f) ?: 0f)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<DictBean>>(null) {
                override fun onSuccess(t: BR<DictBean>?) {
                    // The received dictionary is saved together with the config_version it
                    // carries.
                    t?.data?.let { App.saveConfigs(it.config_version, it) }
                }
            }))
    }

    override fun adIsShowing(ad: AD) = adShown(ad)

    override fun adIsEntered(ad: AD) = adEntered(ad)
}

/** Tells the ad platform that an ad was shown. */
fun adShown(ad: AD) = report(Request.Builder().url("https://statistics.adplatform.example/1.gif?placeId=${ad.placeId}&id=${ad.id}&success=1").build())

/** Tells the ad platform that an ad was clicked. */
fun adEntered(ad: AD) = report(Request.Builder().url("https://collect.adplatform.example/api/v1/adverts/statistics/")
    .post(getPostBody(ad).toRequestBody("application/json".toMediaTypeOrNull())).build())

/** Fire and forget: the answer and any failure are ignored. */
private fun report(request: Request) = Net.instance.okHttpClient.newCall(request).enqueue(object : Callback {
    override fun onFailure(call: Call, e: IOException) {}

    // Closing the response releases its body and connection, since nothing reads it.
    override fun onResponse(call: Call, response: Response) = response.close()
})

/**
 * Builds the click report JSON by string concatenation, inserting the ad fields and device values
 * as quoted strings.
 */
fun getPostBody(ad: AD): String {
    val body = ("{\"advertTableId\": \"" + ad.id + "\","
            +"\"channelId\": \"" + ad.channelId + "\","
            +"\"terminal\": \""+3+"\","
            +"\"applicationVersion\": \""+"3.0.6"+"\","
            +"\"cache\": \"本地缓存\","
            +"\"phoneModel\": \""+Build.MODEL+"\","
            +"\"phoneSystemVersion\": \""+Build.VERSION.SDK_INT+"\","
            +"\"cpuFramework\": \""+
            if (Build.VERSION.SDK_INT >= 21){
                // On API 21 and above, all supported ABIs are written in Arrays.toString form, for
                // example "[arm64-v8a, armeabi-v7a]"; older devices give the single CPU_ABI.
                Arrays.toString(Build.SUPPORTED_ABIS)
            }else{
                Build.CPU_ABI
            }
            +"\","
            +"\"resolution\": \"\","
            +"\"operatingSystem\": \""+Build.VERSION.RELEASE+"\""
            +"}")
    return body
}
