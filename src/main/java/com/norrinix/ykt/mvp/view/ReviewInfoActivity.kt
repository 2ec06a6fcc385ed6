/*
 * Lets a user edit the name, phone, region and street address tied to the certificate given by
 * cert_id, then submit them and continue to payment. onCreate fills the entry list with initData,
 * binds it to an EntrySetAdapter and fetches the current values to prefill the entries. The
 * toolbar's right-side text runs a chain of steps: check with allowNextStep, send the fields
 * through reviewCert, then create a pay business and open one of two payment screens.
 * onActivityResult writes values returned by screens launched for an entry back into that entry.
 */
package com.norrinix.ykt.mvp.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.R
import com.norrinix.wxapi.OrderPayEntryActivity
import com.norrinix.wxapi.WXPayEntryActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.apply.allowNextStep
import com.norrinix.ykt.mvp.view.apply.getMap
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.OrderResult

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.entrysetadapter.EntrySetAdapter
import edu.melvora.swant.entrysetadapter.bean.AddressEntry
import edu.melvora.swant.entrysetadapter.bean.EditableEntry
import edu.melvora.swant.entrysetadapter.bean.MobileEntry
import edu.melvora.swant.entrysetadapter.bean.MultiEntry

import java.util.Objects

import kotlinx.android.synthetic.main.activity_review_info.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ReviewInfoActivity : BaseBarActivity() {
    /**
     * This list is shared. EntrySetAdapter displays it, the prefill callback and onActivityResult
     * change its items in place, and getMap reads it on submit. Item order and identity must
     * therefore stay stable after initData.
     */
    var data: ArrayList<MultiItemEntity> = ArrayList()
    lateinit var adapter: EntrySetAdapter
    /**
     * Stays 0 when the intent lacks the extra. That 0 is then sent as the id in all three API
     * calls.
     */
    var cert_id: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_info)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null) cert_id = intent.getIntExtra("cert_id", 0)
        // Fills data before it is handed to the adapter and before the fetch callback iterates it.
        initData()
        adapter = EntrySetAdapter(data)
        recycler.layoutManager = LinearLayoutManager(mContext)
        recycler.adapter = adapter
        // The fetched map is keyed by the entries' commit keys. Its values are copied into the
        // matching entries on the main thread.
        Net.instance.apiService.getChangeAddress(App.token!!, cert_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NESubscriber<BR<HashMap<String, String>>>(this) {
                    override fun onSuccess(t: BR<HashMap<String, String>>?) {
                        for (item in data) {
                            // An item that is a MultiEntry takes this branch even if it is also an
                            // EditableEntry. It receives the whole map through insertInfo rather
                            // than a single commit_key lookup.
                            if (item is MultiEntry) {
                                item.insertInfo(t?.data!!)
                            } else if (item is EditableEntry) {
                                // Only keys present in the map overwrite a value. An entry whose
                                // commit_key is absent keeps what it had.
                                if (t?.data?.keys!!.contains(item.commit_key)) {
                                    item.value = t?.data?.get(item.commit_key)
                                }
                            }
                        }
                        // Uses a full refresh because any number of items may have changed.
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    private fun initData() {
        // Each entry carries one or more commit keys that name its fields, both in the fetched map
        // and in the submitted one. The phone entry splits into country and phone, and the address
        // entry into province, city and area.
        data.add(EditableEntry(1).maxLength(30).key("姓名").commitKey("user_name").keyName("姓名"))
        data.add(MobileEntry(Const.ORDER.TEL).strict(false).multi(true).commitKeys(arrayOf("country", "phone")).key("手机号").keyName("手机号"))
        data.add(AddressEntry(Const.ORDER.CITY).commitKeys(arrayOf("province", "city", "area")).key("地址").keyName("地址"))
        data.add(EditableEntry(1).key("详细地址").commitKey("address").keyName("详细地址"))
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("换审地址设置")
        // When allowNextStep(data) returns false, a toast is shown and no request is sent.
        setRightText("提交") {
            if (allowNextStep(data)) {
                // Sends the map built from the entries' current values together with cert_id.
                Net.instance.apiService.reviewCert(App.token!!, getMap(data, false), cert_id)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<Objects>>(this) {
                            override fun onSuccess(t: BR<Objects>?) {
                                // An empty errorMessage counts as success and leads to the order
                                // step. A non-empty one ends the chain in this callback with
                                // nothing further done.
                                if (t?.errorMessage?.isEmpty()!!) {
                                    // The order is requested only after reviewCert reports
                                    // success, so a rejected review does not create an order from
                                    // this code.
                                    Net.instance.apiService.createPayBusiness(Const.API.BUSINESS_TYPE_CHANGE, App.token!!, cert_id, 6)
                                            .subscribeOn(Schedulers.io())
                                            .unsubscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : NESubscriber<BR<OrderResult>>(this@ReviewInfoActivity) {
                                                // The dialog covers the order request: it is shown
                                                // when the subscription starts and dismissed in
                                                // onCompleted.
                                                override fun onStart() {
                                                    super.onStart()
                                                    showProgressDialog()
                                                }

                                                override fun onSuccess(t: BR<OrderResult>?) {
                                                    // With null data nothing happens, and the activity
                                                    // stays open.
                                                    if (t?.data != null) {
                                                        finish()
                                                        val orderNum = t?.data?.order_num!!
                                                        val ret = t?.data?.flag
                                                        // A flag of 1 shows a toast and opens
                                                        // OrderPayEntryActivity with the number under "num"
                                                        // and product_type "24". Any other flag opens
                                                        // WXPayEntryActivity with the number under
                                                        // "orderNum" and the whole result under "data".
                                                        if (ret == 1) {
                                                            showToast("订单已存在!")
                                                            finish()
                                                            startActivity(Intent(mContext, OrderPayEntryActivity::class.java).putExtra("num", orderNum).putExtra("product_type", "24"))
                                                        } else {
                                                            finish()
                                                            startActivity(Intent(mContext, WXPayEntryActivity::class.java).putExtra("orderNum", orderNum).putExtra("data", t?.data))
                                                        }
                                                    }
                                                }

                                                override fun onCompleted() {
                                                    super.onCompleted()
                                                    dismissProgressDialog()
                                                }
                                            })
                                }
                            }
                        })
            } else showToast("请完善信息")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The request code carries the adapter position of the entry, and subtracting
            // headerViewsCount turns it into an index in data. For example, with one header,
            // request code 3 maps to data[2].
            val position = requestCode - adapter.headerViewsCount
            val entry = this.data[position]
            // MobileEntry is tested before MultiEntry and EditableEntry, so it takes the
            // space-split form. For example, a result of "a b" gives values [a, b], and h_value is
            // rebuilt from the entry's toString().
            if (entry is MobileEntry) {
                entry.values = data?.getStringExtra("result")?.split(" ") as ArrayList<String>?
                entry.h_value = entry.toString()
            } else if (entry is MultiEntry) {
                // Here the result is split on underscores, so "x_y_z" gives three values. The
                // display text comes from the separate "address" extra.
                entry.values = data?.getStringExtra("result")?.split("_") as ArrayList<String>?
                entry.h_value = data?.getStringExtra("address")
            } else if (entry is EditableEntry) {
                entry.value = data?.getStringExtra("result")
            }
            // Notifies at the raw requestCode rather than at position, because adapter positions
            // include the header views.
            adapter.notifyItemChanged(requestCode)
        }
    }
}
