/*
 * Retrofit interface that fetches a captcha and posts form-encoded verify-code requests. The two
 * verify-code methods hit the same path: one returns the raw body as a Call, the other an rx
 * Observable of a parsed BR.
 */
package com.norrinix.ykt.net.api

import com.norrinix.ykt.net.BR

import java.util.HashMap
import java.util.Objects

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

import rx.Observable

interface SSO9FirstApi {

    @GET("user/captcha?m=client")
    fun getCaptcha(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/mobile_verify_code")
    fun sendVerifyCode2(@FieldMap request: HashMap<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/mobile_verify_code")
    fun sendVerifyCode(@FieldMap request: HashMap<String, String>): Observable<BR<Objects>>
}
