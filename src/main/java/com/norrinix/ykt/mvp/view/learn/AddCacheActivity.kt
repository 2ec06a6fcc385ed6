/*
 * Shows a course's cached lessons for playback or deletion, plus a slide-in panel listing every
 * lesson so new downloads can be started. onCreate reads the intent extras, turns each cached
 * Detial into up to three CacheInfo rows, and wires two adapters: adapter for cached files in
 * recycler and adapter_all for the download panel in recycler_add. The type and size spinners
 * switch adapter_all between audio, standard video and HD video, and the same selections pick the
 * URL when a download starts. While the activity is resumed, a Timer redraws the panel every two
 * seconds if tasks exist and the panel is open; onPause cancels it.
 */
package com.norrinix.ykt.mvp.view.learn

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import com.liulishuo.filedownloader.AudioPlayerBSDialogFragment
import com.liulishuo.filedownloader.CourseCacheAdapter
import com.liulishuo.filedownloader.DownloadTaskManager
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import com.norrinix.ykt.adapter.CourseCacheDetialAdapter
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.net.bean.CacheInfo
import com.norrinix.ykt.net.bean.Detial
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.CircularAnim
import edu.melvora.swant.baselib.util.MD5Utils
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.NetUtil
import edu.melvora.swant.util.ViewHelper
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils
import kotlinx.android.synthetic.main.activity_course_cache_detial.*
import java.util.Timer
import java.util.TimerTask

