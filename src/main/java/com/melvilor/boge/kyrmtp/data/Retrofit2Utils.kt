package com.melvilor.boge.kyrmtp.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.Net
import retrofit2.Retrofit

/**
 * The live room's services sit on the app's API address and share its client; their replies come
 * back on the main thread, as Retrofit gives them on Android.
 */
object Retrofit2Utils {
    private val retrofit by lazy {
        Net.instance.getRetrofit(Const.URL.API).newBuilder().callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
    }

    @JvmStatic
    fun getInstance(context: Context): Retrofit = retrofit
}
