/*
 * Handles a course detail response rather than a learning response: it sets shareable and then
 * forwards the data and isFirst to getDataSuccess. Null data is ignored.
 */
package com.norrinix.ykt.mvp.view.course

import android.text.TextUtils
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CourseDetailBean

class InitNewDataSubscriber4(
    val activity: CourseLearningNewActivity,
    val isFirst: Boolean
    ): NESubscriber<BR<CourseDetailBean?>>(activity) {
    override fun onSuccess(t: BR<CourseDetailBean?>?) {
        if (t?.data != null) {

            // Sharing needs a token, and even with one only the CERT learn type allows it.
            if (TextUtils.isEmpty(App.token)) {
                activity.shareable = false
            } else {
                activity.shareable = App.learn_type == CERT
            }

            // When video_learn is still null, apply the result after a 1000 ms delay posted on the
            // player.
            if (activity.video_learn == null) {
                activity.video_player?.postDelayed({
                    activity.runOnUiThread {
                        activity.video_learn?.setShareable(activity.shareable)
                        activity.getDataSuccess(t.data!!, isFirst)
                    }
                }, 1000)
            } else {
                activity.video_learn?.setShareable(activity.shareable)
                activity.getDataSuccess(t.data!!, isFirst)
            }
        }

    }

    /**
     * The activity finishes only on the expired-study-period error; other errors rely on the base
     * handling.
     */
    override fun onError(e: Throwable?) {
        super.onError(e)
        if (e.toString().contains("已过学习期限")) {
            activity.finish()
        }
    }
}
