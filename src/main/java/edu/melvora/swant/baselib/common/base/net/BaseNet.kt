package edu.melvora.swant.baselib.common.base.net

import edu.melvora.swant.baselib.common.HTTP_REQUEST_TIMEOUT_SECOND
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Holds the one OkHttp client that every Retrofit service and raw call shares, and the Retrofit
 * objects per base URL. When the system property [SERVER] is set (e.g. "http://127.0.0.1:8080"),
 * every request goes to that address instead, path and query kept.
 */
abstract class BaseNet {
    companion object {
        const val SERVER = "ykt.server"
    }

    protected val retrofitMap = HashMap<String, Retrofit>()
    protected val mRetrofitLock = Any()

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(HTTP_REQUEST_TIMEOUT_SECOND, TimeUnit.SECONDS)
            .readTimeout(HTTP_REQUEST_TIMEOUT_SECOND, TimeUnit.SECONDS)
            .writeTimeout(HTTP_REQUEST_TIMEOUT_SECOND, TimeUnit.SECONDS)
            .addInterceptor(getInterceptor())
            .addInterceptor { chain ->
                val server = System.getProperty(SERVER)?.toHttpUrl()
                val request = chain.request()
                if (server == null) chain.proceed(request)
                else chain.proceed(request.newBuilder().url(request.url.newBuilder()
                    .scheme(server.scheme).host(server.host).port(server.port).build()).build())
            }
            .build()
    }

    abstract fun getRetrofit(url: String): Retrofit

    abstract fun getInterceptor(): Interceptor
}
