/*
 * Presenter for the course learning screen that sends order, favourite, course-info and progress
 * requests through Net's API service and passes the results back to mView. Each method builds an
 * Rx call that runs on the io scheduler and delivers on the Android main thread. It subscribes
 * with an NESubscriber bound to mView and hands the subscription to addSubscription. Favourite
 * changes also update CourseLearningActivity.playing. Calls that use App.token!! need a token to
 * be set before they are made.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.constract.CourseLearnConstract
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CourseInfo
import com.norrinix.ykt.net.bean.OrderResult
import com.norrinix.ykt.net.bean.UpdateResponse

import java.util.Objects

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CourseLearnPresenter(var mView:CourseLearnConstract.View):CourseLearnConstract.Presenter(){
    override fun createOrder(cert_id: Int, type: Int) {
       // The order is sent with business type BUSINESS_TYPE_CERT and a fixed last argument of 6.
       // App.token!! throws before any request is built if no token is set.
       val subscription =  Net.instance.getApiService().createPayBusiness(Const.API.BUSINESS_TYPE_CERT,
               App.token!!,cert_id,6)
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(object :NESubscriber<BR<OrderResult>>(mView){
                   // The progress dialog shown here is dismissed in onSuccess and again in
                   // onCompleted.
                   override fun onStart() {
                       super.onStart()
                       mView.showProgressDialog()
                   }
                   override fun onSuccess(t: BR<OrderResult>?) {
                       mView.dismissProgressDialog()
                       // A response with null data leaves the view as it is, apart from the
                       // dismissed dialog. A flag of 1 means the server returned an order that
                       // already exists. Any other flag means a new order.
                       if (t?.data!=null){
                            if (t?.data?.flag==1){
                                //存在已经提交的订单 展示该订单
                                mView.showToast("订单已存在,请勿重复创建")
                                mView.OnOrderExist(t?.data!!)
                            }else{
                                mView.onCreateOrderSuccess(t?.data!!)
                            }
                       }
                   }

                   override fun onCompleted() {
                       super.onCompleted()
                       mView.dismissProgressDialog()
                   }

               })
        addSubscription(subscription)
    }

    override fun addToFavourite( cert_id: Int, lecture_id: Int, course_id: Int,isContinue:Boolean) {
        // The last argument is 6 for a continuing course and 5 otherwise. removeFavourite uses the
        // same mapping, so adding and removing refer to the same kind of item.
        val subscription = Net.instance.getApiService().addToFavourite(App.token,
               cert_id,course_id,lecture_id,if (isContinue) 6 else 5)
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(object :NESubscriber<BR<Objects>>(mView){
                   override fun onSuccess(t: BR<Objects>?) {
                       view?.showToast("收藏成功")
                       // Marks the currently playing item as a favourite, if one exists, so its
                       // state matches the server.
                       CourseLearningActivity.playing?.set_favorite(1)
                   }
               })
        addSubscription(subscription)
    }

    override fun removeFavourite(cert_id: Int, lecture_id: Int, course_id: Int,isContinue: Boolean) {
       val subscription = Net.instance.getApiService().removeFavourite(App.token,
               cert_id,course_id,lecture_id,if (isContinue) 6 else 5)
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(object :NESubscriber<BR<Objects>>(mView){
                   override fun onSuccess(t: BR<Objects>?) {
                       view?.showToast("取消收藏成功")
                       // Resets the playing item's favourite flag to 0, the reverse of the 1 set
                       // by addToFavourite.
                       CourseLearningActivity.playing?.set_favorite(0)
                   }
               })
        addSubscription(subscription)
    }

    override fun getCourseInfo(cert_id: Int,is_audition:Int,isContinue: Boolean) {
        // An audition (is_audition == 1) takes priority over isContinue and needs no token.
        // Otherwise a token-bearing endpoint is chosen. For example, is_audition 0 with isContinue
        // true calls getCourseContinueInfo.
        val call = if (is_audition==1){
            Net.instance.getApiService().getCourseAuditionInfo(cert_id)
        }else{
            if (isContinue){
                Net.instance.getApiService().getCourseContinueInfo(App.token!!,cert_id)
            }else{

                Net.instance.getApiService().getCourseLearnInfo(App.token!!,cert_id)
            }
        }
        var subscription = call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :NESubscriber<BR<CourseInfo>>(mView){
                    override fun onSuccess(t: BR<CourseInfo>?) {
                     // A response without data is reported as a failure using errMsg, which must
                     // then be non-null or the !! throws.
                     if (t?.data!=null){
                         mView.onGetCourseInfoSuccess(t?.data!!)
                     }else{
                         mView.onGetCourseInfoFaild(t?.errMsg!!)
                     }

                    }
                })
        addSubscription(subscription)
    }

    override fun updateProgress(cert_id: Int, lecture_id: Int, course_id: Int, isContinue: Int,progress:Int) {
        // A progress of zero or less sends no request and produces no callback.
        if (progress>0){
            val subscription = Net.instance.getApiService().updateLearningProgress(App.token!!,
                    cert_id,lecture_id,course_id,progress,isContinue)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<UpdateResponse>>(mView){
                        override fun onSuccess(t: BR<UpdateResponse>?) {
                            // The view receives the same ids and progress that were sent, plus
                            // is_share from the response, which must be present.
                            mView.onUpdateProgressSuccess(cert_id,lecture_id,course_id,progress,t?.data?.is_share!!)
                        }
                    })
            addSubscription(subscription)
        }
    }
}
