/*
 * Collects feedback with optional pictures. images starts with one placeholder FileInfo that stays
 * last and opens the picker, and picked files are inserted before it. Submit rejects an empty
 * message and uploads the pictures when any exist. The returned urls then go to commit, which
 * sends the feedback and closes the screen on success. The companion builds multipart parts for
 * this upload and for a certificate's identity form.
 */
package com.norrinix.ykt.mvp.view.mine

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.Net
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.common.adapter.UploadImageAdapter
import edu.melvora.swant.common.bean.FileInfo
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.common.imagepicker.availablePath
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Objects

/**
 * 意见反馈: a message, a contact phone and up to 4 pictures. The pictures are uploaded first; the
 * feedback then goes out with their urls and the device model, system and app version.
 */
class FeedbackActivity : BaseBarActivity() {
    /**
     * Never empty: the trailing placeholder means a size of 1 is no pictures.
     */
    var images = arrayListOf(FileInfo())
    lateinit var adapter: UploadImageAdapter
    lateinit var picker: ImagePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setToolbar(findViewById(R.id.toolbar))
        picker = object : PSImagePickerProxy(this@FeedbackActivity) {
            override fun onGetFilesSuccess(path: ArrayList<LocalMedia>) {
                super.onGetFilesSuccess(path)
                // New pictures go in front, so the placeholder that opens the picker stays last.
                path.forEach { images.add(0, FileInfo(1, it.availablePath())) }
                adapter.notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(mContext, 4)
        adapter = UploadImageAdapter(4, images, R.layout.item_upload_file)
        // Only the last cell, the placeholder, opens the picker; taps on pictures do nothing here.
        adapter.setOnItemClickListener { _, _, position -> if (position == images.size - 1) picker.selectPicture(false) }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            val message = findViewById<EditText>(R.id.et_content).text.toString().trim()
            // An empty message stops here; with no pictures commit runs at once without an upload.
            if (message.isEmpty()) showToast("请填写反馈内容")
            else if (images.size > 1) Net.getInstance().apiService.uploadFiles(getBody(getFiles(images)))
                .compose(RxUtil.applySchedulers())
                .subscribe(object : NESubscriber<BR<ArrayList<String>>>(this) {
                    override fun onSuccess(t: BR<ArrayList<String>>?) {
                        // A response without data still submits, with no picture urls.
                        commit(message, t?.data ?: arrayListOf())
                    }
                })
            else commit(message, arrayListOf())
        }
    }

    fun commit(message: String, pics: ArrayList<String>) {
        val mobile = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // A null versionName is sent as empty.
        val version = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        Net.getInstance().apiService.feedback(pics, message, mobile, Build.MODEL, "Android " + Build.VERSION.RELEASE, version)
            .compose(RxUtil.applySchedulers())
            .subscribe(object : NESubscriber<BR<Objects>>(this) {
                override fun onSuccess(t: BR<Objects>?) {
                    showToast("提交成功")
                    finish()
                }
            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("意见反馈")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker gets every result, so it can pick out its own request codes.
        picker.handleResult(requestCode, resultCode, data)
    }

    companion object {
        /** The picked pictures; the placeholder (no path) is left out. */
        fun getFiles(images: List<FileInfo>): List<File> = images.mapNotNull { it.absPath }.filter { it.isNotEmpty() }.map { File(it) }

        /**
         * Both overloads take a List, which erases to the same JVM signature, hence the rename.
         */
        @JvmName("getMediaFiles")
        fun getFiles(medias: List<LocalMedia>): List<File> = medias.map { File(it.availablePath()) }

        /** One "imageFiles[]" part per file, for uploadFiles. */
        fun getBody(files: List<File>): Array<MultipartBody.Part> = files.map {
            // Every file is labelled image/png whatever its real format.
            MultipartBody.Part.createFormData("imageFiles[]", it.name, it.asRequestBody("image/png".toMediaTypeOrNull()))
        }.toTypedArray()

        /**
         * The identity step of a certificate application: user_ticket, cert_id and each entry of
         * map, as a file part when its value is the path of a file, else as a field.
         */
        fun getBody(map: HashMap<String, String>, token: String, cert_id: String): Array<MultipartBody.Part> {
            // user_ticket and cert_id always come first, ahead of the map's entries.
            val parts = arrayListOf(MultipartBody.Part.createFormData("user_ticket", token), MultipartBody.Part.createFormData("cert_id", cert_id))
            map.forEach { (key, value) ->
                val file = File(value)
                parts.add(if (file.isFile) MultipartBody.Part.createFormData(key, file.name, file.asRequestBody("image/png".toMediaTypeOrNull()))
                else MultipartBody.Part.createFormData(key, value))
            }
            return parts.toTypedArray()
        }
    }
}
