/*
 * Opens EvaluateActivity for the current course once the feedback request finishes, pausing the
 * video first. On success the returned feedback goes along as a Parcelable extra under the key
 * feedback. On error the same screen opens without it, so evaluation is reached either way.
 * Results come back under GO_EVALUATE.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Intent
import android.os.Parcelable
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.learn.EvaluateActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CourseFeadback
import edu.melvora.swant.util.LogUtils

class EvaluateFeedbackSubscriber constructor(private val activity: CourseLearningNewActivity) : NESubscriber<BR<CourseFeadback>>(activity) {
    override fun onSuccess(t: BR<CourseFeadback>?) {
        LogUtils.e("Feek==========" + t?.data)
        activity.video_player?.onVideoPause()
        activity.startActivityForResult(Intent(activity, EvaluateActivity::class.java)
                .putExtra("cert_id", CourseLearningNewActivity.cert_id)
                .putExtra("title", CourseLearningNewActivity.courseName)
                .putExtra("course_id", CourseLearningNewActivity.course_id.toInt())
                .putExtra("feedback", t?.data as Parcelable?), Const.REQUEST_CODE.GO_EVALUATE)
    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        LogUtils.e("Feek==========onError")
        activity.video_player?.onVideoPause()
        activity.startActivityForResult(Intent(activity, EvaluateActivity::class.java)
                .putExtra("cert_id", CourseLearningNewActivity.cert_id)
                .putExtra("title", CourseLearningNewActivity.courseName)
                .putExtra("course_id", CourseLearningNewActivity.course_id.toInt()), Const.REQUEST_CODE.GO_EVALUATE)
    }
}
