/*
 * Shows a bottom-sheet list of course lessons that works either as an audio playlist or, when down
 * is true, as an offline-cache panel for audio or video. onCreateView builds a CourseCacheAdapter
 * over data and wires up the clicks. In playlist mode a tap asks the host activity to play that
 * lesson and moves the highlight, while in cache mode row buttons and the "all" button queue
 * downloads through App.downMediaFile. A spinner at position 1 selects HD video and is read each
 * time a URL is chosen. While the sheet is resumed in cache mode, a timer redraws the list every
 * two seconds so progress stays current, and onPause stops it.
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
import com.norrinix.ykt.mvp.view.course.CourseLearningNewActivity
import com.norrinix.ykt.mvp.view.learn.CourseCacheActivity
import com.norrinix.ykt.net.bean.Detial
import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.MD5Utils
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.DialogFrag4Notice
import edu.melvora.swant.util.NetUtil
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * All four constructor values are later dereferenced with !!, so they must stay non-null: audio
 * chooses mp3 over mp4, down switches to cache mode, and hd preselects the HD spinner entry.
 */
class AudioPlayerBSDialogNewFragment(
    var audio: Boolean? = false,
    var down: Boolean? = false,
    var data: ArrayList<Detial>? = null,
    var hd: Boolean? = false
) : BottomSheetDialogFragment() {

    /**
     * A new Timer is created on each resume in cache mode, because a cancelled Timer cannot be
     * scheduled again.
     */
    var timer: Timer? = null
    /**
     * Assigned in onCreateView; the timer task and every click handler assume it is already set.
     */
    lateinit var adapter: CourseCacheAdapter
    override fun onResume() {
        if (down!!) {
            // Refresh the list every two seconds to show download progress
            timer = Timer().apply {
                // The TimerTask runs on the timer's background thread, so the redraw is posted to
                // the RecyclerView to run on the UI thread.
                schedule(object : TimerTask() {
                    override fun run() {
                        v.findViewById<RecyclerView>(R.id.recycler).post {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }, 2000, 2000)
            }
        }
        super.onResume()
    }

    override fun onPause() {
        if (down!!) {
            timer?.cancel()
        }
        super.onPause()
    }

    /**
     * Root of the inflated layout; every later findViewById goes through it, so nothing may touch
     * it before onCreateView.
     */
    lateinit var v: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_audio_play_list, container, false)
        v.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // Playlist mode (audio without download) uses item_audio_play_list2; every other
        // combination uses item_audio_play_list.
        adapter = if (audio!! && !down!!) CourseCacheAdapter(R.layout.item_audio_play_list2, audio!!, down!!, data, hd!!) else CourseCacheAdapter(
            R.layout.item_audio_play_list,
            audio!!,
            down!!,
            data,
            hd!!
        )
        adapter.setOnItemClickListener { _, _, i ->
            if (audio!!) {
                val item = adapter.getItem(i)
                if (!TextUtils.isEmpty(item?.mp3_url)) {
                    activity?.apply {
                        (this as CourseLearningNewActivity).playClass(i, true, false)
                    }

                    // Redraws the previously highlighted row and then the new one. For example,
                    // with last_index 3 and a tap on row 5, rows 3 and 5 are redrawn and
                    // last_index becomes 5. A negative index means no row was highlighted yet.
                    if (adapter.last_index >= 0)
                        adapter.notifyItemChanged(adapter.last_index)
                    adapter.last_index = i
                    adapter.notifyItemChanged(i)
                } else {
                    activity?.let {
                        T.showToast(
                            it,
                            "该课程不存在音频文件",
                            R.drawable.toast_faild
                        )
                    }
                }
            }
        }
        // Queues a download only when the lesson is neither cached nor being cached in the chosen
        // quality.
        adapter.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.next) {
                if (!data!![i].hasCached(
                        audio!!,
                        v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1
                    ) &&
                    !data!![i].caching(
                        audio!!,
                        v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1
                    )
                ) downLoadItem(data!![i])
            }
        }
        v.findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(activity)
        v.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        if (down!!) {
            // Replaces the handler registered above, so in cache mode the row button downloads
            // without checking the cached or in-progress state.
            adapter.setOnItemChildClickListener { _, _, i -> downLoadItem(data!![i]) }
            // The title shows the free space on external storage as measured when the view is
            // built.
            v.findViewById<TextView>(R.id.tv_title).text =
                "离线缓存 (剩余${FileUtils.getSizeString(Environment.getExternalStorageDirectory().freeSpace)})"
            v.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            if (!audio!!) {
                v.findViewById<TextView>(R.id.tv_down_all).text = "缓存全部视频"
                v.findViewById<Spinner>(R.id.sp).visibility = View.VISIBLE
                // Position 1 is the HD entry; it is preselected when hd was passed in.
                if (hd!!) v.findViewById<Spinner>(R.id.sp).setSelection(1)

                v.findViewById<Spinner>(R.id.sp).onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Switches the adapter's quality and redraws all rows so each row's
                            // state reflects the chosen quality.
                            adapter.hd = position == 1
                            adapter.notifyDataSetChanged()
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }

                    }
            } else {
                v.findViewById<TextView>(R.id.tv_down_all).text = "缓存全部音频"
            }
            v.findViewById<TextView>(R.id.tv_down_all).setOnClickListener {
                downLoadAll(
                    requireActivity(),
                    data!!,
                    audio!!,
                    v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1
                )
            }
            v.findViewById<TextView>(R.id.tv_check_cache).setOnClickListener {
                startActivity(Intent(activity, CourseCacheActivity::class.java))
            }
        } else {
            // In playlist mode, scrolls the list to the lesson that is currently playing.
            if (CourseLearningNewActivity.playing != null) {
                v.findViewById<RecyclerView>(R.id.recycler)
                    .scrollToPosition(data!!.indexOf(CourseLearningNewActivity.playing!!))
            }
        }
        return v
    }

    private fun downLoadItem(item: Detial) {
        // The URL follows mode and quality: mp3 for audio, hd_mp4_url when the spinner sits at 1,
        // and mp4_url otherwise. The local file name is the MD5 of that URL plus ".download", and
        // the last argument passes 1 for HD and 0 otherwise.
        val url = if (audio!!) {
            item.mp3_url
        } else if (v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1) {
            item.hd_mp4_url
        } else {
            item.mp4_url
        }
        // Without a connection, only a message is shown and nothing is queued.
        if (!NetUtil.isConnected(activity)) {
            T.show(activity, "网络不可用")
        } else {
            App.downMediaFile(
                context as Activity,
                url!!,
                item.title!!,
                MD5Utils.encrypt(url) + ".download",
                App.videoCache!!,
                audio!!,
                if (v.findViewById<Spinner>(R.id.sp).selectedItemPosition == 1) 1 else 0
            )
        }
    }

    companion object {
        /**
         * Makes two passes over data. The first counts cacheable lessons and sums their sizes; the
         * second runs after the user confirms and queues each lesson. For example, three cacheable
         * lessons of 100 MB each give count 3 and size 300 MB, and with 200 MB free, confirming
         * shows a low-space message and queues nothing.
         */
        fun downLoadAll(
            context: FragmentActivity,
            data: ArrayList<Detial>,
            audio: Boolean,
            hd: Boolean
        ) {
            // Free space is read once here, before the dialog opens, and that value is what the
            // confirm step compares against.
            val space = Environment.getExternalStorageDirectory().freeSpace
            var size = 0L
            var count = 0
            data.forEach {
                if (it.cacheable(context, audio, hd)) {
                    count++
                    size += it.fileSize(audio, hd)
                }
            }
            // When nothing is cacheable, a failure toast is shown and the dialog is skipped.
            if (count == 0) {
                T.showToast(
                    context,
                    "无可下载文件",
                    R.drawable.toast_faild
                )
                return
            }
            val frag = DialogFrag4Notice.newInstance(
                "确认下载",
                "缓存${count}个文件\n共${FileUtils.getSizeString(size)}",
                arrayListOf("取消", "确认")
            )
            frag.setClick(ClickProxy {
                // Only the positive button downloads; any other click falls through to dismiss.
                if (it.id == R.id.positive) {
                    if (size > space) {
                        T.show(context, "剩余空间不足")
                    } else {
                        data.forEach {
                            // cacheable is checked again here rather than reusing the result of
                            // the first pass.
                            if (it.cacheable(context, audio, hd)) {
                                val url =
                                    if (audio) {
                                        it.mp3_url!!
                                    } else {
                                        if (hd) it.hd_mp4_url!! else it.mp4_url!!
                                    }
                                App.downMediaFile(
                                    context,
                                    url,
                                    it.title!!,
                                    MD5Utils.encrypt(url) + ".download",
                                    App.videoCache!!,
                                    audio,
                                    if (hd) 1 else 0
                                )
                            }
                        }
                    }
                }
                frag.dismiss()
            })

            frag.show(context.supportFragmentManager, "makeSure")
        }
    }
}
