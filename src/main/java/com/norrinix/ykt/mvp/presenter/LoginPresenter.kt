/*
 * Sends login, registration, profile and verification requests and reports each result to mView.
 * Each method builds a request through Net.instance, subscribes with a subscriber built from
 * mView, and hands the subscription to addSubscription. Most methods subscribe and unsubscribe on
 * Schedulers.io() and observe on the Android main thread, so view callbacks run on the UI thread.
 * SMSLogin instead relies on RxUtil.applySchedulers(). A view callback usually fires only when the
 * response carries non-null data.
 */
package com.norrinix.ykt.mvp.presenter

import android.text.TextUtils
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.LoginConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.PBNESubscriber
import com.norrinix.ykt.net.bean.UserInfo
import com.norrinix.ykt.net.bean.ValidMobileData
import com.norrinix.ykt.net.bean.VerifyCodeRequest
import edu.melvora.swant.baselib.common.base.net.RxUtil
import java.io.File
import java.util.Objects
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * mView is nullable and every callback goes through ?., so a presenter without a view still sends
 * its requests but reports nothing.
 */
class LoginPresenter(var mView:LoginConstract.View?=null):LoginConstract.Presenter(){
    override fun uploadFile(file: File) {
        // The part is always labelled image/png, whatever the file holds, and is sent under the
        // form name "imageFiles[]" with the file's own name.
        val imageFile = RequestBody.create("image/png".toMediaTypeOrNull(),file)
        val multipartBody: MultipartBody.Part =
            MultipartBody.Part.createFormData("imageFiles[]", file.name, imageFile)
        // Network work runs on the io scheduler and results are observed on the main thread, so
        // onUpdataFileSuccess can touch views.
        val subscription = Net.instance.getApiService().upladFile(multipartBody)
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object :NESubscriber<BR<ArrayList<String>>>(mView){
                    override fun onSuccess(t: BR<ArrayList<String>>?) {
                        // If the response or its data is null, this override reports nothing to
                        // the view.
                        if (t?.data!=null){
                            mView?.onUpdataFileSuccess(t.data!!)
                        }
                    }
                }
            )
        // The subscription is kept with the presenter's others through addSubscription rather than
        // being dropped.
        addSubscription(subscription)
    }

    override fun saveUserInfo(
        token: String?,
        name: String,
        gender: Int,
        userpic: String?,
        arrs: List<String>?,
        birthday: String?
    ) {
        // Only non-empty values get a key, so blank fields are left out of the request instead of
        // being sent as empty strings.
        val params  = HashMap<String,String>()
        if (!TextUtils.isEmpty(token)){
            params["user_ticket"] = token!!
        }
        if (!TextUtils.isEmpty(name)){
            params["name"] = name!!
        }

        // Gender is always sent as its decimal string, for example 1 becomes "1".
        params["gender"] = gender.toString()
        if (!TextUtils.isEmpty(userpic)){
            params["userpic"]=userpic!!
        }
        // Region parts are read by position: ["P","C"] sends province and city, ["P","C","A"] also
        // sends area, and a four-element list sends only province and city because area needs a
        // size of exactly 3.
        if (arrs!=null&& arrs.isNotEmpty()){
            params["province"] = arrs[0]
            params["city"] = arrs[1]
            if (arrs.size==3){
                params["area"] = arrs[2]
            }
        }
        // A null or empty birthday leaves the key out.
        if (birthday!=null&&!birthday.isNullOrEmpty()){
            params["birthday"] = birthday
        }

        val subscription = Net.instance.getApiService().saveUserInfo(params)
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object :NESubscriber<BR<UserInfo>>(mView){
                    override fun onSuccess(t: BR<UserInfo>?) {
                        if (t?.data!=null){
                            // A null token is passed on as an empty string.
                            mView?.onSaveUserInfoSuccess(t.data,token.orEmpty())
                        }
                    }
                }
            )
        addSubscription(subscription)
    }

    /**
     * Besides the caller's credentials, every login also sends App.registration_id as device and
     * the fixed device_type "4".
     */
    override fun SMSLogin(name: String, password: String,country:String,mobile:String) {
        val params = HashMap<String, String>()
        params["username"] = name
        params["password"] = password
        params["country"] = country
        params["mobile"] = mobile
        params["device"] = App.registration_id
        params["device_type"] = "4"

        // RxUtil.applySchedulers() replaces the explicit scheduler chain used elsewhere in this
        // class.
        val subscription  =  Net.instance.getApiService().SMSLogin(params)
            .compose(RxUtil.applySchedulers())
            .subscribe(
                object :PBNESubscriber<BR<UserInfo>>(mView){
                    override fun onSuccess(t: BR<UserInfo>?) {
                        // The base onSuccess runs before the view is told about the login.
                        super.onSuccess(t)
                       if (t?.data!=null){
                           mView?.onLoginSuccess(t.data)
                       }
                    }

                    override fun onError(e: Throwable?) {
                        // The base error handling runs first, then the view gets the raw throwable
                        // through onLoginFaild.
                        super.onError(e)
                        mView?.onLoginFaild(e)
                    }

                }

            )
            addSubscription(subscription)

    }

    /**
     * Without override, this method is reached only through a LoginPresenter reference. It sends
     * the registration id and device type "4" along with the caller's values, and reports success
     * as onRegistSuccess.
     */
    fun checkSMS(name:String,mobile:String,type:String,country:String,code:String){
        val subscription  =  Net.instance.getApiService().checkSMS(name, mobile, type, country, code,App.registration_id,"4")
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object :NESubscriber<BR<UserInfo>>(mView){
                    override fun onSuccess(t: BR<UserInfo>?) {
                        if (t?.data!=null){
                            mView?.onRegistSuccess(t.data)
                        }
                    }

                }

            )
        addSubscription(subscription)
    }

    override fun sendVerifyCode(request:VerifyCodeRequest) {
        // This request goes through getSSOApiService() rather than getApiService(), with the
        // request object flattened by toMap().
        val subscription = Net.instance.getSSOApiService()
            .sendVerifyCode(request.toMap())
            .unsubscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object :NESubscriber<BR<Objects>>(mView){
                    override fun onSuccess(t: BR<Objects>?) {
                       // Success here is judged by a null or empty errorMessage, not by data, so a
                       // reply without data still counts as sent.
                       if (TextUtils.isEmpty(t?.errorMessage)){
                           mView?.onSendVerigyCodeSuccess(t!!)
                       }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // The failure reaches the view after the base handling.
                        mView?.onSendVerigyCodeFaild(e!!)
                    }

                }

            )
        addSubscription(subscription)
    }

    override fun validMobile(mobile: String, country: String) {
       val subscription =  Net.instance.getApiService().validMobile(mobile,country)
           .unsubscribeOn(Schedulers.io())
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(
               object :NESubscriber<BR<ValidMobileData>>(mView){
                   override fun onSuccess(t: BR<ValidMobileData>?) {
                        // When data is absent, the server's errorMessage is shown as a toast, or
                        // an empty string if there is none.
                        if (t?.data!=null){
                            mView?.onValidMobileSuccess(t.data!!)
                        }else{
                            mView?.showToast(t?.errorMessage.orEmpty())
                        }
                   }

               })
        addSubscription(subscription)
    }
}
