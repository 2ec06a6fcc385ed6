/*
 * Lets the user write a note for a course lecture, with one optional picture, and sends it to the
 * server. onCreate reads the course and lecture ids from the launching intent and routes the
 * picker and submit views to onClick. The picker's result arrives in onActivityResult, which
 * stores it in selectList. On submit with text, a chosen picture is uploaded first while url is
 * still empty, and the first returned address goes into url before createNote posts the note;
 * otherwise createNote runs directly. A successful post returns RESULT_OK and closes the screen.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber

import edu.melvora.swant.baselib.common.base.BaseBarActivity

import java.io.File
import java.util.Objects

import kotlinx.android.synthetic.main.activity_note_edit.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NoteEditActivity : BaseBarActivity(), View.OnClickListener {

    /**
     * Both ids default to 0 and are replaced in onCreate by the intent extras of the same names,
     * with 0 when an extra is absent; they are sent unchanged with the note.
     */
    var course_id = 0
    var lecture_id = 0
    /**
     * Null until the picker returns; only the first entry is ever uploaded, matching the
     * single-image limit set in onClick.
     */
    var selectList: List<LocalMedia>? = null
    /**
     * Empty means no picture has been uploaded yet; after a successful upload it holds the first
     * returned address, and createNote sends whatever it holds.
     */
    var url: String? = ""
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the gallery for one image, with the camera allowed; request code 188 must
            // match the one checked in onActivityResult for the selection to be kept.
            R.id.tv_select -> PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCamera(true)
                .imageFormat(PictureMimeType.ofPNG())
                .isZoomAnim(true)
                .isCompress(false)
                .showCropFrame(false)
                .cutOutQuality(20)
                .queryMaxFileSize(15f)
                .minimumCompressSize(100)
                .forResult(188)
            R.id.bt_submit -> {
                val content = et_content.text.toString()
                // Empty text does nothing: no upload, no request and no message.
                if (content.isNotEmpty()) {
                    // A null or empty selection skips the upload and goes straight to createNote.
                    if (selectList?.size ?: 0 > 0) {
                        // Upload the picture first, then create the note with its URL
                        if (url?.isEmpty()!!) {
                            // Reached only while url is empty; once an earlier upload has filled
                            // url, this branch is skipped and the note reuses that address.
                            val path = selectList!!.get(0).path
                            val file =
                                File(path);
                            // A missing file stops with a short toast and sends nothing.
                            if (file.exists()) {
                                val fileBody = RequestBody.create(
                                    "image/png".toMediaTypeOrNull(), file
                                );
                                // Sends the file as one multipart part under the imageFiles[]
                                // field, typed image/png.
                                val parts = MultipartBody.Part.createFormData(
                                    "imageFiles[]",
                                    file.name, fileBody
                                );


                                Net.getInstance().apiService.upladFile(parts)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object :
                                        NESubscriber<BR<java.util.ArrayList<String>>>(this) {
                                        override fun onStart() {
                                            super.onStart()
                                            // The dialog shown here is dismissed only in
                                            // onCompleted.
                                            showProgressDialog()
                                        }

                                        override fun onSuccess(t: BR<java.util.ArrayList<String>>?) {
                                            t?.data?.let {
                                                // A null or empty address list ends here without
                                                // creating the note, so the user has to submit
                                                // again.
                                                if (it.size > 0) {
                                                    this@NoteEditActivity.url = it.get(0)
                                                    createNote(content)
                                                }
                                            }

                                        }

                                        override fun onCompleted() {
                                            super.onCompleted()
                                            dismissProgressDialog()
                                        }
                                    })

                            } else {
                                Toast.makeText(this, "图片不可用", Toast.LENGTH_SHORT).show()
                            }
                            // Returning keeps createNote from running before the upload finishes;
                            // the upload callback calls it instead.
                            return
                        }
                    }
                    createNote(content)
                }

            }
        }
    }

    /**
     * Sends the token, ids, text, url and a public flag of 1 when the checkbox is ticked, else 0;
     * App.getToken() must be non-null, otherwise the !! throws before any request.
     */
    private fun createNote(content: String) {
        Net.getInstance().apiService.createNote(
            App.getToken()!!,
            course_id,
            lecture_id,
            content,
            url,
            if (cb_public.isChecked) 1 else 0,
            null
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects?>>(this) {
                // The response body is not read; success alone reports RESULT_OK and closes the
                // screen.
                override fun onSuccess(t: BR<Objects?>?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("记笔记")
    }

    /**
     * Only a RESULT_OK result for request 188 replaces selectList, so a cancelled picker keeps the
     * earlier selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    selectList = PictureSelector.obtainMultipleResult(data)
                }

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_edit)
        setToolbar(findViewById(R.id.toolbar))
        intent?.let {
            course_id = it.getIntExtra("course_id", 0)
            lecture_id = it.getIntExtra("lecture_id", 0)
        }
        tv_select.setOnClickListener(this)
        bt_submit.setOnClickListener(this)
    }
}
