/*
 * Fetches certificate class lists for a type name and an optional class. It builds a query map
 * from the login token and the class id, runs the request on the io scheduler, and delivers
 * non-null results to the view on the Android main thread.
 */
package com.norrinix.ykt.mvp.presenter

import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.constract.CertificateConstract
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.HomeClassBean
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CertificatePresenter(mView: CertificateConstract.View): CertificateConstract.Presenter() {
    var mView:CertificateConstract.View = mView


    override fun getCertList(typeName:String,classId: Int?) {
        // Keys are added only when their values are present. With no token and classId 3, the map
        // holds just class_id="3". With an empty token and a null classId, the map is empty.
        val map = HashMap<String,String>()
        if (App.token!=null && !App.token!!.isEmpty()){
            map["user_ticket"] = App.token!!
        }

        if(classId!=null){
            map["class_id"] = classId.toString()
        }

        addSubscription(Net.instance.apiService
            .getCertList(map)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: NESubscriber<BR<ArrayList<HomeClassBean>>?>(mView){
                override fun onSuccess(t: BR<ArrayList<HomeClassBean>>?) {
                    if (t?.data != null) {
                        // typeName is echoed back unchanged so the view can tell which list this
                        // response belongs to. A null body or null data is dropped without any
                        // callback.
                        mView.onGetCertListSuccess(typeName, t.data)
                    }
                }

            }))
    }

}
