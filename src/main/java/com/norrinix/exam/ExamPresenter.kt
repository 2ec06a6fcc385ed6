/*
 * Presenter for an exam screen that sends exam-related network requests and passes their results
 * to the view. Each method builds an Observable from the API service, subscribes on the io
 * scheduler, observes on the Android main thread, and hands the resulting Subscription to
 * addSubscription. Success handlers unwrap the BR response and call the matching view callback
 * only when the needed data is present. The submiting flag is shared by submitAnswer and
 * autoSubmitAnswer, so an automatic submission is skipped while another submission is in flight.
 * Most calls read App.token with !!, so they throw before any request is made if the token is
 * null.
 */
package com.norrinix.exam

import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.PBNESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.stract.ExamInfo
import com.norrinix.ykt.net.stract.ExamResult

import edu.melvora.swant.util.LogUtils

import java.util.Objects

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ExamPresenter(mView: ExamConstract.View) : ExamConstract.Presenter() {

    /**
     * Receives every callback from the subscribers below and is passed to each subscriber's
     * constructor. It is assigned once, in init, from the constructor parameter.
     */
    internal var mView: ExamConstract.View
    /**
     * True from the moment a submission subscribes until its onCompleted or onError runs. Only
     * autoSubmitAnswer reads it.
     */
    var submiting = false


    init {
        this.mView = mView
    }

    /**
     * The endpoint is chosen by the arguments. For example, course_id=5 with front_back=0 fetches
     * the preview result. course_id=5 with front_back=1 or null fetches the test result. A null or
     * non-positive course_id fetches by result_id.
     */
    override fun getExamResult(course_id: Int?, result_id: Int?, front_back: Int?) {
        var observable: Observable<BR<ExamInfo>>
        if (course_id != null && course_id > 0) {
            if(front_back == 0){
                observable = Net.getInstance().getApiService().getPreviewTestResultDetial(App.token!!, course_id)
            }else{
                observable = Net.getInstance().getApiService().getTestResultDetial(App.token!!, course_id)
            }
        } else {
            // In this branch result_id must be non-null, or !! throws before any request.
            observable = Net.getInstance().getApiService().getExamResultInfo(App.token!!, result_id!!)
        }
        val subscription = observable.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<ExamInfo>>(mView) {
                override fun onSuccess(t: BR<ExamInfo>?) {
                    // A response with no data or no question_list produces no view callback.
                    if (t?.data != null && t.data?.question_list != null) {
                        mView.onGetQuestionsSuccess(t.data?.question_list!!)
                    }
                }
            })
        addSubscription(subscription)
    }

    /**
     * Unlike autoSubmitAnswer, this does not check submiting. It always sends and then marks a
     * submission as in flight.
     */
    override fun submitAnswer(
        cert_id: Int,
        is_mock: Int,
        result_id: Int,
        use_time: Int,
        question_data: String,
        finishIfSuccess: Boolean
    ) {
        val subscription = Net.getInstance().getApiService().submitAnswer(
            App.token!!,
            cert_id,
            is_mock,
            result_id,
            use_time,
            question_data
        )
            .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects>>(mView) {
                override fun onSuccess(t: BR<Objects>?) {
                    mView.onSubmitAnswerSuccess(finishIfSuccess = finishIfSuccess)
                }

                // Clearing the flag in both onCompleted and onError means a finished or failed
                // manual submit no longer blocks later auto-submits.
                override fun onCompleted() {
                    submiting = false
                    super.onCompleted()
                }

                override fun onError(e: Throwable?) {
                    submiting = false
                    super.onError(e)
                }

            })
        addSubscription(subscription)
        // The flag is set after subscribing. When this is called on the main thread, the callbacks
        // that clear it are delivered through observeOn, so they cannot run before this line.
        submiting = true
    }

    override fun autoSubmitAnswer(
        cert_id: Int,
        is_mock: Int,
        result_id: Int,
        use_time: Int,
        question_data: String
    ) {
        // While any submission is in flight the call does nothing and is not queued. For example,
        // an auto-submit fired while submitAnswer is pending is dropped.
        if (!submiting) {
            val subscription = Net.getInstance().getApiService().autoSubmitAnswer(
                App.token!!,
                cert_id,
                is_mock,
                result_id,
                use_time,
                question_data
            )
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<Objects>>(mView) {
                    // A successful auto-submit triggers no view callback. Only the flag reset in
                    // onCompleted follows.
                    override fun onSuccess(t: BR<Objects>?) {

                    }

                    override fun onCompleted() {
                        submiting = false
                        super.onCompleted()
                    }

                    override fun onError(e: Throwable?) {
                        submiting = false
                        super.onError(e)
                    }
                })
            addSubscription(subscription)
            submiting = true
        }
    }

    /**
     * Continuing needs data present with is_expire false. Any other response ends in the failure
     * path below.
     */
    override fun continueExam(course_id: Int, result_id: Int) {
        val subscription = Net.getInstance().getApiService().continueExam(App.token!!, course_id, result_id)
            .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : PBNESubscriber<BR<ExamInfo>>(mView) {
                override fun onSuccess(t: BR<ExamInfo>?) {
                    // If data is present but is_expire is null, !! throws inside onSuccess.
                    if (t?.data != null && !t.data?.is_expire!!){

                        // Saved answers are handed to the view before onStartExamSuccess, so they
                        // are restored ahead of the exam start callback.
                        if (t.data?.already_answer!=null){
                            mView.onRestoreAnswerSuccess(t.data?.already_answer!!)
                        }
                        // This parses as (question_list ?: null) != null, so the start callback
                        // fires only when the question list is non-null.
                        if (t.data?.question_list?:null!=null){
                            mView.onStartExamSuccess(t.data!!)
                        }

                    }else{
                        // Reached when data is null or the exam is expired. The view gets a toast
                        // and a failure callback carrying the same message.
                        mView.showToast("考试已结束", R.drawable.toast_faild)
                        mView.onStartExamFaild(Throwable("考试已结束"))
                    }
                }
            })
        addSubscription(subscription)
    }

    /**
     * front_back selects the endpoint: 0 goes to submitPreviewTest, any other value goes to
     * submitTest. Neither call passes App.token.
     */
    override fun submitTest(
        cert_id: Int,
        course_id: Int,
        front_back: Int,
        is_continue: Int,
        cost_seconds: Int,
        str: String,
        finishIfSuccess: Boolean,
        type_identify: Int,
        classroom_course_id: Int
    ) {
        LogUtils.e("6front_backTAG=========="+front_back)
        if(front_back == 0){
            LogUtils.e("6front_backTAG==========课前")
            // The preview endpoint takes only course_id, cost_seconds and str. In this branch
            // cert_id, is_continue, type_identify and classroom_course_id are ignored.
            val subscription = Net.getInstance().getApiService().submitPreviewTest(
                course_id,
                cost_seconds,
                str
            )
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ExamResult>>(mView) {
                    override fun onSuccess(t: BR<ExamResult>?) {
                        // A null response body makes t!! throw. A response with null data is
                        // silently skipped.
                        if (t!!.data != null) {
                            mView.onSubmitTestSuccess(t.data!!, finishIfSuccess)
                        }
                    }

                    // This only delegates to the parent, so completion handling is unchanged from
                    // the base subscriber.
                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
            addSubscription(subscription)
        }else{
            LogUtils.e("6front_backTAG==========课后")
            LogUtils.e("cert_idtijiao=================="+cert_id)
            LogUtils.e("course_idtijiao=================="+course_id)
            LogUtils.e("is_continuetijiao=================="+is_continue)
            LogUtils.e("cost_secondstijiao=================="+cost_seconds)
            LogUtils.e("strtijiao=================="+str)
            LogUtils.e("type_identifytijiao=================="+type_identify)
            LogUtils.e("classroom_course_idtijiao=================="+classroom_course_id)
            val observable: Observable<BR<ExamResult>>
              // All seven test fields are forwarded in this order, and is_continue tells the
              // server whether this continues an earlier attempt.
              observable =  Net.getInstance().getApiService().submitTest(
                  cert_id,
                  course_id,
                  is_continue,
                  cost_seconds,
                  str,
                  type_identify,
                  classroom_course_id
              )
            val subscription = observable.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<ExamResult>>(mView) {
                    override fun onSuccess(t: BR<ExamResult>?) {
                        // As in the preview branch, finishIfSuccess is passed through unchanged so
                        // the view decides whether to close after a successful submit.
                        if (t!!.data != null) {
                            mView.onSubmitTestSuccess(t.data!!, finishIfSuccess)
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
            addSubscription(subscription)
        }
    }

    /**
     * Starts a fresh attempt. Success forwards the whole ExamInfo, not just the question list.
     */
    override fun startExam(cert_id: Int, paper_id: Int, is_mock: Int) {
        val subscription = Net.getInstance().getApiService().startExam(App.token!!, cert_id, paper_id, is_mock)
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : PBNESubscriber<BR<ExamInfo>>(mView) {
                    override fun onSuccess(t: BR<ExamInfo>?) {
                        if (t!!.data != null) {
                            mView.onStartExamSuccess(t.data!!)
                        }
                    }

                    // The base handling runs first, then the view is told that starting failed. A
                    // null Throwable would make e!! throw.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        mView.onStartExamFaild(e!!)
                    }
                })
        addSubscription(subscription)
    }

    /**
     * Fetches the test questions for a course and forwards only a non-null question_list. Errors
     * get no extra view callback beyond the base subscriber.
     */
    override fun getTestQuestions(course_id: Int) {
        val apiService = Net.getInstance().getApiService()
        val observable = apiService.getTestQuestions(App.token!!, course_id)

        val subscription =
            observable.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : PBNESubscriber<BR<ExamInfo>>(mView) {
                    override fun onSuccess(t: BR<ExamInfo>?) {
                        if (t?.data?.question_list != null) {
                            mView.onGetQuestionsSuccess(t?.data?.question_list!!)
                        }
                    }

                })
        addSubscription(subscription)
    }

    /**
     * Same flow as getTestQuestions, but uses the preview endpoint and also reports errors to the
     * view.
     */
    override fun getPreviewTestQuestions(course_id: Int) {
        val subscription = Net.getInstance().getApiService().getPreviewTestQuestions(App.token!!, course_id)
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : PBNESubscriber<BR<ExamInfo>>(mView) {
                    override fun onSuccess(t: BR<ExamInfo>?) {
                        if (t?.data?.question_list != null) {
                            mView.onGetQuestionsSuccess(t?.data?.question_list!!)
                        }
                    }

                    // The base handling runs first, and onGetQuestionsError is called only when
                    // the Throwable is non-null.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if(e != null){
                            mView.onGetQuestionsError(e)
                        }
                    }
                })
        addSubscription(subscription)
    }
}
