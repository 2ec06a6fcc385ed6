/*
 * Collects a certificate application. The user types name, pinyin, ID number, address and phone,
 * picks a region through a city picker, and supplies a photo from the image picker, a gallery pick
 * followed by the crop screen, or the camera. Each photo path ends up in select, and the region
 * codes and names end up in apply. Submitting validates the form and uploads select through the
 * OssUpdatePresenter; only after onUpdateSuccess is apply posted to the audit endpoint. The form
 * and the chosen photo path survive recreation through the saved-instance Bundle.
 */
package com.norrinix.ykt.mvp.view.apply

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.R
import com.norrinix.ykt.Const
import com.norrinix.ykt.RequestCode
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.PBNESubscriber
import com.norrinix.ykt.net.stract.Apply
import com.norrinix.ykt.wiget.address.CityPickerActivity2

import edu.melvora.swant.baselib.common.base.BaseBarMVPActivity
import edu.melvora.swant.baselib.common.base.net.RxUtil
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.bean.FileInfo
import edu.melvora.swant.common.imagepicker.ImagePicker
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.common.ossupdater.OssUpdatePresenter
import edu.melvora.swant.common.ossupdater.OssUpdateView
import edu.melvora.swant.image.IOUtils
import edu.melvora.swant.image.PhotoActionHelper
import edu.melvora.swant.image.PhotoUtils
import edu.melvora.swant.image.clip.ClipImageActivity
import edu.melvora.swant.util.LogUtils
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils

import java.io.File

class CertApplyActivity : BaseBarMVPActivity<OssUpdatePresenter>(), View.OnClickListener, OssUpdateView {
    /**
     * Currently chosen photo. It stays null until a picker, crop or camera result arrives, and
     * submit refuses to proceed while it is null.
     */
    var select: FileInfo? = null
    /**
     * Crop ratio passed to ClipImageActivity as aspectX and aspectY. The defaults 413 and 579 hold
     * unless the intent supplies cert_width or cert_height.
     */
    var cert_width: Int? = 413
    var cert_height: Int? = 579

