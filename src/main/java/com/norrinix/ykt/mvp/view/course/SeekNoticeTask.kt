/*
 * One-shot timer task: posts removal of seek_notice from rl_root to the UI thread, then cancels
 * and clears the shared timer reference.
 */
package com.norrinix.ykt.mvp.view.course

import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class SeekNoticeTask constructor(private val activity: CourseLearningNewActivity, private val timer: Ref.ObjectRef<Timer?>) : TimerTask() {
    override fun run() {
        activity.rl_root?.post {
            activity.rl_root?.removeView(activity.seek_notice)
        }
        timer.element?.cancel()
        timer.element = null
    }
}
