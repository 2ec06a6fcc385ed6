/*
 * Builds a share poster from a layout description sent by the server, draws it into a hidden
 * frame, snapshots that frame into a bitmap, and shares the bitmap through the Umeng ShareAction.
 * initData fetches the poster for cert_id, course_id and poster_id, and initUi rebuilds the
 * frame's views from the poster's elements, scaled by rate. Each view gets a
 * MyGlobalLayoutListener that sets its margins after layout. Glide loads images and backgrounds
 * through a GlideLoadListener, which marks each element ready and posts refreshBitmap. That
 * snapshot is shown in iv_post and is what share sends to WEIXIN or WEIXIN_CIRCLE.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.BACKGROUND
import com.norrinix.ykt.net.bean.Element
import com.norrinix.ykt.net.bean.IMAGE
import com.norrinix.ykt.net.bean.PosterInfo
import com.norrinix.ykt.net.bean.TEXTWITHBACKGROUND

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.util.LogUtils
import java.io.File

private fun shareImage(context: Activity, file: File, platform: SHARE_MEDIA) {
}

/**
 * 海报分享
 */
class ShareActivity : BaseActivity(), View.OnClickListener {


    var abs: String? = null
    var info: PosterInfo? = null
    var cert_id = 0
    var course_id = 0
    /**
     * Sent with every getShareInfo call; it starts at 0, and initUi sets it to the shown poster's
     * id plus one, so after poster 4 is shown, bt_next requests 5.
     */
    var poster_id = 0
    var description = "这里是描述"
    /**
     * Snapshot of the frame; it stays null until refreshBitmap succeeds, and share sends nothing
     * while it is null.
     */
    var bitmap: Bitmap? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            // A new intent restarts from poster_id 0, while cert_id and course_id keep their
            // previous values when the new intent lacks those extras.
            poster_id = 0
            if (hasExtra("cert_id")) {
                cert_id = getIntExtra("cert_id", 0)
            }
            if (hasExtra("course_id")) {
                course_id = getIntExtra("course_id", 0)
            }
            if (hasExtra("description")) {
                description = "${getStringExtra("description")}"
            }
            initData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // Missing extras leave the field at its default of 0.
        if (intent.hasExtra("cert_id")) {
            cert_id = intent.getIntExtra("cert_id", 0)
        }
        if (intent.hasExtra("course_id")) {
            course_id = intent.getIntExtra("course_id", 0)
        }
        findViewById<ImageView>(R.id.iv_wx)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_cicle)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        initData()
    }

    private fun initData() {
        Net.instance.apiService.getShareInfo(cert_id, course_id, poster_id)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<PosterInfo>>(this) {
                override fun onSuccess(t: BR<PosterInfo>?) {
                    // The poster is scaled to the laid-out frame, so one that arrives before the first layout waits for it
                    t?.data?.run {
                        findViewById<FrameLayout>(R.id.frame_layout).post { initUi(this) }
                    }
                }
            })
    }

    /**
     * Runs on the main thread after frame_layout has been laid out. It records the next poster_id
     * and derives rate, and shows bt_next only when the poster reports more than one. It then
     * clears or creates the hidden frame, builds one view per element in list order, and attaches
     * the frame under root.
     */
    fun initUi(data: PosterInfo) {
        poster_id = data.id+1
        info = data
        val width = findViewById<FrameLayout>(R.id.frame_layout).width
        val height = findViewById<FrameLayout>(R.id.frame_layout).height
        // Integer division, so rate is a whole number rounded down: a 1080 px frame and a poster
        // width of 375 give 2, and a frame narrower than the poster gives 0.
        rate = width / data.width
        if (data.total > 1) {
            findViewById<Button>(R.id.bt_next).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.bt_next).setOnClickListener(this)
        } else {
            findViewById<Button>(R.id.bt_next).setVisibility(View.INVISIBLE)
        }
        // On a repeat call (bt_next or a new intent), the existing frame is reused: the listeners
        // recorded in layoutListeners are removed and that list is cleared before all children go.
        // Only a newly created frame gets its size and INVISIBLE state here.
        if (frame != null) {
            layoutListeners.forEach { frame!!.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            layoutListeners.clear()
            frame!!.removeAllViews()
        } else {
            frame = FrameLayout(this)
            frame!!.layoutParams = FrameLayout.LayoutParams(data.width * rate, data.height * rate)
            frame!!.visibility = View.INVISIBLE
        }
        // iv_post, which later shows the snapshot, gets the same scaled poster size.
        findViewById<ImageView>(R.id.iv_post).layoutParams = FrameLayout.LayoutParams(data.width * rate, data.height * rate)
        data.elements?.run {
            this.forEachIndexed { i, element ->
                var layoutParams: FrameLayout.LayoutParams? = null
                var view: View? = null
                // The element type picks the view: -1 gives a plain View for a colour block, 1 or
                // 3 a TextView, and anything else an ImageView. Type 0 fills the whole scaled
                // poster, while type 2 uses width_2 and height times rate.
                if (element.type == -1) {//色块
                    view = View(this@ShareActivity)
                    view.id = element.id!!
                    layoutParams =
                        FrameLayout.LayoutParams((element.width_2!! * rate).toInt(), (element.height!! * rate).toInt())
                } else if (element.type == 1 || element.type == 3) {
                    view = TextView(this@ShareActivity)
                    view.id = element.id!!
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        element.width
                    )
                } else {
                    view = ImageView(this@ShareActivity)
                    if (element.type == 0) {//背景
                        layoutParams =
                            FrameLayout.LayoutParams(data.width * rate, data.height * rate)
                    } else if (element.type == 2) {
                        view.id = element.id!!
                        layoutParams =
                            FrameLayout.LayoutParams(
                                (element.width_2!! * rate).toInt(),
                                (element.height!! * rate).toInt()
                            )
                    }
                    view.layoutParams = layoutParams
                }
                // Padding takes left, top and right from the first three entries, each times rate;
                // the bottom is 0.
                element.padding?.run {
                    view.setPadding(
                        this[0]!! * rate,
                        this[1]!! * rate,
                        this[2]!! * rate,
                        0
                    )
                }
                // The target is looked up among views already added to the frame, so it must come
                // earlier in elements than the element that refers to it; otherwise target is
                // null.
                val target = if (element.target != null) {
                    frame?.findViewById<View>(element.target!!)
                } else {
                    null
                }
                // The listener is also kept in layoutListeners, so the next initUi can detach it.
                view.viewTreeObserver.addOnGlobalLayoutListener(
                    MyGlobalLayoutListener(
                        element,
                        view,
                        target,
                        rate
                    ).also { layoutListeners.add(it) }
                )
                frame?.addView(view, layoutParams)
                if (view is TextView) {
                    // The font size is element.size in poster units times rate, set in pixels;
                    // size 14 at rate 2 gives 28 px.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.size!! * rate)
                    element.max_lines?.run {
                        view.setMaxLines(this)
                        view.setEllipsize(TextUtils.TruncateAt.valueOf("END"))
                    }
                    if (element.max_ems != null) {
                        element.text = addEnterEntry(element.text!!, element.max_ems!!)
                    }
                    view.text = element.text
                    // The loaded image only becomes the text view's background; the listener is
                    // given no ImageView, so it just marks the element ready and schedules a
                    // snapshot.
                    if (element.background != null) {
                        //塞入背景
                        Glide.with(this@ShareActivity).load(element.background)
                            .listener(GlideLoadListener(element, null))
                            .into(object :SimpleTarget<Drawable>(){
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    view.setBackgroundDrawable(resource)
                                }
                            })
                    }
                    if (element.bold != null) {
                        if (element.bold!!) {
                            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
                        }
                    }
                    // Italic is applied after bold and picks BOLD_ITALIC when bold is also true,
                    // so the bold style is kept.
                    if (element.italic != null) {
                        if (element.italic!!) {
                            view.setTypeface(Typeface.SANS_SERIF, if (element.bold == true) Typeface.BOLD_ITALIC else Typeface.ITALIC)
                        }
                    }
                    // Color.parseColor receives the color with a '#' prefix added, so
                    // element.color must be 6 or 8 hex digits, or parseColor throws
                    // IllegalArgumentException.
                    view.setTextColor(Color.parseColor("#${element.color}"))
                } else if (view is ImageView) {
                    //塞入图片
                    var image = element.resourse
                    var request = Glide.with(this@ShareActivity).load(image)
                    // round takes priority over radius: a true round crops the image to a circle,
                    // and otherwise a positive radius rounds the corners. radius is dereferenced
                    // whenever round is not true.
                    if (element.round != null && element.round!!) {//圆形 否则圆角/不处理
                        request.apply(RequestOptions().circleCrop())
                    } else if (element.radius!! > 0) {
                        request.apply(RequestOptions().optionalTransform(RoundedCorners(element.radius!!)))
                    }
                    // For URLs with this prefix, the listener also sets the drawable on the view
                    // itself; other images rely only on into(view).
                    val glideLoadListener = if (image.startsWith("https://mp.weixin.qq.com")) {
                        GlideLoadListener(element, view)
                    } else {
                        GlideLoadListener(element, null)
                    }
                    request.listener(glideLoadListener)
                        .into(view)
                } else {//色块
                    // For a colour block, element.background is read as a hex colour, again with
                    // '#' added in front.
                    view.setBackgroundColor(Color.parseColor("#${element.background}"))
                }
            }
        }
        // The frame is added to root only once, at index 0 so it sits beneath root's other
        // children; later calls keep it where it is.
        var containsThisChild = findViewById<FrameLayout>(R.id.root)?.children?.contains(frame!!)
        if (!containsThisChild!!) {
            findViewById<FrameLayout>(R.id.root).addView(frame, 0)
        }
    }

    /**
     * Called through frame.post after each successful Glide load. It returns early while any
     * BACKGROUND, IMAGE or TEXTWITHBACKGROUND element still has ready set to false, so only the
     * call after the last of those loads takes the snapshot. A load that fails does not set ready,
     * so that poster is not snapshotted from here. Text and colour-block elements are not waited
     * for.
     */
    @Synchronized
    fun refreshBitmap() {
        info?.elements!!.forEach {
            if ((it.type == BACKGROUND
                        || it.type == IMAGE
                        || it.type == TEXTWITHBACKGROUND)
                && !it.ready
            ) {
                return
            }
        }
        //截屏方法
        bitmap = UiUtil.loadBitmapFromView(frame!!)
        // The snapshot is drawn into iv_post; the frame itself only serves as its source.
        if (bitmap != null) {
            Glide.with(this@ShareActivity).load(bitmap)
                .into(findViewById<ImageView>(R.id.iv_post))
        }
    }

    /**
     * Whole-number scale from poster units to pixels; it is 2 until initUi recomputes it from the
     * frame width.
     */
    var rate = 2

    /**
     * Container for the views built from the poster's elements; created by the first initUi and
     * reused afterwards.
     */
    var frame: FrameLayout? = null

    /**
     * Holds the listeners of the current poster's views, so initUi can remove them before
     * rebuilding.
     */
    private val layoutListeners = mutableListOf<ViewTreeObserver.OnGlobalLayoutListener>()

    /**
     * Shared by image loads and text-background loads. On success it marks the element ready, puts
     * the drawable into image when one was given, and posts refreshBitmap onto the frame so the
     * snapshot runs after the drawable is in place. Returning false in both callbacks lets Glide
     * go on to deliver the result to its target.
     */
    inner class GlideLoadListener(var element: Element, var image: ImageView?) :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // Only logs the failure; element.ready stays false.
            T.debug("加载失败:" + element.resourse)
            return false
        }

        override fun onResourceReady(
            resource: Drawable, model: Any?, target: Target<Drawable>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            element.ready = true
            image?.setImageDrawable(resource)
            frame?.post { refreshBitmap() }
            return false
        }
    }

    /**
     * Here i holds an element's layout data and element is the view it places. The margins are
     * either absolute (left and top times rate) or below the target (the target's left margin and
     * its top margin plus height, shifted by offset_x and offset_y times rate). It acts only on
     * non-background elements whose topMargin is still 0, and it writes layoutParams back only
     * when a margin actually changed.
     */
    class MyGlobalLayoutListener(
        var i: Element,
        var element: View,
        var target: View?,
        var rate: Int
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            if (i.type != 0 && (element.layoutParams as FrameLayout.LayoutParams).topMargin == 0) {
                val layoutParams = element.layoutParams as FrameLayout.LayoutParams
                val oldMargins = listOf(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
                // The right margin is right times rate unless max_ems is set and non-zero, in
                // which case it stays 0; right 10 at rate 2 with no max_ems gives 20.
                var right: Int = 0
                if (i.max_ems != null) {
                    if (i.max_ems == 0)
                        right = (i.right!! * rate).toInt()
                } else {
                    right = (i.right!! * rate).toInt()
                }
                if (i.target != null) {
                    // position relative to the target's margins, below the target
                    val left = target?.run {
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                    }!!
                    val offset_x = i.offset_x!!
                    val top = target?.run {
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                    }!! + target?.height!!
                    val offset_y = i.offset_y!!
                    // A target with leftMargin 40, topMargin 100 and height 60, plus offset_x 5,
                    // offset_y 8 and rate 2, gives a left margin of 50 and a top margin of 176.
                    layoutParams.setMargins(
                        (left + offset_x * rate).toInt(),
                        (top + offset_y * rate).toInt(),
                        right,
                        0
                    )

                } else {
                    layoutParams.setMargins(
                        (i.left!! * rate).toInt(),
                        (i.top!! * rate).toInt(),
                        right,
                        0
                    )

                }


                // Reassigning layoutParams requests another layout pass, so it is skipped when
                // nothing moved; this keeps the listener from re-triggering itself.
                if (oldMargins != listOf(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin))
                    element.layoutParams = layoutParams
            }
        }

    }

    /**
     * Inserts a newline every max_ems characters, counting from just after the first existing
     * newline, or from the start when there is none, since indexOf then gives -1. Later newlines
     * are not counted, so "abcdefg" with max_ems 3 starts at index 3 and becomes "abc\ndef\ng".
     */
    private fun addEnterEntry(text: String, max_ems: Int): String {
        var text = text
        val res = StringBuilder(text)
        var index = text.indexOf("\n") + max_ems + 1
        // The loop bound is the length of res, which grows with each inserted newline.
        while (index < res.length) {
            res.insert(index, "\n")
            index += max_ems + 1
        }
        text = res.toString()
        return text
    }

    /**
     * bt_next fetches again with the poster_id set by the last initUi, tv_cancel closes the
     * screen, and the two icons share the current snapshot.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_next -> {
                LogUtils.e("method=====as4")
                initData()
            }
            R.id.tv_cancel -> {
                LogUtils.e("method=====as1")
                finish()
            }
            R.id.iv_wx -> {
                LogUtils.e("method=====as3")
                share(SHARE_MEDIA.WEIXIN)
            }
            R.id.iv_cicle -> {
                LogUtils.e("method=====as2")
                share(SHARE_MEDIA.WEIXIN_CIRCLE)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shares the snapshot bitmap as a UMImage that is also its own thumbnail; without a snapshot
     * it only logs.
     */
    private fun share(shareMedia: SHARE_MEDIA) {
        LogUtils.e("method========66")
        if (bitmap != null) {
            val image = UMImage(this, bitmap)
            image.setThumb(image)
            ShareAction(this)
                .setCallback(umShareListener)
                .withMedia(image)
                .setPlatform(shareMedia)
                .share()
        } else {
            LogUtils.e("method========123122345")
        }
    }

    /**
     * 友盟的分享回调
     */
    private val umShareListener = object : UMShareListener {
        // The screen closes as soon as sharing starts. onResult finishes it as well, while onError
        // and onCancel only show a toast.
        override fun onStart(platform: SHARE_MEDIA?) {
            finish()
        }

        override fun onResult(platform: SHARE_MEDIA?) {
            // WEIXIN_FAVORITE gets its own message; every other platform shows the generic success
            // text.
            if (platform?.name == "WEIXIN_FAVORITE") {
                //收藏回调
                T.show("${platform.toString()} 收藏成功啦")
            } else {
                T.show("${platform.toString()} 分享成功啦")
            }
            finish()
        }

        /**
         * 失败回调
         */
        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            T.show("${platform.toString()} 分享失败啦")
            if (t != null) {
                Log.d("throw", "throw:" + t.message)
            }
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            T.show("${platform.toString()} 分享取消了")
        }
    }
}
