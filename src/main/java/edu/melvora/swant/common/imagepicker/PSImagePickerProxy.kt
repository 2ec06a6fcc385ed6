package edu.melvora.swant.common.imagepicker

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.LayoutRes

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norrinix.R

import edu.melvora.swant.baselib.util.UiUtil

/**
 * Returns the first non-empty of compressPath, cutPath, realPath, path; null counts as empty,
 * otherwise "".
 */
fun LocalMedia.availablePath():String{
    return when{
        !TextUtils.isEmpty(compressPath)-> compressPath
        !TextUtils.isEmpty(cutPath)-> cutPath
        !TextUtils.isEmpty(realPath)-> realPath
        !TextUtils.isEmpty(path)-> path
        else-> ""
    }
}

private const val PICK_REQUEST = 188

/**
 * ImagePicker on PictureSelector: camera, gallery (images, or one video) and crop. Every picked
 * item comes back to onGetFilesSuccess; the host passes its results to handleResult.
 */
abstract class PSImagePickerProxy(var context: Activity) : ImagePicker {

    /**
     * PSImagePickerProxy.showList(activity, listener[, layout]): a bottom dialog whose rows
     * tv_first and tv_second report to listener, with tv_cancel closing it. The caller dismisses it
     * once a choice is made. A nested object, not a companion: inside `object :
     * PSImagePickerProxy(this)` a companion would be what `this` means.
     */
    object showList {
        operator fun invoke(
            activity: Activity,
            listener: View.OnClickListener,
            @LayoutRes layout: Int = R.layout.bottom_dialog_select_list
        ): Dialog {
            val dialog = Dialog(activity, R.style.custom_dialog_style)
            val view = LayoutInflater.from(activity).inflate(layout, null)
            view.findViewById<View>(R.id.tv_first)?.setOnClickListener(listener)
            view.findViewById<View>(R.id.tv_second)?.setOnClickListener(listener)
            view.findViewById<View>(R.id.tv_cancel)?.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(view)
            UiUtil.bottomDialog(dialog)
            dialog.show()
            return dialog
        }
    }

    /**
     * The item's file, or null when it has none.
     */
    fun availablePath(media: LocalMedia): String? = media.availablePath().ifEmpty { null }

    val LocalMedia.availablePath: String
        get() = this.availablePath()

    override fun takePicture(cut: Boolean) {
        PictureSelector.create(context).openCamera(PictureMimeType.ofImage())
            .isEnableCrop(cut)
            .isCompress(true)
            .forResult(PICK_REQUEST)
    }

    override fun selectPicture(cut: Boolean, max: Int) {
        PictureSelector.create(context).openGallery(PictureMimeType.ofImage())
            .maxSelectNum(max)
            .imageSpanCount(4)
            .isCamera(false)
            .isEnableCrop(cut)
            .isCompress(true)
            .forResult(PICK_REQUEST)
    }

    /**
     * One video of at most recordTime seconds.
     */
    override fun selectVideo(recordTime: Int) {
        PictureSelector.create(context).openGallery(PictureMimeType.ofVideo())
            .maxSelectNum(1)
            .isCamera(false)
            .videoMaxSecond(recordTime)
            .forResult(PICK_REQUEST)
    }

    override fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_REQUEST) {
            val list = PictureSelector.obtainMultipleResult(data)
            if (!list.isNullOrEmpty()) onGetFilesSuccess(ArrayList(list))
        }
    }
}
