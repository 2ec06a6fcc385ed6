/*
 * Posts study progress for an item to the server and tells the view when it was saved, plus any
 * credit earned. Each method builds a JSON body, runs the call through RxUtil's schedulers and
 * registers the subscription with addSubscription.
 */
package com.norrinix.ykt.mvp.presenter

import com.google.gson.JsonObject
import com.norrinix.ykt.mvp.constract.BDocViewConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import edu.melvora.swant.baselib.common.base.net.RxUtil
import android.text.TextUtils
import java.util.HashMap

class UpdateProgressPresenter : BDocViewConstract.Presenter {
    constructor(view : BDocViewConstract.View?){
        this.mView = view
    }
    var mView:BDocViewConstract.View? = null
    override fun updateStudyProgress(id: String, learn_id: Int, last_learn: Int) {
        val json = JsonObject()
        json.addProperty("last_learn",last_learn)
        json.addProperty("learn_id",learn_id)
        val subscription = Net.getInstance().apiService.updateStudyProgress(id,json)
            .compose(RxUtil.applySchedulers())
            .subscribe(object:NESubscriber<BR<HashMap<String,String>>>(mView){
                override fun onSuccess(t: BR<HashMap<String, String>>?) {
                    mView?.onUpdateStudyProgressSuccess()
                }
            })
        addSubscription(subscription)
    }

    override fun updateProgress(id: String, learn_id: Int, last_learn: Int, progress: Int) {
        val json = JsonObject()
        json.addProperty("last_learn",last_learn)
        json.addProperty("progress",progress)
        json.addProperty("learn_id",learn_id)
        // The id is parsed to Int here, so a non-numeric id throws NumberFormatException before
        // any request is made.
        val subscription = Net.getInstance().apiService.updateProgress(Integer.parseInt(id),json)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<HashMap<String,String>>>(mView){
                override fun onSuccess(t: BR<HashMap<String, String>>?) {
                    // The success callback fires first, even when no credit follows.
                    mView?.onUpdateProgressSuccess()

                    // Null data gives null here, which the == true check treats as no credit.
                    val isComplete = t?.data?.keys?.contains("acquire_credit")
                    if (isComplete == true){
                        val creditStr =  t?.data?.get("acquire_credit")
                        // An empty or null value is skipped; a value like "5" becomes
                        // onGetCredit(5), while a non-integer value would throw in toInt.
                        if (!TextUtils.isEmpty(creditStr)){
                            mView?.onGetCredit(creditStr!!.toInt())
                        }
                    }
                }
            })
        addSubscription(subscription)
    }

}
