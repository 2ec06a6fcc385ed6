/*
 * Builds the app's Retrofit clients and its two service interfaces on top of BaseNet. getRetrofit
 * caches one Retrofit per base URL under mRetrofitLock, using the shared okHttpClient, RxJava call
 * adapters and Gson conversion. getApiService and getSSOApiService each create their interface on
 * first use and keep it in a companion field. getInterceptor returns an OkHttp interceptor that
 * adds platform, version and the current token to each request it handles.
 */
package com.norrinix.ykt.net

import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.api.Api
import com.norrinix.ykt.net.api.SSO9FirstApi
import edu.melvora.swant.baselib.common.base.net.BaseNet
import edu.melvora.swant.util.LogUtils
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class Net private constructor() : BaseNet() {

    companion object {

        /**
         * One shared instance, created on first access under a lock. The private constructor keeps
         * callers from making others.
         */
        val instance: Net by lazy(mode =LazyThreadSafetyMode.SYNCHRONIZED) {
            Net()
        }
        @JvmName("get") fun getInstance() = instance

        /**
         * Cached service proxies, filled lazily by the getters below and reused afterwards.
         */
        private var api: Api? = null
        private var sso_api:SSO9FirstApi? = null

    }


    /**
     * Repeated calls with the same url return the same Retrofit. Building under the lock stops two
     * threads from creating separate instances for one url.
     */
    override fun getRetrofit(url: String): Retrofit {
        synchronized(mRetrofitLock) {
            if (retrofitMap[url] != null) {
                return retrofitMap[url]!!
            }
            val retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Call callbacks on the main thread, as Retrofit gives them on Android
                    .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
                    .build()
            retrofitMap[url] = retrofit
            return retrofit
        }
    }


    fun getApiService(): Api {

        if (api==null){
            val retrofit = getRetrofit(Const.URL.API)
            api = retrofit.create(Api::class.java)
        }
        return api!!
    }


    val apiService @JvmName("api") get() = getApiService()
    val sSOApiService @JvmName("sso") get() = getSSOApiService()

    fun getSSOApiService(): SSO9FirstApi {

        if (sso_api==null){
            val retrofit = getRetrofit(Const.URL.SSOAPI)
            sso_api = retrofit.create(SSO9FirstApi::class.java)
        }
        return sso_api!!
    }

    override fun getInterceptor(): Interceptor {
        // Add URL parameter
        return Interceptor { chain ->
            val request = chain.request()
            // The token is read on every request, so a token saved after login applies to the next
            // call without rebuilding Retrofit. App.token must be non-null here, or the !! throws.
            val url = request.url.newBuilder()
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("version", "3.0.6")
                    .addQueryParameter("user_ticket", App.token!!)
                    .build()
            val builder = request.newBuilder()
            // the ticket is masked so it does not end up in the log
            LogUtils.e("TAG============" + url.newBuilder().setQueryParameter("user_ticket", "***").build())
            // Only the URL changes. Headers and body pass through from the original request.
            chain.proceed(builder.url(url).build())
        }
    }
}
