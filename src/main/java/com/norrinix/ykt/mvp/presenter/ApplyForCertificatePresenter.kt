/*
 * Runs the certificate-application network calls on the IO scheduler and reports results to the
 * view on the main thread. Each method builds an Rx subscription whose NESubscriber is tied to the
 * view, then registers it with addSubscription. Uploading images returns the server's strings
 * together with the caller's list, submitting sends one step of the application form, and loading
 * fetches saved application data. Because mView is nullable, every view callback is skipped while
 * it is null.
 */
package com.norrinix.ykt.mvp.presenter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.ApplyForCertificateConstract
import com.norrinix.ykt.mvp.view.mine.FeedbackActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.ApplyResult
import com.norrinix.ykt.net.stract.ApplyInfo
import edu.melvora.swant.baselib.common.base.BaseView
import okhttp3.MultipartBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ApplyForCertificatePresenter(var mView: ApplyForCertificateConstract.View?) : ApplyForCertificateConstract.Presenter() {
    override fun uploadImages(body: Array<MultipartBody.Part>, list: ArrayList<MultiItemEntity>) {
        var sub = Net.instance.apiService.uploadFiles(body).unsubscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NESubscriber<BR<ArrayList<String>>>(mView as BaseView?) {

            override fun onStart() {
                super.onStart()
                mView?.showProgressDialog()
            }

            override fun onSuccess(t: BR<ArrayList<String>>?) {
                // Dismissed here and again in onCompleted, so the dialog closes on whichever
                // callback arrives.
                mView?.dismissProgressDialog()

                // This parses as (size ?: 0) > 0, so a null response, null data or an empty list
                // produces no callback. The cast only widens the element type to nullable.
                if (t?.data?.size?:0>0) mView?.onUploadImagesSuccess(t?.data as ArrayList<String?>?,list)
            }

            override fun onCompleted() {
                super.onCompleted()
                mView?.dismissProgressDialog()
            }
        })
        addSubscription(sub)

    }

    override fun applyCertificate(step: Int, cert_id: Int, map: HashMap<String, String>, autoNext: Boolean) {
        // Step 3 sends a body built from the map, token and cert id. Other steps index
        // Const.API.paths by step, so step must be a valid index. App.token!! throws if no token
        // is set.
        val call = if (step == 3) {
            val body = FeedbackActivity.getBody(map, App.token!!, cert_id.toString())
            Net.instance.apiService.applyCertificate(body)
        } else{
            Net.instance.apiService.applyCertificate(Const.API.paths[step], App.token!!, cert_id, map)
        }


        var sub = call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NESubscriber<BR<ApplyResult>>(mView as BaseView?) {
                    override fun onStart() {
                        super.onStart()
                        // The dialog is shown only for step 3 and is closed in onCompleted under
                        // the same condition.
                        if (step == 3)
                            mView?.showProgressDialog("正在上传校验图片",true)
                    }
                    override fun onSuccess(t: BR<ApplyResult>?) {
                        // autoNext is passed back unchanged so the view can decide whether to
                        // advance.
                        mView?.onCommitInfoSuccess(autoNext)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)

                        mView?.onCommitInfoFaild(autoNext)
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        mView?.onCommitInfoCompleted()
                        if (step == 3)
                            mView?.dismissProgressDialog()
                    }

                })
        addSubscription(sub)
    }

    override fun getApplyInfo(cert_id: Int) {
        // Unlike applyCertificate, the token is passed as-is, even if it is null.
        var iObservable = Net.instance.apiService.getApplyInfo(App.token, cert_id)

        var sub = iObservable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NESubscriber<BR<ApplyInfo>>(mView as BaseView?) {
                    override fun onSuccess(t: BR<ApplyInfo>?) {
                        // The callback is skipped when the response carries no data.
                        t?.data?.let { mView?.onGetApplyInfoSuccess(it) }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                    }
                })
        addSubscription(sub)
    }


}
