/*
 * Shows an editable form for one work record and returns the outcome to the calling screen through
 * the activity result. onCreate reads the optional Work and cert_id extras, builds the entry list
 * in data3, and adds a footer button that posts the form through applyCertificate. The toolbar
 * offers deletion only when a Work was passed in. Every network success goes to hander, which
 * turns the message code into the result code and finishes. onActivityResult writes values
 * returned by picker screens back into the matching entry.
 */
package com.norrinix.ykt.mvp.view.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.ApplyResult
import com.norrinix.ykt.net.bean.Work
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.entrysetadapter.EntrySetAdapter
import edu.melvora.swant.entrysetadapter.bean.EditableEntry
import edu.melvora.swant.entrysetadapter.bean.MultiEntry
import java.io.Serializable
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WorkEditActivity : BaseBarActivity() {


    /**
     * Runs from onCreate after work is read, so the delete action appears only in edit mode.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("工作编辑")
        if (work != null) {
            setRightText("删除") {
                // The response body is ignored, and success always ends with result code -2.
                Net.getInstance().apiService.deleteWork(App.token!!, work?.id!!)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<Objects>>(this) {
                            override fun onSuccess(t: BR<Objects>?) {
                                hander.sendEmptyMessage(-2)
                            }

                        })

            }
        }
    }


    /**
     * Null means a new record is being created; otherwise it holds the record being edited, and
     * its id is reused for deletion and submission.
     */
    var work: Work? = null
    /**
     * Set only after a successful submit, so hander attaches data only in that case.
     */
    var resultIntent: Intent? = null
    lateinit var adapter: EntrySetAdapter
    /**
     * Falls back to 0 when the launching intent has no cert_id extra.
     */
    var cert_id = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_bar_recycler_layout)
        // the edited work has to be known before setToolbar decides on the delete action
        if (this.intent != null) {
            work = intent.getSerializableExtra("work") as Work?
            cert_id = this.intent.getIntExtra("cert_id", 0)
        }
        val toolbar = findViewById<View>(R.id.toolbar)
        setToolbar(toolbar)
        Log.i("cert_id", localClassName + cert_id)

        // The order of these adds fixes the positions in data3 that onActivityResult indexes into.
        data3.add(EditableEntry(6).key("入职时间").commitKey("start_date").keyName("入职时间"))
        data3.add(EditableEntry(6).key("离职时间").commitKey("end_date").keyName("离职时间"))
        data3.add(EditableEntry(1).key("公司").commitKey("company_name").keyName("公司"))
        data3.add(EditableEntry(1).key("职位").commitKey("playing_position").keyName("职位"))
        data3.add(EditableEntry(1).key("办公电话").commitKey("phone").keyName("办公电话"))
        if (work != null) {
            // Only in edit mode is a hidden entry with commit key "id" added, carrying the
            // existing record id along with the form values.
            data3.add(EditableEntry(-1).commitKey("id").value(work!!.id.toString()))
            insetInfo(data3, work?.toHashMap())
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        adapter = EntrySetAdapter(data3)
        val footView = layoutInflater.inflate(R.layout.foot_bt, null)
        footView.findViewById<Button>(R.id.bt).text = "提交"
        footView.findViewById<Button>(R.id.bt).setOnClickListener {

            // When allowNextStep rejects data3, nothing is sent and only the toast is shown.
            if (allowNextStep(data3)) {
                val maps = getMaps(data3)
                Net.getInstance().apiService.applyCertificate(Const.API.paths[2],
                        App.token!!, cert_id, maps)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                object : NESubscriber<BR<ApplyResult>>(this@WorkEditActivity) {

                                    override fun onSuccess(t: BR<ApplyResult>?) {
                                        if (t?.data != null) {

                                            // Builds the returned Work from the same map that was
                                            // submitted, then takes its id from the response's
                                            // workId.
                                            val work = Work.createfromMap(maps)
                                            work.id = t?.data?.workId!!

                                            this@WorkEditActivity.resultIntent = Intent().putExtra("work", work as Serializable)
                                            // A new record finishes with 100 and an edited one
                                            // with -1, which is the value of Activity.RESULT_OK.
                                            if (this@WorkEditActivity.work == null) {
                                                hander.sendEmptyMessage(100)
                                            } else {
                                                hander.sendEmptyMessage(-1)
                                            }
                                        }
                                    }

                                    override fun onCompleted() {
                                        super.onCompleted()
                                    }
                                }
                        )
            } else {
                showToast("请正确填写信息")
            }

        }
        adapter.addFooterView(footView)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    var data3 = ArrayList<MultiItemEntity>()

    /**
     * msg.what becomes the result code directly, so 100, -1 and -2 tell the caller whether a
     * record was created, edited or deleted.
     */
    var hander = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (resultIntent == null) {
                setResult(msg.what)
                finish()
            } else {
                setResult(msg.what, resultIntent)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Converts the adapter position used as requestCode into a data3 index; for example,
        // request 3 with one header maps to data3[2].
        val index = requestCode - adapter.headerViewsCount
        if (resultCode == Activity.RESULT_OK) {
            val it = data3[index]
            if (it is MultiEntry) {
                // A result "a_b" becomes the values list [a, b].
                it.values = data?.getStringExtra("result")?.split("_") as ArrayList<String>?
                it.h_value = data?.getStringExtra("address")
            } else if (it is EditableEntry) {
                it.value = data?.getStringExtra("result")
            }
            // requestCode is used as-is here because notifyItemChanged expects an adapter
            // position, which includes header views.
            adapter.notifyItemChanged(requestCode)
        }

    }
}
