/*
 * Sends favourite, unfavourite and learning-progress updates for a lecture to the server and
 * reflects the results. Each method builds its request from App.token and the ids, subscribes on
 * the io scheduler and observes on the Android main thread. Favourite changes write is_favorite
 * directly on the static CourseLearningNewActivity.playing item. Progress results go back through
 * the view's onUpdateProgressSuccess.
 */
package com.norrinix.ykt.mvp.presenter

import android.util.Log
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.CourseLearnNewConstract
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.UpdateResponse
import edu.melvora.swant.util.LogUtils
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CourseLearnNewPresenter(mView: CourseLearnNewConstract.View): CourseLearnNewConstract.Presenter()  {
    var mView: CourseLearnNewConstract.View = mView

    /**
     * isContinue only chooses the last argument: 6 when true and 5 when false. course_id is passed
     * before lecture_id, which is the reverse of this method's parameter order.
     */
    override fun addToFavourite(cert_id:Int,lecture_id:Int,course_id:Int,isContinue:Boolean) {
        addSubscription(Net.instance.apiService
            .addToFavourite(App.token, cert_id, course_id, lecture_id, if (isContinue)6 else 5)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects>?>(mView){
                override fun onSuccess(t: BR<Objects>?) {
                    // On success, a toast is shown and the playing item is marked as favourited
                    // (1). If playing is null, the flag write is skipped.
                    view?.showToast("收藏成功")
                    LogUtils.e("method==========onStarClick-----收藏成功")
                    CourseLearningNewActivity.playing?.is_favorite = 1
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // The base error handling runs first. If the message contains the
                    // already-favourited text, is_favorite is still set to 1, so the local flag
                    // matches the server after a repeated request.
                    if (e?.message?.contains("您已收藏") == true){
                        CourseLearningNewActivity.playing?.is_favorite = 1
                    }
                }
            }))
    }

    /**
     * Mirrors addToFavourite, with the same 6/5 choice and argument order, and sets is_favorite to
     * 0 on success. There is no onError override, so a failure leaves the flag as it was.
     */
    override fun removeFavourite(cert_id:Int,lecture_id:Int,course_id:Int,isContinue:Boolean) {
        addSubscription(Net.instance.apiService
            .removeFavourite(App.token, cert_id,  course_id,lecture_id, if (isContinue) 6 else 5)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects>?>(mView){
                override fun onSuccess(t: BR<Objects>?) {
                    view?.showToast("取消收藏成功")
                    LogUtils.e("method==========onStarClick-----取消收藏")
                    CourseLearningNewActivity.playing?.is_favorite = 0
                }
            }))
    }

    override fun updateProgress(cert_id:Int,lecture_id: Int,course_id:Int,isContinue: Int,progress: Int,course_type:Int) {
        Log.e("cert_idTAG------","====$cert_id")
        Log.e("lecture_idTAG------","====$lecture_id")
        Log.e("course_idTAG------","====$course_id")
        Log.e("isContinueTAG------","====$isContinue")
        Log.e("progressTAG------","====$progress")
        // Zero or negative progress sends nothing and produces no callback. For example, progress
        // 0 returns here, while 37 continues.
        if(progress<=0){
            return
        }
        // Only course_type 2 calls updateLearningProgress, which includes cert_id. Any other
        // value, such as 1, takes the else branch. Both branches require a non-null App.token
        // because of the !! assertion.
        if(2==course_type) {
            addSubscription(Net.instance.apiService
                .updateLearningProgress(
                    App.token!!,
                    cert_id,
                    lecture_id,
                    course_id,
                    progress,
                    isContinue
                )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<UpdateResponse>?>(mView) {
                    override fun onSuccess(t: BR<UpdateResponse>?) {
                        LogUtils.e("14TAG==================")
                        // The view receives the progress value that was sent, not one from the
                        // response. Only is_share is read from the response data, and it is
                        // asserted non-null.
                        mView.onUpdateProgressSuccess(
                            cert_id,
                            lecture_id,
                            course_id,
                            progress,
                            t?.data?.is_share!!
                        )
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        LogUtils.e("13TAG==================$e")
                    }
                })
            )
        }else{
            // other course types report progress without cert_id
            addSubscription(Net.instance.apiService
                .updateLearningProgress2(
                    App.token!!,
                    lecture_id,
                    course_id,
                    progress,
                    isContinue
                )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<UpdateResponse>?>(mView) {
                    override fun onSuccess(t: BR<UpdateResponse>?) {
                        LogUtils.e("14TAG==================")
                        // cert_id is still reported back to the view here, even though this
                        // request did not carry it.
                        mView.onUpdateProgressSuccess(
                            cert_id,
                            lecture_id,
                            course_id,
                            progress,
                            t?.data?.is_share!!
                        )
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        LogUtils.e("13TAG==================$e")
                    }
                })
            )
        }

    }


}
