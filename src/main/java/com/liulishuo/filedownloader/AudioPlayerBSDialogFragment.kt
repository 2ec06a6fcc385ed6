/*
 * Shows a bottom sheet that lists a course's items, either as a playlist or as a cache screen for
 * audio or video downloads, depending on the audio, down and hd flags passed to the constructor.
 * onCreateView inflates the layout, builds the adapter and wires the click handlers and, in
 * download mode, the quality spinner and the bulk-download button. While in download mode,
 * onResume and onPause start and stop a timer that redraws the list. Single-item downloads go
 * through downLoadItem, and bulk downloads go through the companion downLoadAll, which asks for
 * confirmation before starting.
 */
package com.liulishuo.filedownloader

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.learn.CourseCacheActivity
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.bean.Detial
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.MD5Utils
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.NetUtil
import java.util.Timer
import java.util.TimerTask

/**
 * The flags are nullable but are read with !!, so callers must pass non-null values. The default
 * arguments already supply false.
 */
class AudioPlayerBSDialogFragment(
        var audio: Boolean? = false,
        var down: Boolean? = false,
        var data: ArrayList<Detial>? = null,
        var hd: Boolean? = false
) : BottomSheetDialogFragment() {
    lateinit var adapter: CourseCacheAdapter
    lateinit var v: View

    /**
     * Holds the refresh timer. It is created fresh on each resume in download mode and is
     * cancelled on pause.
     */
    var timer: Timer? = null
    override fun onResume() {
        if (down!!) {
            // Periodically refresh the list while in download mode
            timer = Timer()
            // The first refresh comes after 2 s and then repeats every 2 s. TimerTask runs off the
            // main thread, so the redraw is posted to the RecyclerView.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    v.findViewById<RecyclerView>(R.id.recycler).post { adapter.notifyDataSetChanged() }
                }
            }, 2000L, 2000L)
        }
        super.onResume()
    }

    override fun onPause() {
        if (down!!) {
            timer?.cancel()
        }
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_audio_play_list, container, false)
        v.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // Playlist mode (audio and not down) uses the second item layout. Both download modes and
        // video playback use the first.
        adapter = if (audio!! && !down!!) {
            CourseCacheAdapter(R.layout.item_audio_play_list2, audio!!, down!!, data, hd!!)
        } else {
            CourseCacheAdapter(R.layout.item_audio_play_list, audio!!, down!!, data, hd!!)
        }
        // Item taps only do something in audio mode. The host activity is cast to
        // CourseLearningActivity, so this sheet must be shown from that activity for playback to
        // work.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (audio!!) {
                val item = this.adapter.getItem(position)
                if (!TextUtils.isEmpty(item?.mp3_url)) {
                    activity?.apply {
                        (this as CourseLearningActivity).playClass(null, position, true, false)
                    }
                    // last_index marks the highlighted row. A negative value means no row is
                    // highlighted, so only a real previous row is redrawn before the new one is
                    // marked.
                    if (this.adapter.last_index>=0){
                        this.adapter.notifyItemChanged(this.adapter.last_index)
                    }
                    this.adapter.last_index = position
                    this.adapter.notifyItemChanged(position)
                } else {
                    activity?.apply {
                        T.showToast(this, "该课程不存在音频文件", R.drawable.toast_faild)
                    }
                }
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_down_status) {
                // Spinner position 1 stands for the HD quality. A download starts only if the item
                // is neither cached nor already caching in the selected quality.
                if (!data?.get(position)?.hasCached(audio!!,v.findViewById<Spinner>(R.id.sp).selectedItemPosition==1)!!){
                    if (!data?.get(position)?.caching(audio!!,v.findViewById<Spinner>(R.id.sp).selectedItemPosition==1)!!){
                        downLoadItem(data?.get(position)!!)
                    }
                }
            }
        }
        v.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(activity)
        v.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        if (down!!) {
            // In download mode, this registers a listener that sends a child tap on any row
            // straight to downLoadItem for that row.
            adapter.setOnItemChildClickListener { adapter, view, position ->
                downLoadItem(data?.get(position)!!)
            }
            // The title shows the current free space of external storage.
            v.findViewById<TextView>(R.id.tv_title).setText("离线缓存 (剩余${FileUtils.getSizeString(Environment.getExternalStorageDirectory().freeSpace)})")
            v.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            if (!audio!!) {
                v.findViewById<TextView>(R.id.tv_down_all).setText("缓存全部视频")
                v.findViewById<Spinner>(R.id.sp).visibility = View.VISIBLE
                // hd preselects the HD entry. Changing the spinner then updates adapter.hd and
                // redraws every row, so the rows show state for the chosen quality.
                if (hd!!) {
                    v.findViewById<Spinner>(R.id.sp).setSelection(1)
                }
                v.findViewById<Spinner>(R.id.sp).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        adapter.hd = position == 1
                        adapter.notifyDataSetChanged()
                    }
                })
            } else {
                v.findViewById<TextView>(R.id.tv_down_all).setText("缓存全部音频")
            }
            v.findViewById<TextView>(R.id.tv_down_all).setOnClickListener {
                downLoadAll(requireActivity(), data!!, audio!!,v.findViewById<Spinner>(R.id.sp).selectedItemPosition==1)
            }
            v.findViewById<TextView>(R.id.tv_check_cache).setOnClickListener {
                startActivity(Intent(activity, CourseCacheActivity::class.java))
            }
        } else {
            // Scrolls the list to the item that is playing now.
            if (CourseLearningActivity.playing!=null){
                v.findViewById<RecyclerView>(R.id.recycler).scrollToPosition(data?.indexOf(CourseLearningActivity.playing!!)!!)
            }
        }
        return v
    }

    /**
     * Delegates directly to downLoadItem.
     */
    private fun getPermissionAndDownload(get: Detial) {
        downLoadItem(get)
    }

    private fun downLoadItem(get: Detial) {
        // The URL is chosen as mp3_url in audio mode, otherwise hd_mp4_url when the spinner is on
        // position 1, else mp4_url.
        val url = if (audio!!) get.mp3_url else if (v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1) get.hd_mp4_url else get.mp4_url
        if (!NetUtil.isConnected(activity)) {
            T.show(activity, "网络不可用")
        } else {
            // The target file name is the MD5 of the URL plus ".download". The last argument is 1
            // for the HD spinner position, else 0. It is read from the spinner even in audio mode.
            App.downMediaFile(context as Activity, url!!, get.title!!, MD5Utils.encrypt(url) + ".download", App.videoCache!!, audio!!, if (v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1) 1 else 0)
        }
    }

    companion object {
        /**
         * Counts the cacheable items and adds up their sizes. For example, three cacheable items
         * of 10, 20 and 30 MB give i = 3 and allSize = 60 MB, and the dialog shows both figures.
         */
        fun downLoadAll(context: FragmentActivity, data: ArrayList<Detial>, audio: Boolean, hd: Boolean) {
            val freeSpace = Environment.getExternalStorageDirectory().freeSpace
            var allSize = 0L
            var i = 0
            data.forEach {
                if (it.cacheable(context, audio, hd)) {
                    i++
                    allSize += it.fileSize(audio, hd)
                }
            }
            // With nothing to download, a toast is shown and no dialog opens.
            if (i == 0) {
                T.showToast(context, "无可下载文件", R.drawable.toast_faild)
                return
            }
            val dialogFrag4Notice = DialogFrag4Notice.newInstance("确认下载", "缓存${i}个文件\n共${FileUtils.getSizeString(allSize)}", arrayListOf("取消", "确认"))
            dialogFrag4Notice.setClick(ClickProxy {
                if (it.id == R.id.positive) {
                    // freeSpace was read before the dialog opened, so it reflects space at that
                    // moment, not at confirmation.
                    if (allSize > freeSpace) {
                        T.show(context, "剩余空间不足")
                    } else {
                        // cacheable is checked again per item at confirmation time. Items that
                        // changed state while the dialog was open are therefore skipped.
                        data.forEach { d ->
                            if (d.cacheable(context, audio, hd)) {
                                App.downMediaFile(context, (if (audio) d.mp3_url else if (hd) d.hd_mp4_url else d.mp4_url)!!, d.title!!, MD5Utils.encrypt((if (audio) d.mp3_url else if (hd) d.hd_mp4_url else d.mp4_url)!!) + ".download", App.videoCache!!, audio, if (hd) 1 else 0)
                            }
                        }
                    }
                }
                // The dialog is dismissed on any button, whether or not downloads started.
                dialogFrag4Notice.dismiss()
            })
            dialogFrag4Notice.show(context.supportFragmentManager,"makeSure")
        }
    }
}
