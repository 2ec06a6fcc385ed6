/*
 * Sends profile updates and uploads image files for the user, reporting success to the optional
 * view. Both requests run on the IO scheduler, deliver results on the main thread and are
 * registered with addSubscription.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.UserInfoConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import java.io.File
import java.util.ArrayList
import java.util.Objects
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserInfoPresenter : UserInfoConstract.Presenter {
    constructor(view : UserInfoConstract.View? = null){
        this.mView = view
    }
    var mView:UserInfoConstract.View? = null
    override fun updateUserInfo(json: String) {
        // App.token is force-unwrapped, so a missing token throws before the request is built.
        val subscription = Net.getInstance().apiService.updateUserInfo(json,App.token!!)
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects>>(mView){
                override fun onSuccess(t: BR<Objects>?) {
                    mView?.onUpdataInfoSuccess()
                }
            })
        addSubscription(subscription)
    }

    override fun uploadFile(file: File) {
        // The file is always sent as image/png, whatever its real content.
        val requestFile = RequestBody.create("image/png".toMediaTypeOrNull(),file)
        // The multipart field is named imageFiles[] and carries the file's own name.
        val body = MultipartBody.Part.createFormData("imageFiles[]",file.name,requestFile)
        val subscription = Net.getInstance().apiService.upladFile(body)
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<ArrayList<String>>>(mView){
                override fun onSuccess(t: BR<ArrayList<String>>?) {
                    // A response without data produces no callback; otherwise the returned string
                    // list is passed on.
                    if (t?.data != null){
                        mView?.onUpdataFilesSuccess(t?.data)
                    }
                }
            })
        addSubscription(subscription)
    }
}
