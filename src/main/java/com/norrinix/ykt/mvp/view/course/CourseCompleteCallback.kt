/*
 * Handles the buttons on the player's completion overlay, reading course details from
 * CourseLearningNewActivity's companion fields. Next and replay first dismiss the overlay, then
 * advance or restart playback. Share chooses between an in-app share screen and a WeChat web
 * share. The star adds or removes the current lecture as a favourite through the presenter.
 */
package com.norrinix.ykt.mvp.view.course

import android.content.Intent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norrinix.videoplayer.CustomVedioNewView
import com.norrinix.ykt.App
import com.norrinix.ykt.CONTINUE
import com.norrinix.ykt.mvp.view.learn.ShareActivity
import edu.melvora.swant.util.LogUtils

class CourseCompleteCallback(val activity: CourseLearningNewActivity): CustomVedioNewView.CompleteViewCallback() {
    override fun onBackClick() {
        LogUtils.e("method==========onBackClick")
        activity.onBackPressed()
    }

    override fun onNextClick() {
        LogUtils.e("method==========onNextClick")
        activity.video_player?.dismissCompleteView()
        activity.autoNext()
    }

    override fun onReplayClick() {
        LogUtils.e("method==========onReplayClick")
        activity.video_player?.dismissCompleteView()
        activity.video_player?.startPlayLogic()
    }

    override fun onGoTextClick() {
        LogUtils.e("method==========onGoTextClick")
    }

    override fun onShareClick() {
        LogUtils.e("method==========onShareClick")
        // Sharing only happens when course_id is above 0; otherwise the tap does nothing.
        if (CourseLearningNewActivity.course_id.toInt() > 0) {
            LogUtils.e("原来按钮share============${CourseLearningNewActivity.cert_id}")
            // Type 2 courses open ShareActivity with the id, description and cert_id; other types
            // build a web link share.
            if (CourseLearningNewActivity.course_type == 2) {
                activity.startActivity(Intent(activity, ShareActivity::class.java)
                    .putExtra("course_id", CourseLearningNewActivity.course_id.toInt())
                    .putExtra("description", CourseLearningNewActivity.description)
                    .putExtra("cert_id", CourseLearningNewActivity.cert_id)
                )
            } else {
                val web = UMWeb(CourseLearningNewActivity.share_url)
                web.setTitle(CourseLearningNewActivity.courseName) //标题
                web.setThumb(UMImage(activity, CourseLearningNewActivity.thumb)) //缩略图
                web.setDescription(CourseLearningNewActivity.description) //描述

                // The share sheet offers only WeChat chat and Moments, and the activity's
                // umShareListener receives the result.
                ShareAction(activity).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(activity.umShareListener).open()
            }
        }
    }

    override fun onStarClick(isChecked: Boolean) {
        if (isChecked) {
            // Checked adds the favourite and unchecked removes it; the last argument is true only
            // when App.learn_type equals CONTINUE.
            activity.presenter?.addToFavourite(CourseLearningNewActivity.cert_id, CourseLearningNewActivity.lecture_id, CourseLearningNewActivity.course_id.toInt(), App.learn_type == CONTINUE)
        } else {
            activity.presenter?.removeFavourite(CourseLearningNewActivity.cert_id, CourseLearningNewActivity.lecture_id, CourseLearningNewActivity.course_id.toInt(), App.learn_type == CONTINUE)
        }
    }
}
