/*
 * Runs a form for applying for points: the user writes a message, picks an application type,
 * attaches either pictures or a single video, and submits. Picked pictures are added to `images`,
 * which the grid adapter shares, and a placeholder tile is kept last. A picked video clears that
 * list, goes into `video`, and gets an inflated preview view at index 1 of ll_content. On submit,
 * checkContent validates `json`. Files without URLs go to the presenter for upload, and
 * onUpdateSuccess then fills resource_url from getUrls and posts the body. Types arrive later
 * through onGetTypesSuccess, and an ItemTouchHelper lets the user reorder tiles by long-press
 * drag.
 */
package com.norrinix.ykt.mvp.view.pointsmall

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.R
import com.norrinix.videoplayer.MediaPlayerActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.adapter.TypesAdapter
import com.norrinix.ykt.mvp.constract.ApplyForPointsConstract
import com.norrinix.ykt.mvp.presenter.ApplyForPointsPresenter
import com.norrinix.ykt.mvp.view.fragment.ItemSelectBSDialog
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.bean.ApplyBody
import com.norrinix.ykt.net.bean.ApplyType

import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.adapter.UploadImageAdapter
import edu.melvora.swant.common.bean.FileInfo
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.common.imagepicker.availablePath
import edu.melvora.swant.dialog.CustomAlertDialog
import edu.melvora.swant.util.MediaUtil
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils

import java.io.File
import java.util.Collections

class ApplyForPointsActivity : BaseBarMVPActivity<ApplyForPointsPresenter>(), View.OnClickListener,ApplyForPointsConstract.View {

