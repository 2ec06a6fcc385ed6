/*
 * Lists queued and running downloads through DownloadTaskManager's shared mDownloadingAdapter,
 * with an edit mode for selecting and deleting tasks. The adapter's isManager flag is the edit
 * mode: the right toolbar text toggles it, initRightText mirrors it into the label and options
 * bar, and onDestroy clears it because the adapter outlives this screen. Selected tasks are kept
 * in the adapter's mDeleteMap keyed by task id, and delete asks for confirmation before calling
 * deleteItem. The manager receives the activity through a WeakReference, so it does not keep the
 * screen alive.
 */
package com.norrinix.ykt.mvp.view.learn

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.liulishuo.filedownloader.DownloadAdapter
import com.liulishuo.filedownloader.DownloadTaskManager
import com.norrinix.R

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.common.DialogFrag4Notice

import java.lang.ref.WeakReference

class DownloadingActivity : BaseBarActivity() , View.OnClickListener , DownloadAdapter.HasDeleteListener {
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.tv_right->{
                // Flips edit mode, updates the label and options bar, and redraws every row so
                // checkboxes appear or disappear.
                DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.isManager = !DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.isManager
                initRightText()
                DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.notifyDataSetChanged()
            }
            R.id.tv_delete->{
                // Deleting needs at least one entry in mDeleteMap; otherwise only a toast asks the
                // user to pick tasks.
                val size = DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.mDeleteMap?.keys?.size
                if (size!! >0){
                    val fragment = DialogFrag4Notice.newInstance("提醒","点击确认删除下载任务")
                    fragment.setClick(ClickProxy{
                        DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.deleteItem()
                        fragment.dismiss()
                    })
                    fragment.show(supportFragmentManager,"delete")
                }else{
                    showToast("请勾选需要删除的任务")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloading)
        setToolbar(findViewById(R.id.toolbar))
        // Gives the manager this screen through a WeakReference before the list is bound to its
        // adapter.
        DownloadTaskManager.getInstance(mContext).onCreate(WeakReference(this))
        DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.setListener(this)
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler)?.adapter = DownloadTaskManager.getInstance(mContext).mDownloadingAdapter
        // Select-all sets checked on each task and adds it to mDeleteMap by id; unchecking clears
        // the flag and removes each task, so the map empties for all listed tasks.
        findViewById<CheckBox>(R.id.cb_select_all)?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.data.forEach {
                    it.checked = true
                    DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.mDeleteMap.put(it.id,it)
                }
            }else{
                DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.data.forEach {
                    it.checked = false
                    DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.mDeleteMap.remove(it.id)
                }
            }
            DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.notifyDataSetChanged()

        }
        findViewById<TextView>(R.id.tv_delete)?.setOnClickListener(this)
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("正在缓存")
        initRightText()
        // Called after initRightText, which also attaches this activity as the click listener, so
        // the label set here is the initial "edit" text.
        setRightText("编辑",this)
    }

    /**
     * Makes the right text visible and shows "cancel" with the options bar in edit mode, or "edit"
     * without it otherwise.
     */
    private fun initRightText(){
        tv_right?.visibility = View.VISIBLE
        if (DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.isManager){
            tv_right?.text = "取消"
            findViewById<LinearLayout>(R.id.ll_options).visibility = View.VISIBLE
        }else{
            tv_right?.text = "编辑"
            findViewById<LinearLayout>(R.id.ll_options).visibility = View.GONE
        }
        tv_right?.setOnClickListener(this)
    }
    override fun onHasDelete(has: Boolean, isDone: Boolean) {
    }

    override fun onDestroy() {
        // The shared adapter keeps isManager after this screen closes, so it is reset to leave
        // edit mode off on the next visit.
        DownloadTaskManager.getInstance(mContext).mDownloadingAdapter.isManager = false
        super.onDestroy()

    }

    /**
     * Runs the refresh on the UI thread, so it can be called from any thread. The adapter is
     * checked again inside the posted block because that block runs later.
     */
    @Suppress("DEPRECATION")
    fun postNotifyDataChanged() {
        if (DownloadTaskManager.getInstance(mContext)?.mDownloadingAdapter != null) {
            runOnUiThread {
                if (DownloadTaskManager.getInstance(mContext)?.mDownloadingAdapter != null) {
                    DownloadTaskManager.getInstance(mContext)?.mDownloadingAdapter?.notifyDataSetChanged()
                }
            }
        }
    }


}
