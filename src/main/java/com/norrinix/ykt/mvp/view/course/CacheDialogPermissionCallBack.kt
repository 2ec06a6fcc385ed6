/*
 * Once all requested permissions are granted, builds the audio play list dialog from the audio,
 * down and hd flags and the activity's result, keeps it in audioPlayList and shows it.
 */
package com.norrinix.ykt.mvp.view.course

import com.liulishuo.filedownloader.AudioPlayerBSDialogNewFragment
import edu.melvora.swant.view.PermissionResultCallBack

class CacheDialogPermissionCallBack(private val activity: CourseLearningNewActivity, private val audio: Boolean, private val down: Boolean, val hd: Boolean) : PermissionResultCallBack {

    override fun onPermissionAllGranted() {
        super.onPermissionAllGranted()
        activity.audioPlayList = AudioPlayerBSDialogNewFragment(audio, down, activity.result, hd)
        activity.audioPlayList?.show(activity.supportFragmentManager, "audio_play_list")
    }

}
