/*
 * Lets the user write an answer, attach optional images and submit it. images always ends with a
 * placeholder FileInfo that acts as the add cell, and picked files are inserted in front of it. On
 * send, if real images exist, they are uploaded first and the returned list is passed to
 * commitAnswer; otherwise only the text is committed. A successful commit finishes the activity
 * with RESULT_OK. Picker results arrive through onActivityResult and flow back into
 * onGetFilesSuccess.
 */
package com.norrinix.ykt.mvp.view.learn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.entity.LocalMedia
import com.norrinix.R
import com.norrinix.ykt.App
import com.norrinix.ykt.mvp.view.mine.FeedbackActivity
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.common.adapter.UploadImageAdapter
import edu.melvora.swant.common.bean.FileInfo
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.common.imagepicker.availablePath
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AnswerActivity : BaseBarActivity() {
    /**
     * -1 means no reply target; commitAnswer sends a reply id only when this is positive.
     */
    var replyId: Int = -1
    var images: ArrayList<FileInfo> = ArrayList()
    lateinit var adapter: UploadImageAdapter
    var id: Int = 0
    lateinit var picker: ImagePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer)
        setToolbar(findViewById(R.id.toolbar))
        picker = object : PSImagePickerProxy(this@AnswerActivity) {
            override fun onGetFilesSuccess(path: ArrayList<LocalMedia>) {
                super.onGetFilesSuccess(path)
                // Only the first picked file is used, even if several are returned.
                val localMedia = path?.get(0)
                if (localMedia != null) {
                    val availablePath = localMedia.availablePath()
                    if (availablePath != null) {
                        // Inserting at index 0 keeps the placeholder last, which the click
                        // listener and the send check depend on.
                        images.add(0, FileInfo(1, availablePath))
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        if (intent != null) {
            this.id = intent.getIntExtra("id", 0)
            this.replyId = intent.getIntExtra("reply_id", -1)
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(getMContext(), 4)
        // The placeholder goes in before the adapter is built, so images.size is at least 1 and
        // only entries beyond it count as real images.
        images.add(FileInfo())
        adapter = UploadImageAdapter(3, images, R.layout.item_upload_file)
        adapter.setOnItemClickListener { _, _, position ->
            Log.i("playing_position", position.toString())
            // Only the last cell opens the picker. With two images picked, size is 3, so only
            // position 2 starts selection.
            if (position == images.size - 1) {
                picker.selectPicture(false)
            }
        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        findViewById<Button>(R.id.bt_send).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            // The text is trimmed first, so whitespace-only input counts as empty.
            if (content.isEmpty()) {
                showToast("请填写有效回答")
            } else {
                if (images.size > 1) { // 有图片、先上传图片
                    val imgFiles = FeedbackActivity.getFiles(images)
                    val files = FeedbackActivity.getBody(imgFiles)
                    Net.getInstance().apiService.uploadFiles(files)
                        .unsubscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<ArrayList<String>>>(this@AnswerActivity) {
                            override fun onStart() {
                                super.onStart()
                                showProgressDialog()
                            }

                            // The upload response data becomes the image list; if it is null, the
                            // answer is committed without images.
                            override fun onSuccess(t: BR<ArrayList<String>>?) {
                                dismissProgressDialog()
                                commitAnswer(content, t?.data)
                            }

                            override fun onCompleted() {
                                super.onCompleted()
                                dismissProgressDialog()
                            }


                        })

                } else {
                    commitAnswer(content, null)
                }

            }
        }
    }

    fun commitAnswer(content: String, list: ArrayList<String>?) {
        // A checked anonymity box sends isPublic 0; an unchecked box sends 1.
        val isPublic = if (findViewById<CheckBox>(R.id.cb_anonymity).isChecked) 0 else 1
        Net.getInstance().apiService
            .commitAnswer(
                App.token!!, content, list, isPublic, id,
                if (replyId > 0) replyId else null
            )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NESubscriber<BR<Objects>>(this@AnswerActivity) {
                // Returns RESULT_OK to the caller only after the server call succeeds.
                override fun onSuccess(t: BR<Objects>?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            })
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        setTitle("回答")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to the picker, which reports picked files through
        // onGetFilesSuccess.
        picker.handleResult(requestCode, resultCode, data)
    }
}
