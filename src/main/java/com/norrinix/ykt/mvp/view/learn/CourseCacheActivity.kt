/*
 * Shows the cached-course screen: a list of the certificate's lectures taken from App.cert_bean, a
 * storage bar comparing the video cache with free space, and a header row counting queued
 * downloads while any exist. onResume refreshes the list and the storage bar. If
 * DownloadTaskManager reports tasks, it then starts a one-second Timer that keeps the header
 * current; otherwise it updates the header once. onPause cancels that timer. Tapping the header
 * opens DownloadingActivity. Tapping a lecture opens AddCacheActivity with that lecture's cached
 * and full detail lists, plus the playable and isContinue flags received from the launching
 * intent.
 */
package com.norrinix.ykt.mvp.view.learn

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.liulishuo.filedownloader.CacheInfoAdapter
import com.liulishuo.filedownloader.DownloadTaskManager
import com.norrinix.R
import com.norrinix.ykt.App

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.util.FileUtils

import java.io.Serializable
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class CourseCacheActivity :BaseBarActivity() {
    var adapter: CacheInfoAdapter? = null
    /**
     * A new Timer is created in each onResume that finds queued tasks, because a Timer cannot
     * schedule again after onPause has cancelled it.
     */
    var timer: Timer? = null
    /**
     * Both flags come from the launching intent in onCreate and are passed on unchanged to
     * AddCacheActivity.
     */
    var playable:Boolean = true
    var isContinue:Boolean = false
    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
        initSpaceInfo()
        if (DownloadTaskManager.getInstance(mContext).taskCounts > 0){
            timer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        initHead()
                    }

                }
            }
            // The first run comes after one second and then repeats every second; each run moves
            // to the UI thread because initHead touches views.
            timer!!.schedule(task, 1000,1000)
        }else{
            initHead()

        }
    }
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }
    /**
     * Inflated once in onCreate and attached as the adapter header only while downloads remain.
     */
    var head : View? = null

    /**
     * With tasks queued, it writes the count into the header and sets it on the adapter on every
     * tick. Once the count reaches zero and a header is attached, it removes the header and
     * refreshes the list and storage bar, since finished downloads change the cache size.
     */
    private fun initHead(){
          if (DownloadTaskManager.getInstance(mContext).taskCounts>0){
              head?.findViewById<TextView>(R.id.tv_cacheing_num)?.text = DownloadTaskManager.getInstance(mContext).taskCounts.toString()
              adapter?.setHeaderView(head)
          } else{
              // headerViewsCount is unwrapped with !!, so this relies on onCreate having built the
              // adapter before the first onResume.
              if (adapter?.headerViewsCount!!>0){
                  adapter?.removeHeaderView(head)
                  adapter?.notifyDataSetChanged()
                  initSpaceInfo()

              }

          }

    }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_cache)
        setToolbar(findViewById(R.id.toolbar))
        if (intent != null){
            playable = intent.getBooleanExtra("playable",true)
            isContinue = intent.getBooleanExtra("isContinue",false)
        }

        head = layoutInflater.inflate(R.layout.head_cache,null)
        head?.setOnClickListener {
            startActivity(Intent(mContext,DownloadingActivity::class.java))
        }

        // The adapter and the item-click handler both read App.cert_bean.lectureInfo, so a click
        // position indexes straight into that shared list.
        adapter = CacheInfoAdapter(App.cert_bean?.lectureInfo)

        adapter?.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(mContext,AddCacheActivity::class.java).putExtra("title",App.cert_bean?.lectureInfo?.get(position)?.name)
                .putExtra("playable",playable)
                .putExtra("isContinue",isContinue)
                .putExtra("cached_info",App.cert_bean?.lectureInfo?.get(position)?.cachedItems() as Serializable?).putExtra("all_info",App.cert_bean?.lectureInfo?.get(position)?.detials as Serializable?))
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

    }

    @SuppressLint("SetTextI18n")
    private fun initSpaceInfo(){
        // Both sizes are requested with the same unit argument, so they can be added and compared;
        // the text treats them as megabytes. For example, a cache of 2048 and free space of 10240
        // produce "2.00GB/12.00GB".
        val space = FileUtils.getAvailInfo(3)
        val cache = FileUtils.getFileOrFilesSize(App.videoCache, 3)
        val total = space + cache
        // The bar's maximum is free space plus cache and its progress is the cache, so it fills by
        // the share of usable room the cache holds.
        findViewById<ProgressBar>(R.id.pb_space_info).max = space.toInt() + cache.toInt()
        findViewById<ProgressBar>(R.id.pb_space_info).progress = cache.toInt()
        findViewById<TextView>(R.id.tv_space_info).text = "${if (cache < 1024) {
            "$cache" + "MB"
        } else {
            "${DecimalFormat("#.00").format(cache/1024)}"+"GB"
        }}/${DecimalFormat("#.00").format(total/1024)}GB"
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("缓存管理")
    }


}