    // 初始化或调整视频缩略图的尺寸和布局。
    companion object {

        /**
         * Sizes a video preview for a LinearLayout parent. A horizontal clip spans the full width,
         * and its height is the grid width times 0.5625, so a width of 1000 px gives a height of
         * 562 px. A vertical clip gets a fixed 184 x 234 dp box converted to pixels.
         */
        fun initVideoLayout(mContext: Context, hor: Boolean, fl: View) {
            if (hor) {
                val couldWidth = UiUtil.getGridItemWidth(mContext, 36, 1)
                val couldHeight = (couldWidth * 0.5625).toInt()
                fl.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, couldHeight)
            } else {
                val couldHeight = UiUtil.dp2px(mContext, 234).toInt()
                val couldWidth = UiUtil.dp2px(mContext, 184).toInt()
                fl.layoutParams = LinearLayout.LayoutParams(couldWidth, couldHeight)
            }
        }
    }


    // 点击监听器。
    override fun onClick(v: View?) {
        // Dispatches on the id of the tapped view. A null view matches no branch and nothing
        // happens.
        when (v?.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.tv_second -> {
                selectPic(true)
            }
            R.id.tv_first -> {
                selectPic(false)
            }
            R.id.tv_right -> {

                // App.token must be non-null here, because the !! throws otherwise. The token and
                // the typed message are written into json before validation reads them.
                json.user_ticket = App.token!!
                val content = findViewById<EditText>(R.id.et_content).text.toString()
                json.message = content
                // checkContent returns null when every check passes, and TextUtils.isEmpty treats
                // that null as empty, so a null result means the form is valid.
                val err = checkContent(json)
                if (TextUtils.isEmpty(err)) {
                    if (hasMedia(images, video)) {
                        // When every attached file already carries a url, the upload is skipped
                        // and the body is committed directly. Otherwise the progress dialog shown
                        // next stays up until onUpdateSuccess, or until onUpdatefaild is called
                        // with dismiss set.
                        if (allUploaded(images, video)) {
                            onUpdateSuccess()
                        } else {
                            showProgressDialog()
                            presenter?.getAccessKeyAndUpdateFiles(video, images)
                        }
                    }
                } else {
                    // A failed check is shown as a dialog with the message from checkContent, and
                    // setCancelable(false) keeps it from being dismissed as a cancel.
                    val builder = CustomAlertDialog.Companion.Builder(this)
                    builder.setTitle("提醒")
                    builder.setMessage(err)
                    builder.setCancelable(false)
                    builder.create().show()
                }
            }
            R.id.fl_type -> {
                val adapter = TypesAdapter(selectPosition, types)
                // bsd is declared before it is assigned so that the item-click lambda can refer to
                // it and dismiss the sheet after recording the chosen position.
                var bsd: ItemSelectBSDialog<*>? = null
                bsd = ItemSelectBSDialog(adapter) { _, _, position ->
                    initSelectType(position)
                    bsd?.dismiss()
                }
                bsd.show(supportFragmentManager, "bsd")
                // DialogFragment.show only commits a transaction. Running the pending transactions
                // here creates the dialog right away, so the bottom-sheet view can be found and
                // given a transparent background.
                supportFragmentManager.executePendingTransactions()
                bsd.dialog?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundDrawable(ColorDrawable(0))
            }

        }
    }

    /**
     * 初始化类型选择
     * */
    private fun initSelectType(which: Int) {
        // The position is kept so that the next TypesAdapter highlights it and onGetTypesSuccess
        // can apply it again once the list arrives.
        selectPosition = which
        // types stays null until onGetTypesSuccess, and the type then stays unset. An empty list
        // also leaves the type unset.
        val data = types?.getOrNull(which)
        json.type = data?.id
        findViewById<TextView>(R.id.tv_type).text = data?.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化页面视图和组件。
        setContentView(R.layout.activity_apply_for_points)
        setToolbar(findViewById(R.id.toolbar))
        // The picker callback sorts each returned file. Pictures are inserted at index 0, which
        // keeps the placeholder tile last. A video empties the grid and shows a preview instead.
        picker = object : PSImagePickerProxy(this@ApplyForPointsActivity) {
            override fun onGetFilesSuccess(path: ArrayList<LocalMedia>) {
                super.onGetFilesSuccess(path)
                // Closes the bottom chooser dialog that the add tile opened through showList.
                this@ApplyForPointsActivity.dialog.dismiss()
                for (localMedia in path) {
                    if (localMedia == null) {
                        continue
                    }
                    // Entries for which availablePath returns null are skipped.
                    val file = availablePath(localMedia) ?: continue
                    if (SUtil.isSupportImage(file)) {
                        images.add(0, FileInfo(1, file))
                        adapter.notifyDataSetChanged()
                    } else if (SUtil.isSupportVideo(file)) {
                        // Picking a video drops every picture and the placeholder. The grid then
                        // shows nothing until the preview's cancel button calls initRecycler.
                        runOnUiThread {
                            images.clear()
                            video = FileInfo(2, file)
                            initVideo(false, video!!)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        presenter = ApplyForPointsPresenter(this)
        findViewById<FrameLayout>(R.id.ll_location).setOnClickListener(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        // The adapter is handed the same `images` list, so every change made to that list here
        // must be followed by a notify call before the grid shows it.
        adapter = UploadImageAdapter(9, images, R.layout.item_apply_points_upload_file)
        // helper is a property initialised during construction. Its callbacks read the lateinit
        // adapter, which is assigned on the line above, before any drag can start.
        helper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        adapter.addImageRes = R.drawable.icon_add
        val itemWidth = UiUtil.getGridItemWidth(this, 34, 3)
        adapter.itemWidth = itemWidth
        adapter.setOnItemClickListener { _, _, position ->
            if (position == images.size - 1) {
                if(images.size==1){
                    dialog = PSImagePickerProxy.showList(this@ApplyForPointsActivity,this@ApplyForPointsActivity,R.layout.bottom_dialog_select_type)
                }else if (hasImage(images)) {
                    selectPic(false)
                }
            }
        }
        recyclerView?.adapter = adapter
        // Seeds the grid with the single placeholder FileInfo.
        initRecycler()
        presenter?.initTypes()
        findViewById<FrameLayout>(R.id.fl_type).setOnClickListener(this)
    }

    /**
     * Applies selectPosition again now that the list exists. On a first load the position is 0, so
     * the first type's id and name become the default selection.
     */
    override fun onGetTypesSuccess(data: ArrayList<ApplyType>?) {
        types=data
        initSelectType(selectPosition)
    }

    override fun onUpdateSuccess() {
        dismissProgressDialog()
        // Builds and sends the final request on the UI thread. On success, a dialog's confirm
        // button sets RESULT_OK and closes the screen. Error handling is left to NESubscriber.
        runOnUiThread {
            // resource_url follows the current grid order, so reordering tiles by dragging changes
            // the order of the URLs sent.
            json.resource_url = getUrls(images, video)
            json.address = ""
            Net.getInstance().apiService.commitPointsApply(json)
                    .compose(RxUtil.applySchedulers())
                    .subscribe(object :NESubscriber<BR<Any>>(this){
                        override fun onSuccess(t: BR<Any>?) {
                            val builder = CustomAlertDialog.Companion.Builder(this@ApplyForPointsActivity)
                            builder.setTitle("申报成功")
                            builder.setMessage("请等待审核信息，审核通过后将获得对应积分")
                            builder.setPositiveButton("确定"){ _, _ ->
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                            builder.create().show()
                        }

                    })
        }
    }

    /**
     * Whether the progress dialog closes is up to the caller through dismiss, and the error text
     * is always shown as a toast.
     */
    override fun onUpdatefaild(errMsg: String, dismiss: Boolean) {
        runOnUiThread {
            if (dismiss) {
                dismissProgressDialog()
            }
            showToast(errMsg)
        }
    }

    /**
     * Request body filled in over the screen's life: the location in onActivityResult, the type in
     * initSelectType, the token and message on submit, and the URLs in onUpdateSuccess.
     */
    var json = ApplyBody()
    /**
     * A non-null video whose type is above 0 puts every helper below into video mode, where the
     * images list is ignored.
     */
    var video: FileInfo? = null
    var images = ArrayList<FileInfo>()
    var types: ArrayList<ApplyType>?=null
    /**
     * In video mode the result is just the video's url, which must already be set because of the
     * !!. Otherwise it holds the non-empty urls of the images in grid order. Two uploaded pictures
     * and the placeholder give two entries.
     */
    private fun getUrls(images: ArrayList<FileInfo>, video: FileInfo?): ArrayList<String> {
        val res = ArrayList<String>()
        if (video != null&&video.type>0) {
            res.add(video.url!!)
            return res
        }
        for (file in images) {
            if (!TextUtils.isEmpty(file.url))
                res.add(file.url!!)
        }
        return res
    }

    /**
     * Returns the message of the first check that fails, or null when all pass. The checks run in
     * this order: ticket, message, media, type. For example, text with no attachment yields the
     * attachment prompt even when no type is set.
     */
    fun checkContent(json: ApplyBody): String? {
        var res = "请填写申报内容并上传附件"
        if (TextUtils.isEmpty(json.user_ticket))
            res = "用户凭证不正确"
        else if (TextUtils.isEmpty(json.message))
                res = "请填写申报内容并上传附件"
        else if (!hasMedia(images, video))
            res = "请填写申报内容并上传附件"
        else if (TextUtils.isEmpty(json.type))
                res = "请选择申报类型"
        else
            return null
        return res
    }
    private fun hasImage(images: ArrayList<FileInfo>): Boolean {
        for (file in images) {
            if (file.type == 1) {
                return true
            }
        }

        return false
    }
    /**
     * In video mode only the video's url counts. Otherwise, any type 1 or 2 entry without a url
     * means an upload is still needed. A list with no such entries counts as uploaded.
     */
    private fun allUploaded(images: ArrayList<FileInfo>, video: FileInfo?): Boolean {
        if (video != null&&video.type>0) return !TextUtils.isEmpty(video.url)
        for (image in images) {
            if ((image.type == 1 || image.type == 2) && TextUtils.isEmpty(image.url))
                return false
        }
        return true
    }

    /**
     * True for a video in video mode, or for any entry of type 1 or 2. Other entries are not
     * counted as media.
     */
    private fun hasMedia(images: ArrayList<FileInfo>, video: FileInfo?): Boolean {
        if (video != null&&video.type>0) return true
        for (image in images) {
            if (image.type == 1 || image.type == 2)
                return true
        }
        return false
    }

    /**
     * Index into types for the selected application type, 0 by default.
     */
    var selectPosition = 0
    /**
     * Resets the grid to a single placeholder. It runs at startup and when the video preview is
     * cancelled.
     */
    fun initRecycler() {
        images.clear()
        images.add(FileInfo())
        adapter.notifyDataSetChanged()
    }

    fun initVideo(hor: Boolean, file: FileInfo) {
        // 从布局文件中加载视频预览视图，并设置取消和播放的点击事件。
        val video = LayoutInflater.from(this).inflate(R.layout.head_video_ver, null)
        initVideoLayout(this, hor, video)
        val imageView = video.findViewById<ImageView>(R.id.fl_video)
        Glide.with(this).load(file.absPath).into(imageView)
        video.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            val view = findViewById<LinearLayout>(R.id.ll_content)
            view.removeViewAt(1)
            this@ApplyForPointsActivity.video = null
            initRecycler()
        }
        // Tapping the preview plays the local file in MediaPlayerActivity, which gets the
        // orientation flag and the path as extras.
        video.setOnClickListener {
            val intent = Intent(this, MediaPlayerActivity::class.java)
            intent.putExtra("hor", hor)
            intent.putExtra("url", file.absPath)
            startActivity(intent)
        }
        val view = findViewById<LinearLayout>(R.id.ll_content)
        view.addView(video, 1)
    }

    lateinit var picker: ImagePicker
    lateinit var adapter: UploadImageAdapter
    /**
     * The target file is created by recordVideo before a capture intent starts. Request codes 2
     * and 3 in onActivityResult read it back and require it to be non-null.
     */
    var cameraFile: File? = null
    lateinit var dialog: Dialog
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the picker first. The activity's own request codes 1 to 3 are
        // handled only when the result is RESULT_OK.
        picker.handleResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // Location result: a null intent leaves these fields null, and missing
                    // coordinates default to 0.0.
                    json.address = data?.getStringExtra("title")
                    json.longitude = data?.getDoubleExtra("longitude", 0.0)?.toFloat()
                    json.latitude = data?.getDoubleExtra("latitude", 0.0)?.toFloat()
                    json.detail = data?.getStringExtra("address")
                    findViewById<TextView>(R.id.tv_location).text = json.address
                }
                2 -> {
                    val uri = Uri.fromFile(cameraFile!!)
                    // The broadcast asks the media scanner to index the newly captured file.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                    Log.i("path", cameraFile?.exists()?.toString() + "" + cameraFile?.absolutePath)
                    images.add(0, FileInfo(1, cameraFile!!.absolutePath))
                    adapter.notifyDataSetChanged()
                }
                3 -> {
                    val uri = Uri.fromFile(cameraFile!!)
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                    // A clip whose getMediaLength value is 16000 or more is rejected with a toast
                    // and not attached, while 15999 would pass.
                    if (MediaUtil.getMediaLength(cameraFile!!.absolutePath).toInt() >= 16000) {
                        T.show(this, "请控制视屏长度在15秒以内哦")
                    } else {
                        images.clear()
                        video = FileInfo(2, cameraFile!!.absolutePath)
                        // Camera clips choose the horizontal or vertical preview layout from the
                        // file itself, while picked videos always use the vertical layout.
                        initVideo(MediaUtil.isHorVideo(cameraFile!!.absolutePath), video!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }


    internal var helper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        // A grid allows drag in four directions, a linear list only up and down, and any other
        // layout no drag at all. Swipe flags are 0, so onSwiped is never reached.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val dragFlags: Int
            if (recyclerView.layoutManager is GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else if (recyclerView.layoutManager is LinearLayoutManager) {
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            } else {
                dragFlags = 0
            }
            val swipeFlags = 0
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Refuses a drop whose target index is at or past adapter.imageSize, so items cannot
            // be moved there.
            if (toPosition >= adapter.imageSize) {
                return false
            }
            //交換坐标
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(images, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo  toPosition + 1) {
                    Collections.swap(images, i, i - 1)
                }
            }
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // When a drag starts, the picked tile is tinted and the device vibrates for 30 ms.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder?.itemView?.setBackgroundColor(resources.getColor(R.color.colorAccent))
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(30)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        // After the drop, the tint is cleared and every tile is rebound so that the positions
        // match the reordered list.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView?.setBackgroundColor(0)
            adapter.notifyDataSetChanged()
        }
    })

    /**
     * The picker starts only after every requested file permission is granted. Partial grants and
     * completion change nothing.
     */
    private fun selectPic(isVideo: Boolean) {
        PermissionUtils.proxyRequestFilePermission(this, object : PermissionResultCallBack {
            override fun onPermissionComplete() {
                super.onPermissionComplete()
            }

            override fun onPermissionGranted(permission: Permission) {
                super.onPermissionGranted(permission)
            }

            override fun onPermissionAllGranted() {
                super.onPermissionAllGranted()

                if (isVideo) {
                    picker.selectVideo(15)

                } else {
                    // The picture limit shrinks as tiles are added. Two pictures plus the
                    // placeholder give a size of 3, which allows 7 more.
                    picker.selectPicture(false, 10-images.size)
                }
            }
        }, RxPermissions(this))
    }

    /**
     * A cameraType of 1 starts video capture with request code 3, and any other value starts photo
     * capture with code 2. Each starts only when some activity can handle the intent, and each
     * first creates cameraFile as the output target.
     */
    private fun recordVideo(cameraType: Int) {
        if (1 == cameraType) {
            val cameraVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            if (cameraVideoIntent.resolveActivity(packageManager) != null) {
                cameraFile = PictureFileUtils.createCameraFile(this, 2, "", ".mp4", "")
                cameraVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.parUri(this, cameraFile))
                cameraVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, video_max_length * SECOND)
                startActivityForResult(cameraVideoIntent, 3)
            }
        } else {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (cameraIntent.resolveActivity(packageManager) != null) {
                cameraFile = PictureFileUtils.createCameraFile(this, 1, "", ".jpeg", "")
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.parUri(this, cameraFile))
                startActivityForResult(cameraIntent, 2)
            }
        }
    }

    /**
     * The left icon and the right text both register this activity as their click listener, so
     * their taps arrive in onClick.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        setLeftIcon(R.drawable.nav_icon_cancel, this)
        setTitle("积分申报")
        setRightText("提交", this)
    }

    /**
     * The exit animation runs after super.finish, so every way of closing the screen uses it,
     * including the one after a successful submit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_out_scale_forground, R.anim.anim_out_to_bottom)
    }
}