    /**
     * Read from the intent in onCreate; it only decides which prompt text tv_info shows.
     */
    var certType: Int? = 1
    /**
     * Form model posted to the audit endpoint. Its fields come from the intent, from the EditTexts
     * on submit, and from the city picker result.
     */
    var apply = Apply()
    /**
     * Stores the form under the key "apply" and the chosen photo under "select"; onCreate reads
     * them back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("apply", apply)
        outState.putString("select", select?.absPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert_apply)
        certType = intent.getIntExtra("certType", 1)
        // A certType of 1, which is also the default when the extra is absent, selects the 2-inch
        // photo prompt; any other value selects the 1-inch one.
        if (certType != 1) {
            findViewById<TextView>(R.id.tv_info).text = "请上传1寸蓝底证件照"
        } else {
            findViewById<TextView>(R.id.tv_info).text = "请上传2寸蓝底证件照"

        }
        if (intent.hasExtra("accredit_id")) {
            apply.accredit_id = intent.getIntExtra("accredit_id", 0)
        }

        if (intent.hasExtra("picture")) {
            apply.face_photo = intent.getStringExtra("picture")!!
        }
        if (intent.hasExtra("name")) {
            findViewById<EditText>(R.id.et_name).setText(intent.getStringExtra("name"))
        }
        if (intent.hasExtra("identity_card")) {
            findViewById<EditText>(R.id.et_idcard).setText(intent.getStringExtra("identity_card"))
        }
        if (intent.hasExtra("name_pinyin")) {
            findViewById<EditText>(R.id.et_py).setText(intent.getStringExtra("name_pinyin"))
        }

        if (intent.hasExtra("cert_width")) {
            cert_width = intent.getIntExtra("cert_width", 413)
        }
        if (intent.hasExtra("cert_height")) {
            cert_height = intent.getIntExtra("cert_height", 579)
        }
        LogUtils.e("HHW===========" + cert_width)
        LogUtils.e("HHH===========" + cert_height)
        findViewById<TableRow>(R.id.tr_area).setOnClickListener(this)
        findViewById<EditText>(R.id.et_area).setOnClickListener(this)
        // This activity is the OssUpdateView, so the upload started on submit reports back through
        // onUpdateSuccess or onUpdatefaild.
        setPresenter(OssUpdatePresenter(this, 2, 40))
        picker = object : PSImagePickerProxy(this@CertApplyActivity) {
            // Only the first selected item is used; its path becomes select and is shown in the iv
            // ImageView.
            override fun onGetFilesSuccess(path: ArrayList<LocalMedia>) {
                super.onGetFilesSuccess(path)
                val availablePath = path[0]?.availablePath!!
                select = FileInfo(1, availablePath)
                Glide.with(this@CertApplyActivity).load(availablePath).into(findViewById<ImageView>(R.id.iv))

            }
        }

        // Shared scratch file for both the crop output and the camera output;
        // onOptionsItemSelected deletes it before starting either.
        mOutputPath = File(externalCacheDir, "test3.jpg").path
        findViewById<ImageView>(R.id.iv).setOnClickListener(this)
        findViewById<Button>(R.id.bt_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.cert_example_iv).setOnClickListener(this)
        // This runs after the intent extras were applied, so a saved form replaces the accredit_id
        // and face_photo just read from the intent.
        savedInstanceState?.getParcelable<Apply>("apply")?.let { apply = it }
        savedInstanceState?.getString("select")?.let {
            select = FileInfo(1, it)
            findViewById<ImageView>(R.id.iv).setImageBitmap(BitmapFactory.decodeFile(it))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Checks run in a fixed order and stop at the first empty value with a toast, so
            // earlier fields are already written into apply even when a later check fails. The
            // region is checked through apply.province, which only the city picker result sets.
            R.id.bt_submit -> {
                apply.user_name = findViewById<EditText>(R.id.et_name).text.toString()
                if (TextUtils.isEmpty(apply.user_name)) {
                    T.show("请输入您的姓名")
                    return
                }
                apply.user_name_pinyin = findViewById<EditText>(R.id.et_py).text.toString()
                if (TextUtils.isEmpty(apply.user_name_pinyin)) {
                    T.show("请输入您姓名拼音")
                    return
                }
                apply.identity_card = findViewById<EditText>(R.id.et_idcard).text.toString()
                if (TextUtils.isEmpty(apply.identity_card)) {
                    T.show("请输入您的身份证号码")
                    return
                }

                if (select == null) {
                    T.show("请选择证件照")
                    return
                }
                if (TextUtils.isEmpty(apply.province)) {
                    T.show("请选择您所在的区域")
                    return
                }
                apply.address = findViewById<EditText>(R.id.et_address).text.toString()
                if (TextUtils.isEmpty(apply.address)) {
                    T.show("请填写您的详细地址信息")
                    return
                }
                apply.mobile = findViewById<EditText>(R.id.et_phone).text.toString()
                if (TextUtils.isEmpty(apply.mobile)) {
                    T.show("请填写手机号码")
                    return
                }
                // The dialog is not cancelable, so it stays up until onUpdatefaild is called with
                // dismiss set, or until the audit request completes or errors.
                showProgressDialog(cancelable = false)
                LogUtils.e("ASSWTAG==============" + select)
                presenter?.getAccessKeyAndUpdateFiles(select)
            }
            R.id.iv -> {
                val rxPermissions = RxPermissions(this)
                // Only the all-granted callback opens the picker; the other overrides just call
                // their defaults.
                PermissionUtils.proxyRequestFilePermission(this, object : PermissionResultCallBack {
                    override fun onPermissionComplete() {
                        super.onPermissionComplete()
                    }

                    override fun onPermissionGranted(permission: Permission) {
                        super.onPermissionGranted(permission)
                    }

                    override fun onPermissionAllGranted() {
                        super.onPermissionAllGranted()
                        picker.selectPicture()
                    }
                }, rxPermissions)
            }
            R.id.et_area, R.id.tr_area -> {
                // Passes the current region codes; the new choice comes back in onActivityResult
                // under Const.ORDER.CITY.
                val intent = Intent(mContext, CityPickerActivity2::class.java)
                intent.putExtra("province", apply.province)

                intent.putExtra("city", apply.city)
                intent.putExtra("area", apply.area)
                startActivityForResult(intent, Const.ORDER.CITY)
            }
            R.id.cert_example_iv -> {
                startActivity(Intent(this, CertExampleActivity::class.java))
            }
        }

    }

    override fun onUpdateSuccess() {
        // Copies the uploaded photo's url into apply before posting apply.toHashMap() to audit. A
        // successful reply returns RESULT_OK to the caller and closes this screen.
        apply.photo = select?.url!!
        Net.getInstance().apiService.audit(apply.toHashMap()).compose(RxUtil.applySchedulers()).subscribe(object : PBNESubscriber<BR<JsonObject?>?>(this) {
            override fun onSuccess(t: BR<JsonObject?>?) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onCompleted() {
                dismissProgressDialog()
                super.onCompleted()
            }

            override fun onError(e: Throwable?) {
                dismissProgressDialog()
                super.onError(e)
            }
        })
    }

    override fun onUpdatefaild(msg: String, dismiss: Boolean) {
        // The message is always toasted; the dismiss flag only decides whether the progress dialog
        // closes.
        if (dismiss) dismissProgressDialog()
        T.show(msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == Const.ORDER.CITY) {
            // The result string holds underscore-separated codes: for example, "11_1101_110105"
            // gives province 11, city 1101 and area 110105. With only two parts, area keeps
            // whatever value it had before.
            val split = data?.getStringExtra("result")?.split("_")!!
            apply.province = split[0]
            apply.city = split[1]
            if (split.size > 2) {
                apply.area = split[2]

            }
            // The address string is split on spaces in the same way into province, city and
            // optional area names, and the whole string is shown in et_area.
            val stringExtra = data.getStringExtra("address")
            val split1 = stringExtra?.split(" ")!!
            apply.province_name = split1[0]
            apply.city_name = split1[1]
            if (split1.size > 2) {
                apply.area_name = split1[2]
            }
            findViewById<EditText>(R.id.et_area).setText(stringExtra)
        } else {
            // Handles a gallery pick from the menu: the image URI is resolved to a file path and
            // sent to the crop screen with the certificate aspect ratio, which writes to
            // mOutputPath and answers with request code 2030.
            if (resultCode == RESULT_OK && data != null && requestCode == RequestCode.TAKE_PHOTO) {

                val uri = data.data
                val filePathFromUri = PhotoUtils.getFileAbsolutePath(this, uri)
                ClipImageActivity.prepare().aspectX(cert_width!!).aspectY(cert_height!!).inputPath(filePathFromUri).outputPath(mOutputPath).startForResult(this, 2030)
                LogUtils.e("ffHHW===========" + cert_width)
                LogUtils.e("ffHHW===========" + cert_height)
            } else {
                if (resultCode == RESULT_OK && data != null) {
                    when (requestCode) {
                        // Both the crop screen and the camera helper report under 2030. The output
                        // is copied over cert_photo.jpg because mOutputPath is deleted at the next
                        // menu action, which would otherwise remove the selected photo.
                        2030 -> {
                            val options = ClipImageActivity.ClipOptions.createFromBundle(data)
                            val outputPath = options.outputPath
                            if (outputPath != null) {
                                val kept = File(outputPath).copyTo(File(externalCacheDir, "cert_photo.jpg"), true).path
                                select = FileInfo(1, kept)
                                val bmp = BitmapFactory.decodeFile(kept)
                                findViewById<ImageView>(R.id.iv).setImageBitmap(bmp)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // Called for every result, whether or not a branch above already handled it.
        picker.handleResult(requestCode, resultCode, data)
    }

    /**
     * Assigned in onCreate before any click can reach it; onClick and onActivityResult both rely
     * on it.
     */
    lateinit var picker: ImagePicker
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    private var mOutputPath: String? = null
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Deletes the previous scratch file on every menu selection, even for items that fall
        // through to super.
        IOUtils.deleteFile(mOutputPath)
        when (item.itemId) {
            R.id.action_clip_image -> {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, RequestCode.TAKE_PHOTO)
            }
            R.id.action_take_photo -> {
                // Captures into mOutputPath with the width capped at 600, using the same 2030 code
                // as the crop result.
                PhotoActionHelper.takePhoto(this).output(mOutputPath).maxOutputWidth(600).requestCode(2030).start()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
