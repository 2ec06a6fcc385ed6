/*
 * Shows a graphic captcha fetched from the SSO API and keeps the key that goes with it. initImage
 * enqueues the request, and its callback parses captcha_key from the Set-Cookie header. It then
 * posts to the UI thread to decode the body, re-encode it as PNG and load the bytes through Glide.
 * A pointer-up touch starts a new fetch.
 */
package com.norrinix.ykt.wiget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norrinix.ykt.net.Net

import java.io.ByteArrayOutputStream

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import edu.melvora.swant.baselib.util.T

open class CaptchaCodeView : ImageView {
    constructor(context: Context) : this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
    }

    /**
     * Empty until a response's Set-Cookie header yields a captcha_key segment; a response without
     * one leaves the previous value in place.
     */
    var captcha_key = ""
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Android reports ACTION_POINTER_UP when a non-primary pointer lifts; that event reloads
        // the captcha and is consumed, while all other events go to ImageView's own handling.
        if (event!!.action == MotionEvent.ACTION_POINTER_UP){
            initImage()
            return true
        }
        return super.onTouchEvent(event)
    }

    fun initImage() {
        Net.getInstance().getSSOApiService().getCaptcha().enqueue(object :Callback<ResponseBody>{

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                T.show(context,"获取图形验证码失败")
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>?
            ) {
                if(null==response || null==response.body()){
                    T.show(context,"获取图形验证码失败")
                    return
                }
                // The captcha key is delivered as a cookie attribute
                val cookie = response?.headers()?.get("Set-Cookie")
                // Example: "captcha_key=ab12; Path=/" splits into two segments and the first
                // becomes "ab12". A header with no ";" is not parsed at all, and if several
                // segments match, the last one wins.
                if (cookie!!.contains(";")) {
                    val cookies = cookie.split(";")
                    for (s: String in cookies) {
                        if (s.contains("captcha_key")
                        ) {
                            captcha_key = s.replace("captcha_key=", "")
                        }
                    }
                }
                val inputStream = response.body()!!.byteStream()
                // Decoding and the Glide load run on the UI thread via post, and Glide is told to
                // write nothing to disk for these bytes.
                post {
                    val bmp = BitmapFactory.decodeStream(inputStream)
                    val outputStream = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    val bytes = outputStream.toByteArray()
                    Log.i("bytes[0]", "${bytes[0]}")
                    Glide.with(context)
                        .load(bytes)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(this@CaptchaCodeView)
                    outputStream.close()
                    // Glide was handed the PNG byte array rather than this bitmap.
                    bmp.recycle()

                }
            }
        })
    }

}