class AddCacheActivity : BaseBarActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cache_all_video -> {
                // The bulk download runs only inside the granted callback; all_info!! throws there
                // if the activity was started without the "all_info" extra.
                PermissionUtils.proxyRequestFilePermission(this, object : PermissionResultCallBack {
                    override fun onPermissionAllGranted() {
                        super.onPermissionAllGranted()
                        // Passes false and whether the size spinner is on its second entry, while
                        // the audio button below passes true and false, so the size choice only
                        // affects this video path.
                        AudioPlayerBSDialogFragment.downLoadAll(this@AddCacheActivity, all_info!!, false, sp_size.selectedItemPosition==1)
                    }
                }, RxPermissions(this))
            }
            R.id.tv_cache_all_audio -> {
                PermissionUtils.proxyRequestFilePermission(this, object : PermissionResultCallBack {
                    override fun onPermissionAllGranted() {
                        super.onPermissionAllGranted()
                        AudioPlayerBSDialogFragment.downLoadAll(this@AddCacheActivity, all_info!!, true, false)
                    }
                }, RxPermissions(this))
            }
            R.id.fl_head -> {
                // The guard stops the reveal animation from replaying on repeated taps; showing
                // also gates the timer refresh in onResume.
                if(!showing) {
                    CircularAnim.show(ll_add).triggerView(fl_head).go()
                    showing=true
                }
            }
            R.id.iv_close -> {
                CircularAnim.hide(ll_add).triggerView(iv_close).go()
                showing=false
            }
            R.id.tv_delete -> {
                // Checked entries are gathered into a separate list first, so removing them from
                // cached_files later does not change the list while it is being iterated.
                val list = ArrayList<CacheInfo>()
                for (info in cached_files!!) {
                    if (info.checked) {
                        list.add(info)
                    }
                }
                if (list.size > 0) {
                    val dialog = DialogFrag4Notice.newInstance("提醒", "确定要删除选中内容吗?", arrayListOf("取消", "确定"))
                    // Files are deleted and rows removed only for the positive button; the dialog
                    // is dismissed for either button.
                    dialog.setClick(ClickProxy { view ->
                        if (view.id == R.id.positive) {
                            list.forEach {
                                it.deleteFile()
                                cached_files?.remove(it)
                            }
                            adapter.notifyDataSetChanged()
                        }
                        dialog.dismiss()
                    })
                    dialog.show(supportFragmentManager, "notice")
                } else showToast("请勾选要删除的文件")
            }
            R.id.tv_select_all -> {
                // This only sets flags to true; unchecking happens per row through the item click
                // in edit mode.
                cached_files!!.forEach { it.checked = true }
                adapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Full lesson list for the download panel, taken from the intent; it stays null if the extra
     * is missing, and the bulk buttons and panel clicks then fail on their !! reads.
     */
    var all_info: ArrayList<Detial>? = null
    lateinit var adapter: CourseCacheDetialAdapter
    lateinit var adapter_all: CourseCacheAdapter
    var isContinue = false
    var title: String? = null
    var cached_info: ArrayList<Detial>? = null
    var edit = false
    /**
     * Built in onCreate and handed to adapter, then edited in place by delete and select-all, each
     * followed by a notify call on adapter.
     */
    var cached_files: ArrayList<CacheInfo>? = null
    /**
     * True while ll_add is revealed; set by the fl_head and iv_close clicks.
     */
    var showing = false
    override fun onResume() {
        super.onResume()
        // A stored level of 1 selects the second size entry, which in turn reaches adapter_all.hd
        // through the size spinner's listener.
        hd=sp.getInt(Const.SP.VIDEO_CACHE_LV,0)==1
        if (hd)sp_size.setSelection(1)
        // A fresh Timer is made on every resume because onPause cancels the old one and a
        // cancelled Timer cannot schedule again; the first run comes after 1000 ms, then every
        // 2000 ms.
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the timer's background thread, so the adapter refresh is posted to
                // recycler_add to run on the UI thread.
                if(DownloadTaskManager.getInstance(mContext).taskCounts>0&&showing) {
                    recycler_add.post {
                        Log.i("adapter_all", "refresh")
                        adapter_all.notifyDataSetChanged()
                    }
                }
            }
        }, 1000, 2000)
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    /**
     * From the intent, default true; when false, tapping a cached row shows an expiry toast
     * instead of opening a player.
     */
    var playable = true
    var timer: Timer? = null
    lateinit var sp: SharedPreferences
    var hd = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_cache_detial)
        // Assigned here because onResume, which runs after onCreate, reads sp.
        sp=getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        if (intent != null) {
            playable = intent.getBooleanExtra("playable", true)
            isContinue = intent.getBooleanExtra("isContinue", false)
            title = intent.getStringExtra("title")
            cached_info = intent.getParcelableArrayListExtra("cached_info")
            all_info = intent.getParcelableArrayListExtra("all_info")
        }
        setToolbar(findViewById(R.id.toolbar))
        // Each lesson can yield up to three rows, typed 1 for mp3, 2 for mp4 and 3 for HD mp4; a
        // lesson cached as audio and HD video gives two rows, both with the same id, title and
        // duration.
        if (cached_info != null) {
            cached_files = ArrayList<CacheInfo>()
            for (detial in cached_info!!) {
                // video_duration!! is read for every lesson, even one that only has audio cached.
                val total: Int = detial.video_duration!!.toInt()
                if (detial.cachedMp3()) {
                    cached_files?.add(
                        CacheInfo(
                            detial.parent_couser_id,
                            detial.id!!.toInt(),detial.mp3_url!!,detial.title!!, total, 1
                        )
                    )
                }
                if (detial.cachedMp4()) {
                    cached_files?.add(
                        CacheInfo(
                            detial.parent_couser_id,
                            detial.id!!.toInt(),detial.mp4_url!!,detial.title!!, total, 2
                        )
                    )
                }
                if (detial.cachedHDMp4()) {
                    cached_files?.add(
                        CacheInfo(
                            detial.parent_couser_id,
                            detial.id!!.toInt(),detial.hd_mp4_url!!,detial.title!!, total, 3
                        )
                    )
                }
            }
        }
        tv_cache_all_video.setOnClickListener(this)
        tv_cache_all_audio.setOnClickListener(this)
        adapter = CourseCacheDetialAdapter(cached_files)
        adapter.setOnItemClickListener { adapter1, view, position ->
            if (adapter.edit!!) {
                cached_files?.let {
                    it[position]?.switchChecked()
                }
                adapter1.notifyItemChanged(position)
            } else {
                if (playable) {
                    // isContinue picks the learning screen; both read the cert id from
                    // CourseLearningActivity.cert_id but pass it under different keys, "certId"
                    // and "cert_id".
                    if (isContinue) {
                        startActivity(
                            Intent(mContext, CourseLearningActivity::class.java)
                                .putExtra("certId", CourseLearningActivity.cert_id)
                                .putExtra("lecture_id", if(cached_files==null) null else cached_files?.get(position)?.lecture_id)
                                .putExtra("course_id", cached_files?.get(position)?.course_id)
                                .putExtra("is_continue", true)
                        )
                    } else {
                        startActivity(
                            Intent(mContext, CourseLearningNewActivity::class.java)
                                .putExtra("cert_id", CourseLearningActivity.cert_id)
                                .putExtra("course_id", cached_files?.get(position)?.course_id)
                                .putExtra("lecture_id", cached_files?.get(position)?.lecture_id)
                                .putExtra("is_continue", true).putExtra("course_type", 2)
                        )
                    }
                } else {
                    showToast("课程学习已过期", R.drawable.toast_faild)
                }
            }
        }

        fl_head.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        tv_select_all.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        adapter.bindToRecyclerView(recycler)
        // The empty view appears when cached_files has no rows.
        adapter.setEmptyView(ViewHelper.createEmptyView(this,R.mipmap.empty_cache,"暂无缓存", null))
        recycler.layoutManager= LinearLayoutManager(mContext)
        recycler.adapter = adapter

        sp_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 (video) shows the size spinner and position 1 (audio) hides it, since
                // only video has a size choice.
                sp_size.visibility=if(position==0)View.VISIBLE else View.GONE
                adapter_all.audio = position == 1
                adapter_all.notifyDataSetChanged()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        sp_size.onItemSelectedListener=object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                adapter_all.hd = position==1
                adapter_all.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        // The spinner listeners above read adapter_all, a lateinit, so this assignment has to
        // happen before any selection callback runs.
        adapter_all = CourseCacheAdapter(R.layout.item_audio_play_list, false, true,all_info,false)
        adapter_all.setOnItemChildClickListener { adapter, view, position ->
            // only start a download when the file is neither cached nor being cached
            if (!all_info?.get(position)?.hasCached(sp_type.selectedItemPosition==1,sp_size.selectedItemPosition==1)!! &&
                !all_info?.get(position)?.caching(sp_type.selectedItemPosition==1,sp_size.selectedItemPosition==1)!!){
                // Type 1 gives mp3_url; otherwise size 1 gives hd_mp4_url, else mp4_url; for
                // example type 0 with size 1 picks the HD video URL.
                val url=if (sp_type.selectedItemPosition==1)all_info?.get(position)?.mp3_url else if (sp_size.selectedItemPosition==1)all_info?.get(position)?.hd_mp4_url else all_info?.get(position)?.mp4_url
                if (!NetUtil.isConnected(mContext)){
                    showToast("网络不可用")
                }else {
                    if (NetUtil.isWifi(mContext)) {
                        // The target file name is the MD5 of the URL plus ".download", so the same
                        // URL always maps to the same file name.
                        App.checkAndDownload(this@AddCacheActivity,url!!,all_info?.get(position)?.title!!,MD5Utils.encrypt(url) + ".download", App.videoCache!!,sp_type.selectedItemPosition==1,sp_size.selectedItemPosition,ll_permission,fl_root)
                    } else {
                        // Off wifi, a confirmation dialog appears only when ALLOW_DOWNLOAD is
                        // true, which is the default; when it is false the tap does nothing.
                        if (getSharedPreferences(CACHE, Context.MODE_PRIVATE).getBoolean(Const.SP.ALLOW_DOWNLOAD, true)) {
                            val dialog = DialogFrag4Notice.newInstance("提醒", "当前不是wifi网络环境,如任需下载 请点击 确认下载", arrayListOf("取消", "确认下载"))
                            dialog.setClick(ClickProxy { clicked ->
                                if (clicked.id == R.id.positive) {
                                    App.checkAndDownload(this@AddCacheActivity,url!!,all_info?.get(position)?.title!!,MD5Utils.encrypt(url) + ".download", App.videoCache!!,sp_type.selectedItemPosition==1,sp_size.selectedItemPosition,ll_permission,fl_root)
                                }
                                dialog.dismiss()
                            })
                            dialog.show(supportFragmentManager, "download")
                        }
                    }
                }
            }
        }
        recycler_add.layoutManager= LinearLayoutManager(mContext)
        recycler_add.adapter=adapter_all
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        // title is read from the intent before onCreate calls setToolbar, so it is already set
        // here.
        setTitle(title)
        setRightText("编辑") {
            // The label and options bar are switched from the current edit value before it is
            // flipped, so "取消" and the bar show while editing; notifyDataSetChanged then redraws
            // rows for the new mode.
            if (!adapter.edit!!) {
                tv_right?.text="取消"
                ll_options.visibility = View.VISIBLE
            } else {
                tv_right?.text="编辑"
                ll_options.visibility = View.GONE
            }
            adapter.edit = !adapter.edit!!
            adapter.notifyDataSetChanged()
        }
    }
}
