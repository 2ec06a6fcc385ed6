/*
 * Takes the course learning response, decides whether sharing is allowed, and passes the data and
 * isFirst to getDataSuccess. A response with null data is ignored.
 */
package com.norrinix.ykt.mvp.view.course

import android.text.TextUtils
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.stract.CourseLearningBean

class InitNewDataSubscriber1(val activity: CourseLearningNewActivity, val isFirst: Boolean): NESubscriber<BR<CourseLearningBean?>>(activity) {
    override fun onSuccess(t: BR<CourseLearningBean?>?) {
        if (t?.data != null) {

            // Without a token sharing is off; with one, only the CERT learn type may share.
            if (TextUtils.isEmpty(App.token)) {
                activity.shareable = false
            } else {
                activity.shareable = App.learn_type == com.norrinix.ykt.CERT
            }

            // If video_learn is not ready yet, wait 1000 ms on the player's queue before applying
            // the data.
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
     * Finishes the activity only when the error text says the study period has expired.
     */
    override fun onError(e: Throwable?) {
        super.onError(e)
        if (e.toString().contains("已过学习期限")) {
            activity.finish()
        }
    }
}
