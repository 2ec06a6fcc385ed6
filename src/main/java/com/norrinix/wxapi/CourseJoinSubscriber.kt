/*
 * Handles the response to a course-join request. The activity's progress dialog shows while the
 * request runs and is hidden on completion or on error. On success with data, the returned order
 * number is stored on the activity and in App.order_num. The activity then either shows a
 * join-failure toast and stays open, or closes with RESULT_OK.
 */
package com.norrinix.wxapi

import android.app.Activity

import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.CreateResourceBean

import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.util.LogUtils

class CourseJoinSubscriber(val activity: PayEntryActivity) : NESubscriber<BR<CreateResourceBean>>(activity) {
    override fun onStart() {
        super.onStart()
        activity.showProgressDialog()
    }
    override fun onCompleted() {
        super.onCompleted()
        activity.dismissProgressDialog()
    }
    override fun onError(e: Throwable?) {
        super.onError(e)
        activity.dismissProgressDialog()
    }
    override fun onSuccess(model: BR<CreateResourceBean>?) {
        if(model?.data != null){
            LogUtils.e("order_numLOG+++++++++++++==" + model?.data?.order_num)
            LogUtils.e("order_typeLOG+++++++++++++==" + model?.data?.order_type)
            LogUtils.e("is_completeLOG+++++++++++++==" + model?.data?.is_complete)
            // Once data is present, order_num must be non-null, because the !! throws on null.
            activity.orderNum = model?.data?.order_num!!
            // This logs the global order number as it was before the assignment below replaces it.
            LogUtils.e("1复制method============" + App.order_num)
            App.order_num = activity.orderNum
            // Only is_complete exactly 0 counts as a failed join. Any other value, null included,
            // sets RESULT_OK and finishes the activity.
            val isJoinFail = model?.data?.is_complete == 0
            if (isJoinFail) {
                T.show(activity, "加入学习失败")
            } else {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
