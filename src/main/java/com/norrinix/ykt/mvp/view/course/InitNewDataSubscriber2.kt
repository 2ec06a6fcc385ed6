/*
 * Applies the course learning response to the activity: it sets the shareable flag, then hands the
 * data and isFirst to getDataSuccess. If data is null, nothing happens.
 */
package com.norrinix.ykt.mvp.view.course

import android.text.TextUtils
import com.norrinix.ykt.App
import com.norrinix.ykt.CERT
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CourseLearningBean

class InitNewDataSubscriber2(
    val activity: CourseLearningNewActivity,
    val isFirst: Boolean
): NESubscriber<BR<CourseLearningBean?>>(activity) {
    override fun onSuccess(t: BR<CourseLearningBean?>?) {
        if (t?.data != null) {

            // With no token sharing is disabled; otherwise it depends on learn_type being CERT.
            if (TextUtils.isEmpty(App.token)) {
                activity.shareable = false
            } else {
                activity.shareable = App.learn_type == CERT
            }

            // If video_learn does not exist yet, apply shareable and the data 1000 ms later
            // through the player's queue.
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
     * After the base error handling, the screen closes when the message reports an expired study
     * period.
     */
    override fun onError(e: Throwable?) {
        super.onError(e)
        if (e.toString().contains("已过学习期限")) {
            activity.finish()
        }
    }
}
