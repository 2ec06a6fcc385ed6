/*
 * Share listener whose four callbacks all do nothing, for share calls that need a listener but
 * ignore the outcome.
 */
package com.norrinix.ykt.mvp.view.course

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class EmptyShareListener : UMShareListener {
    override fun onCancel(platform: SHARE_MEDIA?) {

    }

    override fun onResult(platform: SHARE_MEDIA?) {


    }

    override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {


    }

    override fun onStart(platform: SHARE_MEDIA?) {


    }
}
