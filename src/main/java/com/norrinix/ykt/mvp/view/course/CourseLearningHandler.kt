/*
 * Reacts to the activity's timer messages, taking the current position from progress_2 and the
 * total from the playing item's video_duration. Each message first stores the last learned
 * position and works out a percentage. Then what 0 reports progress, what 1 refreshes the seek bar
 * and time labels, and what 4 sets the title.
 */
package com.norrinix.ykt.mvp.view.course

import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.TextView
import com.norrinix.R
import edu.melvora.swant.baselib.util.SUtil

class CourseLearningHandler(val activity: CourseLearningNewActivity): Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        //获取视频课程总时长
        val CourseTotal: Int = CourseLearningNewActivity.playing?.video_duration!!.toInt()
        val progress = activity.progress_2
        // Positions of 30 or less are not stored as the last learned spot.
        if (progress > 30) {
            activity.setCurrentLastLearn(progress)
        }
        // Integer percentage: 45 out of a total of 180 gives 25.
        var l = (progress * 100)/CourseTotal
        Log.d("timer:", "" + msg.what + activity.seekBar + " " + activity.tvCur)
        // Progress is reported only outside audition mode, where is_audition is 0.
        if (msg.what == 0 && CourseLearningNewActivity.is_audition == 0) {
            activity.learnAdapter.selectItem(activity.index, l.toString())
            activity.presenter?.updateProgress(CourseLearningNewActivity.cert_id,
                CourseLearningNewActivity.lecture_id,
                CourseLearningNewActivity.course_id.toInt(),
                isContinue = activity.isContinue,
                progress = activity.progress_2,
                course_type = CourseLearningNewActivity.course_type)
        } else if (msg.what == 1) {
                // View.post runs these updates on the UI thread.
                activity.seekBar?.post {
                    activity.seekBar?.setMax(CourseTotal)
                    activity.seekBar?.setProgress(progress)
                    activity.tvCur?.text = SUtil.secToTime(progress, false)
                    activity.tvTol?.text = SUtil.secToTime(CourseTotal, false)
                }
        } else if (msg.what == 4) {
            // The title comes from the message bundle under the "title" key.
            val b = msg.data
            val title = b?.getString("title")
            (activity.findViewById<TextView>(R.id.tv_course_title)).text = title
        }
    }
}
