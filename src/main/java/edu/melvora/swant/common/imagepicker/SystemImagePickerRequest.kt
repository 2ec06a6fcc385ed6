/*
 * Shows a bottom dialog offering camera or gallery and requests the runtime permissions each
 * choice needs. It then starts the system camera, gallery or crop Activity under TAKE_PHOTO,
 * SELECT_PICTURE or CUT. The hosting Activity must forward its results to handleResult. Without
 * cut, handleResult passes the picked file to onGetImageSuccess. With cut, it starts a crop that
 * writes into reallyHeadFile and reports that file once the CUT result arrives. camareFile is
 * shared state: it is assigned when the camera is launched and read when the TAKE_PHOTO result
 * comes back.
 */
package edu.melvora.swant.common.imagepicker

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.R
import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.baselib.util.UiUtil
import java.io.File

@SuppressLint("CheckResult")
abstract class SystemImagePickerRequest(
        /**
         * 上下文
         */
        var context: Activity,
        /**
         * 是否裁剪
         */
        var cut: Boolean = true
) : ImagePicker {

    /**
     * Built on the first onRequest and reused afterwards, so its listeners are attached only once.
     */
    var dialog: Dialog? = null

    /**
     * 裁剪后存放真实头像的文件
     */
    var reallyHeadFile = File(FileUtils.getExternalPhotoCacheDir(context), "really.jpg")

    /**
     * Assigned by the camera click; handling TAKE_PHOTO before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var camareFile: File

    override fun onRequest(max: Int) {

        if (dialog == null) {
            dialog = Dialog(context, R.style.custom_dialog_style)
            val view = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_select_photo, null)
            val takePhoto = view.findViewById<TextView>(R.id.tv_take_photo)
            val fromGallery = view.findViewById<TextView>(R.id.tv_gallery)
            val cancel = view.findViewById<TextView>(R.id.tv_cancel)
            takePhoto.setOnClickListener {
                RxPermissions(context).request(Manifest.permission.CAMERA).subscribe {
                    if (it) {
                        dialog?.dismiss()
                        /**
                         * 创建 相应File 与 Uri，注意这里使用getCacheDir()方法，
                         * 用于获取/data/data/<application package>/cache目录
                         */
                        val cacheDir = context.cacheDir
                        val outDir = File(cacheDir, "temp")
                        if (!outDir.exists()) {
                            outDir.mkdirs()
                        } else if (outDir.isFile) {
                            outDir.delete()
                        }
                        // A timestamp name gives each capture its own file under cache/temp; the
                        // exists check only matters for two captures in the same millisecond.
                        val filename = System.currentTimeMillis().toString() + ".png"
                        camareFile = File(outDir, filename)
                        if (camareFile.exists()) {
                            camareFile.delete()
                        }
                        camareFile.createNewFile()
                        /**
                         * 创建 Intent，用于启动相机
                         */
                        val intent = Intent("android.media.action.IMAGE_CAPTURE")
                        var uri = Uri.fromFile(camareFile)
                        /**
                         * 判断版本（如果在Android 7.0以上,使用FileProvider获取Uri）
                         */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    "com.norrinix.provider", File(uri.path!!))
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        // The camera writes the photo into camareFile instead of returning it in
                        // data, which is why handleResult reads camareFile for TAKE_PHOTO.
                        context.startActivityForResult(intent, TAKE_PHOTO)
                    } else {
                        // Duration 0 is Snackbar.LENGTH_LONG; the action opens the app's own
                        // settings screen, where the denied permission can be granted.
                        Snackbar.make(view, "您已拒绝了权限请求,是否前往设置页面开启", 0).setAction("前往设置") {
                            IntentUtil.toSelfSetting(context)
                        }.show()
                    }
                }
            }
            fromGallery.setOnClickListener {

                // RxPermissions emits a single Boolean that is true only when both storage
                // permissions are granted.
                RxPermissions(context).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                    if (it) {
                        // The gallery opens only while the dialog is still showing, so a grant
                        // that arrives after dismissal launches nothing.
                        if (dialog?.isShowing!!) {
                            val intent = Intent(Intent.ACTION_PICK)
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                            context.startActivityForResult(intent, SELECT_PICTURE)
                        }
                        dialog?.dismiss()
                    } else {
                        Snackbar.make(view, "您已拒绝了权限请求,是否前往设置页面开启", 0).setAction("前往设置") {
                            IntentUtil.toSelfSetting(context)
                        }.show()
                    }
                }
            }
            cancel.setOnClickListener {
                dialog?.dismiss()
            }

            dialog?.setContentView(view)
            UiUtil.bottomDialog(dialog)
        }
        dialog?.show()
    }


    /**
     * Reads the file path from the MediaStore DATA column of the first row; managedQuery ties the
     * cursor's lifecycle to the Activity.
     */
    fun Uri2File(context: Activity, uri: Uri): File {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var dragImgPath = "";
        val cursor = context.managedQuery(uri, projection, null, null, null);
        cursor.let {
            val column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            dragImgPath = cursor.getString(column);
        }
        return File(dragImgPath)
    }

    override fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // The gallery returns the picked image's Uri in data.data. Without cut it becomes a
            // File path; with cut it becomes the crop source.
            if (requestCode == SELECT_PICTURE) { //如果是直接从相册获取
                if (data != null) {
                    val imageUriFrom = Uri.fromFile(reallyHeadFile)
                    if ((cut)) {
                        cutPic(data.data!!, imageUriFrom)
                    } else {
                        onGetImageSuccess(Uri2File(context, data.data!!))
                    }
                }
            } else if (requestCode == TAKE_PHOTO) { //如果是调用相机拍照时
                // The captured file gets a content Uri on API 24 and above, for the same reason as
                // when the camera was launched, and is then cropped into reallyHeadFile.
                if ((cut)) {
                    var uri = Uri.fromFile(camareFile)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && camareFile != null) {
                        uri = FileProvider.getUriForFile(context, "com.norrinix.provider", camareFile)
                    }
                    val imageUriFrom = Uri.fromFile(reallyHeadFile)
                    cutPic(uri, imageUriFrom)
                } else {
                    onGetImageSuccess(camareFile)
                }

            } else if (requestCode == CUT) { //取得裁剪后的图片
                // The crop Activity wrote its output into reallyHeadFile, so the result Intent is
                // not read here.
                onGetImageSuccess(reallyHeadFile)
            }
        }
    }

    private fun cutPic(uriFrom: Uri, uriTo: Uri) {
        var intent = IntentUtil.startPhotoZoom(uriFrom, uriTo, 400, 400)
        val resInfoList = context.packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)
        // The system chooses which app handles the crop, so every candidate Activity is granted
        // read and write access to the output Uri.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uriTo,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // CUT routes the crop's completion back to handleResult, which then reports
        // reallyHeadFile.
        context.startActivityForResult(intent, CUT)
    }
}
