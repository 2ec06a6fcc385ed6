package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File

/**
 * Private to this file, so only code in this file can call it.
 */
private fun shareImage(context: Activity, file: File, platform: SHARE_MEDIA) {
}
