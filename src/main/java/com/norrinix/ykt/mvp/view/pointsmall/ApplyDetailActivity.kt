/*
 * Shows the details of a single points application, fetched by the id passed in the "id" intent
 * extra. onCreate stores the id, sets up the toolbar and calls initData. initData requests the
 * detail, and its success callback hands the result to onGetDataSuccess, which fills every view.
 * The first resource URL decides the media mode. If SUtil.isSupportImage accepts it, all URLs go
 * in a three-column image grid. Otherwise that first URL is treated as a video: its cover frame is
 * loaded, and tapping the frame opens the player.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norrinix.R
import com.norrinix.videoplayer.MediaPlayerActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.MediaGalleryAdapter
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.PointsApplyHistroy

import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.imagepicker.ImagePreviewActivity

class ApplyDetailActivity : BaseBarActivity(), View.OnClickListener {

    /**
     * Sent to the detail request. Replaced by the "id" extra in onCreate only when the intent
     * carries that key.
     */
    var id: String? = ""
    var adapter: MediaGalleryAdapter? = null

    /**
     * Handles only the toolbar's left icon, which setToolbar registers with this activity as its
     * listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_detail)
        if (intent != null && intent.hasExtra("id")) {
            this.id = intent.getStringExtra("id")
        }
        setToolbar(findViewById(R.id.toolbar))
        initData()
    }

    /**
     * Sends the token and id to the detail endpoint. Only onSuccess is overridden, so failures go
     * to NESubscriber's own handling and the views stay unfilled.
     */
    private fun initData() {
        Net.getInstance().apiService
            .getPointsApplyDetail(App.getToken()!!, id!!)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PointsApplyHistroy>>(this) {
                override fun onSuccess(t: BR<PointsApplyHistroy>?) {
                    onGetDataSuccess(t?.data)
                }
            })
    }


    /**
     * Appends an object-storage video snapshot query that asks for a JPG frame at time 0. For
     * example, a.mp4 becomes a.mp4?x-oss-process=video/snapshot,t_0,f_jpg,... The URL is assumed
     * to carry no query string of its own, since a '?' is added directly.
     */
    fun getVideoCover(url: String): String {
        return "$url?x-oss-process=video/snapshot,t_0,f_jpg,w_0,h_0,m_fast,ar_auto"
    }


    /**
     * Asserts that data and resource_url are non-null. An empty list hides both the grid and the
     * video frame, but the text fields are still filled.
     */
    internal fun onGetDataSuccess(data: PointsApplyHistroy?) {
        val images = data!!.resource_url!!
        if (images.isNotEmpty()) {
            if (hasImage(images)) {
                this.findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
                this.findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
                // The span count of 3 here matches the column count passed to getGridItemWidth
                // below, so items fill a row exactly.
                this.findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(mContext, 3)
                var activity = this
                adapter = MediaGalleryAdapter(images)
                // Opens the preview with the whole URL list and the tapped index. The
                // shared-element transition uses the tapped URL as its transition name, so the
                // preview screen must tag its view with the same string.
                adapter?.setOnItemClickListener { adapter, view, position ->
                    ActivityCompat.startActivity(
                        activity,
                        Intent(activity, ImagePreviewActivity::class.java)
                            .putExtra("images", images)
                            .putExtra("index", position),
                        ActivityOptionsCompat
                            .makeSceneTransitionAnimation(activity, Pair(view, images[position])).toBundle()
                    )
                }
                adapter?.itemWidth = UiUtil.getGridItemWidth(this@ApplyDetailActivity, 34, 3)
                this.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
            } else {
                this.findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
                this.findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
                // Only the first URL is shown in video mode; any further URLs are ignored.
                val t = images[0]
                val cover = getVideoCover(t)
                val video = t
                Glide.with(this@ApplyDetailActivity)
                    .load(cover)
                    .into(object : SimpleTarget<Drawable>() {
                        // Orientation comes from the cover's intrinsic size. A 1280x720 frame
                        // gives hor = true, while a portrait or square frame gives false.
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            val hor = resource.intrinsicHeight < resource.intrinsicWidth
                            // The video frame is sized through ApplyForPointsActivity's helper, so
                            // both screens lay out videos the same way.
                            ApplyForPointsActivity.initVideoLayout(
                                this@ApplyDetailActivity, hor,
                                findViewById(R.id.fl_video)
                            )
                            findViewById<ImageView>(R.id.iv_radio_cover)
                                .setImageDrawable(resource)
                            // The click listener is installed only once the cover has loaded.
                            // Until then, tapping the frame does nothing.
                            findViewById<FrameLayout>(R.id.fl_video).setOnClickListener {
                                val intent = Intent(this@ApplyDetailActivity, MediaPlayerActivity::class.java)
                                    .putExtra("hor", hor)
                                    .putExtra("url", video)
                                    .putExtra("cover", cover)
                                startActivity(intent)
                            }
                        }
                    })
            }
        } else {
            this.findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
            this.findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
        }
        Glide.with(this@ApplyDetailActivity)
            .load(data?.thumb)
            .apply(RequestOptions().circleCrop())
            .into(this.findViewById(R.id.iv_portrait))
        findViewById<TextView>(R.id.tv_user_name).text = data?.name
        // A type_id of "1" hides the type label. Any other value shows type_name wrapped in
        // hashes, e.g. "Reading" becomes "#Reading#".
        if (data?.type_id != "1") {
            findViewById<TextView>(R.id.tv_type).text = "#" + data?.type_name + "#"
        } else {
            findViewById<TextView>(R.id.tv_type).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_content).text = data?.message
        findViewById<TextView>(R.id.tv_time).text = data?.add_time

        // TextUtils.isEmpty treats both null and "" as empty, so the location row is hidden in
        // either case.
        if (TextUtils.isEmpty(data?.address)) {
            findViewById<TextView>(R.id.tv_location).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_location).text = data?.address
        }
        // Status "0" and "1" get their own icons. Every other value, including null, falls to
        // icon_refusal.
        Glide.with(this@ApplyDetailActivity)
            .load(
                when (data?.status) {
                    "0" -> R.mipmap.icon_verify
                    "1" -> R.mipmap.icon_by
                    else -> R.mipmap.icon_refusal
                }
            )
            .into(this.findViewById<ImageView>(R.id.iv_status))
        // The reason label and its text appear together, and only for status "2" with a non-empty
        // remark.
        if (data?.status == "2" && !TextUtils.isEmpty(data?.remark)) {
            this.findViewById<TextView>(R.id.reason).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_reason).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reason).text = data?.remark
        } else {
            this.findViewById<TextView>(R.id.tv_reason).visibility = View.GONE
            this.findViewById<TextView>(R.id.reason).visibility = View.GONE
        }
    }


    /**
     * Checks element 0 only; the caller has already made sure the list is non-empty.
     */
    private fun hasImage(resource_url: java.util.ArrayList<String>?): Boolean {
        return SUtil.isSupportImage(resource_url?.get(0))
    }

    /**
     * Wires the cancel icon to this activity's onClick, which finishes the screen.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        setLeftIcon(R.drawable.nav_icon_cancel,this)
        setTitle("申报详情")
    }

    /**
     * Pauses this activity's pending Glide loads once it is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
