/*
 * Handles the server reply to a playback-complete update for CourseLearningNewActivity. When the
 * reply sets is_alert_evaluate to 1, it shows a dialog with two choices: open EvaluateActivity, or
 * dismiss and record the dismissal time. Otherwise, and also when the request fails, it saves
 * progress through the presenter. It then moves to the next item if auto_play_continue is set, or,
 * for video, shows the player's complete view. All state it uses lives on the activity and its
 * companion fields.
 */
package com.norrinix.ykt.mvp.view.course

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import com.norrinix.R
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.mvp.view.learn.EvaluateActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.UpdateResponse
import edu.melvora.swant.util.LogUtils

class AutoCompleteSubscriber constructor(private val activity: CourseLearningNewActivity) : NESubscriber<BR<UpdateResponse>>(activity) {
    override fun onSuccess(t: BR<UpdateResponse>?) {
        LogUtils.e("14TAG==================")
        if (1 == t?.data?.is_alert_evaluate!!) {
            // The dialog is kept on the activity so both button handlers dismiss the same
            // instance.
            activity.evalute_dialog = Dialog(activity, R.style.custom_dialog_style)
            val alert_view = LayoutInflater.from(activity).inflate(R.layout.dialog_evalute_pop, null)
            val iv_go = alert_view.findViewById<ImageView>(R.id.iv_go)
            iv_go.setOnClickListener {
                activity.evalute_dialog?.dismiss()
                // GO_EVALUATE lets the activity recognise the result when EvaluateActivity
                // returns.
                activity.startActivityForResult(Intent(activity, EvaluateActivity::class.java)
                        .putExtra("cert_id", CourseLearningNewActivity.cert_id)
                        .putExtra("title", CourseLearningNewActivity.courseName)
                        .putExtra("course_id", CourseLearningNewActivity.course_id.toInt()), Const.REQUEST_CODE.GO_EVALUATE)
            }
            val iv_cancle = alert_view.findViewById<ImageView>(R.id.iv_cancel)
            iv_cancle.setOnClickListener {
                activity.evalute_dialog?.dismiss()
                val sp = activity.sp
                // Milliseconds are stored under a key built from the cert id and opened course id,
                // so each course keeps its own last-dismiss time.
                sp!!.edit()?.putLong("evaluate_alert_last_time_" + CourseLearningActivity.cert_id + "_"
                        + CourseLearningActivity.opend_course_id, System.currentTimeMillis())?.apply()
            }
            activity.evalute_dialog?.setContentView(alert_view)
            activity.evalute_dialog?.setCancelable(false)
            activity.evalute_dialog?.show()
        } else {
            // Duration goes from milliseconds to whole seconds by integer division, e.g. 125400 ms
            // becomes 125.
            activity.presenter?.updateProgress(CourseLearningNewActivity.cert_id, CourseLearningNewActivity.lecture_id, CourseLearningNewActivity.course_id.toInt(),
                    activity.isContinue(), (activity.video_player?.duration!! / 1000).toInt(), CourseLearningNewActivity.course_type)
            if (CourseLearningNewActivity.isAudio) {
                activity.switchStateAnimate(false)
                if (activity.video_learn?.auto_play_continue!!) {
                    activity.autoNext()
                }
            } else {
                if (activity.video_learn?.auto_play_continue!!) {
                    activity.autoNext()
                } else {
                    // The complete view needs both the course and the playing item; if either is
                    // null nothing is shown.
                    if (activity.course != null && CourseLearningNewActivity.playing != null) {
                        activity.video_player?.showCompleteView(activity.course?.testable(CourseLearningNewActivity.playing)!!)
                    }
                }
            }
        }

    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        // Same path as the non-alert branch of onSuccess, so a failed reply still saves progress
        // and continues playback.
        activity.presenter?.updateProgress(CourseLearningNewActivity.cert_id, CourseLearningNewActivity.lecture_id, CourseLearningNewActivity.course_id.toInt(),
                activity.isContinue(), (activity.video_player?.duration!! / 1000).toInt(), CourseLearningNewActivity.course_type)
        if (CourseLearningNewActivity.isAudio) {
            activity.switchStateAnimate(false)
            if (activity.video_learn?.auto_play_continue!!) {
                activity.autoNext()
            }
        } else {
            if (activity.video_learn?.auto_play_continue!!) {
                activity.autoNext()
            } else {
                if (activity.course != null && CourseLearningNewActivity.playing != null) {
                    activity.video_player?.showCompleteView(activity.course?.testable(CourseLearningNewActivity.playing)!!)
                }
            }
        }
    }
}
