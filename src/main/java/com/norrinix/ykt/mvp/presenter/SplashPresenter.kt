package com.norrinix.ykt.mvp.presenter

import android.os.Build
import com.norrinix.ykt.net.bean.AD
import java.util.Arrays

/**
 * The JSON is built by string concatenation, so the AD fields and Build values are inserted
 * exactly as they are.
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
                // SUPPORTED_ABIS exists from API 21 and is rendered as a bracketed list such as
                // [arm64-v8a, armeabi-v7a].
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
