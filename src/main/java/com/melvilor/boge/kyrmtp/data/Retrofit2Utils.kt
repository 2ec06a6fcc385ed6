package com.melvilor.boge.kyrmtp.data

import android.content.Context
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.Net
import retrofit2.Retrofit

/**
 * The live room's services sit on the app's API address and share its client.
 */
object Retrofit2Utils {
    @JvmStatic
    fun getInstance(context: Context): Retrofit = Net.instance.getRetrofit(Const.URL.API)
}
