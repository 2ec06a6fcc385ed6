/*
 * Fetches learning data for a view: course info, the certificate list, and whether an item has
 * expired (the check is chosen by learn type). Each method builds a request from the api service
 * with App.token, which must be non-null because it is forced with !!. Results reach mView through
 * NESubscriber callbacks. mView may be null, so every callback uses a safe call and does nothing
 * when there is no view.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.mvp.constract.LearnConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CertExpire
import com.norrinix.ykt.net.bean.CertificaterInfoBrief
import com.norrinix.ykt.net.bean.CourseInfo
import com.norrinix.ykt.net.bean.LearnInfo

import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.util.LogUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The view is held in a public var, so callers can replace or clear it, and requests already
 * running read its current value when they call back.
 */
class LearnPresenter(var mView: LearnConstract.View?) : LearnConstract.Presenter() {
    //获取课程
    override fun getCourseInfo(cert_id: Int) {
        LogUtils.e("++TAG===========我的课程请求前++++" + cert_id);


        // A cert_id of -2 selects getMyCourse with the fixed arguments 10 and 1 instead of a
        // lookup by certificate. Any other value is sent as a string id, so 7 becomes "7".
        if (cert_id != -2) {
            addSubscription(Net.getInstance().apiService.getCourseInfo(App.token!!, cert_id.toString())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<CourseInfo>>(mView) {
                        // A response with null data makes no view call here, leaving only the
                        // onCompleted report that follows.
                        override fun onSuccess(t: BR<CourseInfo>?) {
                            t?.data?.let { data ->
                                mView?.onGetCourseInfoSuccess(data)
                            }
                        }

                        // In RxJava onCompleted runs after a successful emission but not after
                        // onError, so the view receives onGetCertListFaild(1) after every success
                        // and never after a failure.
                        override fun onCompleted() {
                            super.onCompleted()
                            LogUtils.e("++TAG===========我的证书请求前onCompleted=============");
                            mView?.onGetCertListFaild(1)
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            mView?.onGetCourseInfoFaild()
                        }

                    }))
        } else {
            LogUtils.e("++TAG===========我的课程请求前");
            addSubscription(Net.getInstance().apiService.getMyCourse(App.token!!,10,1)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<CourseInfo>>(mView) {
                        override fun onSuccess(t: BR<CourseInfo>?) {
                            t?.data?.let { data ->
                                mView?.onGetCourseInfoSuccess(data)
                            }
                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            LogUtils.e("++TAG===========我的课程请求前onCompleted============");
                            mView?.onGetCertListFaild(1)
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            mView?.onGetCourseInfoFaild()
                        }

                    }))
        }
    }

    //获得证书list
    override fun getCertList(certId: Int, position: Int) {
        addSubscription(Net.getInstance().apiService.getCertListForLearn(App.token!!)

                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ArrayList<CertificaterInfoBrief>>>(mView) {
                    // The elvis branch runs only when data is null. A present list goes to the
                    // view together with the unchanged certId and position.
                    override fun onSuccess(t: BR<ArrayList<CertificaterInfoBrief>>?) {
                        t?.data?.let { data -> mView?.onGetCertListSuccess(data, certId, position) }
                                ?: mView?.onGetCertListFaild(0)
                    }

                    // Errors and empty responses both report code 0, while the course requests
                    // report code 1.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        mView?.onGetCertListFaild(0)
                    }

                }))
    }
    //判断是否过期
    override fun judge(learn_type: Int, certId: Int, item: LearnInfo?, action: Int) {
        LogUtils.e("method==========onJudgeResult")
        // A learn type equal to CONTINUE chooses the continue expiry check, and every other type
        // uses the certificate expiry check with the same certId.
        val observable =
                if (learn_type == CONTINUE)
                    Net.getInstance().apiService.isContinueExpire(App.token!!, certId)
                else
                    Net.getInstance().apiService.isCertExpire(App.token!!, certId)
        // Scheduling comes from RxUtil.applySchedulers here rather than from the explicit io and
        // main-thread chain used by the other requests.
        observable.compose(RxUtil.applySchedulers())
                .subscribe(object :NESubscriber<BR<CertExpire>>(mView){
                    // The flag is passed even when the response or its data is null, so the view
                    // must accept a null flag. learn_type, item and action are handed back
                    // unchanged so the view can match the result to its request.
                    override fun onSuccess(t: BR<CertExpire>?) {
                        mView?.let{
                            it.onJudgeResult(learn_type,t?.data?.flag,item,action)
                        }
                    }

                    override fun onError(e: Throwable?) {

                    }
                })
    }

}
