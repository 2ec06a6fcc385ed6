/*
 * Settings screen that turns each row tap into a sub-screen, a web page, an app-store listing,
 * cache clearing, an update check or a logout. onCreate registers the activity as the one click
 * listener for every row, and onClick picks the action by view id. A positive update check opens
 * onNeedUpdate's dialog. On Android O and later without install permission, that dialog stores the
 * download URL in updateUrl and opens system settings, and onActivityResult resumes the download
 * on return. Logout calls the server and, once the request completes, overwrites the stored token
 * and restarts the login screen in a new task.
 */
package com.norrinix.ykt.mvp.view.mine

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.norrinix.R
import com.norrinix.account.AccountLoginActivity
import com.norrinix.ykt.App
import com.norrinix.ykt.Const
import com.norrinix.ykt.mvp.view.startDownload
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import com.norrinix.ykt.net.bean.AccountLoginBean
import com.norrinix.ykt.net.bean.UpdateInfo

import edu.melvora.swant.baselib.common.ClickProxy
import edu.melvora.swant.baselib.common.base.BaseBarActivity
import edu.melvora.swant.baselib.common.base.BaseWebViewActivity
import edu.melvora.swant.baselib.util.DataCleaner
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.baselib.util.UiUtil
import edu.melvora.swant.common.DialogFrag4Notice

import kotlinx.android.synthetic.main.activity_setting.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as its own OnClickListener, so a new row must be registered in onCreate and also given a
 * branch in onClick.
 */
class SettingActivity : BaseBarActivity(), View.OnClickListener {

    /**
     * Called from onCreate only after setContentView, because the toolbar view is looked up in
     * that layout.
     */
    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "设置"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setToolbar(findViewById(R.id.toolbar))
        fl_permision_setting.setOnClickListener(this)
        fl_player_setting.setOnClickListener(this)
        // The cache size is computed once here and recomputed only after a confirmed clear in
        // onClick.
        tv_cache_size.text = DataCleaner.getTotalCacheSize(mContext)
        fl_clean.setOnClickListener(this)
        fl_update.setOnClickListener(this)
        fl_user.setOnClickListener(this)
        fl_privacy.setOnClickListener(this)
        fl_info_list.setOnClickListener(this)
        fl_share.setOnClickListener(this)
        fl_about.setOnClickListener(this)
        fl_score.setOnClickListener(this)
        tv_quit.setOnClickListener(this)
        // The same version text is sent to checkVersion in onClick, so both places must be kept
        // equal.
        tv_version.text = "当前版本:3.0.6"
        tv_quit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id that matches no branch, so the tap is ignored.
        when (v?.id ) {
            R.id.fl_player_setting -> startActivity(Intent(mContext,PlayerSettingActivity::class.java))
            R.id.fl_permision_setting -> {
                startActivity(Intent(mContext,
                    PermissionManageActivity::class.java))
            }
            R.id.fl_clean -> {
                // The message embeds the size text currently shown, so it matches what the user
                // sees on the row.
                var dialogFrag4Notice = DialogFrag4Notice.newInstance("清除缓存","点击确定清除全部${tv_cache_size.text}缓存")
                dialogFrag4Notice.setClick(ClickProxy(ClickProxy.OnClickListener {
                    // Any button dismisses the dialog, but only the positive one clears the cache
                    // and refreshes the size label.
                    if(it.id == R.id.positive){
                        DataCleaner.clearAllCache(mContext)
                        tv_cache_size.text = DataCleaner.getTotalCacheSize(mContext)
                    }
                    dialogFrag4Notice.dismiss()
                }))
                dialogFrag4Notice.show(supportFragmentManager,"clean")
            }
            R.id.fl_update -> {
                // The request runs on the io scheduler and results are observed on the main
                // thread, so onSuccess may show toasts and dialogs.
                Net.getInstance().apiService
                    .checkVersion("3.0.6","android")
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NESubscriber<BR<UpdateInfo>>(this@SettingActivity){
                        override fun onSuccess(t: BR<UpdateInfo>?) {
                            // Only update == 1 opens the dialog; a null response, null data or any
                            // other value counts as already up to date.
                            if(t != null && t.data != null && t.data!!.update == 1){
                                onNeedUpdate(t.data!!)
                            }else{
                                showToast("当前已是最新版本")
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                        }
                    })
            }

            R.id.fl_user -> {

                startActivity(Intent(mContext, BaseWebViewActivity::class.java)
                    .putExtra("url", Const.URL.AGREEMENT_REGISTER))
            }

            // The info-list and share pages pass isFull true, unlike the user agreement, privacy
            // and about pages.
            R.id.fl_info_list -> {
                startActivity(Intent(mContext, BaseWebViewActivity::class.java)
                    .putExtra("url",Const.URL.AGREEMENT_INFO_LIST)
                    .putExtra("isFull",true))
            }
            R.id.fl_share -> {
                startActivity(Intent(mContext, BaseWebViewActivity::class.java)
                    .putExtra("url",Const.URL.AGREEMENT_SHARE_INFO)
                    .putExtra("isFull",true))
            }

            R.id.fl_privacy -> {
                startActivity(Intent(mContext, BaseWebViewActivity::class.java)
                    .putExtra("url", Const.URL.AGREEMENT_PRIVACY))
            }

            R.id.fl_about -> {
                startActivity(Intent(mContext, BaseWebViewActivity::class.java)
                    .putExtra("url", Const.URL.ABOUT_US))
            }

            R.id.fl_score ->{
                // resolveActivity returns null when no installed app handles the market intent,
                // and then the tap does nothing instead of throwing ActivityNotFoundException.
                IntentUtil.toMarket(mContext,mContext.packageName,null).apply {
                    if(this.resolveActivity(packageManager) != null){
                        startActivity(this)
                    }
                }
            }

            R.id.tv_quit ->{

                val dialogFrag4Notice = DialogFrag4Notice.newInstance("提醒","点击确定退出当前账号")
                dialogFrag4Notice.setClick(ClickProxy(ClickProxy.OnClickListener {
                    // Only the positive button logs out; "取消" just closes the dialog.
                    if (it.id == R.id.positive) Net.getInstance().apiService.loginOut(App.token!!,App.registration_id,4)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NESubscriber<BR<AccountLoginBean>>(this){
                            // Nothing is done with the response body; leaving the account happens
                            // in onCompleted.
                            override fun onSuccess(t: BR<AccountLoginBean>?) {
                            }

                            // Under the Rx contract, onCompleted does not follow onError, so a
                            // failed logout request keeps the token and this screen stays open.
                            override fun onCompleted() {
                                super.onCompleted()
                                App.saveToken("")
                                var intent = Intent(mContext, AccountLoginActivity::class.java)
                                // CLEAR_TASK together with NEW_TASK removes every activity in the
                                // task, so Back from the login screen cannot return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }

                        })
                    dialogFrag4Notice.dismiss()
                }))
                dialogFrag4Notice.show(supportFragmentManager,"quit")
            }
        }
    }

    /**
     * Holds the update dialog most recently built by onNeedUpdate; each call replaces it.
     */
    var dialog:Dialog? = null
    /**
     * Set only when install permission is missing, and read back in onActivityResult.
     */
    var updateUrl: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The download resumes only if all three hold: the request code matches, the device runs O
        // or later, and the permission has now been granted. Otherwise nothing happens.
        if (requestCode == Const.REQUEST_CODE.INSTALL_PACKAGES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()) {
            // updateUrl is kept in memory only, so after the process was restarted meanwhile the
            // user taps update again.
            updateUrl?.let { startDownload(this, it) }
        }
    }

    @SuppressLint("InflateParams")
    fun onNeedUpdate(data: UpdateInfo) {
            // A fresh dialog is built on every positive update check, so repeated checks create
            // new dialogs rather than reusing one.
            dialog = Dialog(mContext, R.style.custom_dialog_style)
            val inflater = LayoutInflater.from(mContext)
            var params: WindowManager.LayoutParams? = null
            // Inflated with a null parent, which the InflateParams suppression covers; the size
            // therefore comes from the window attributes set below.
            val view = inflater.inflate(R.layout.update_dialog, null)
            val tv: TextView = view.findViewById(R.id.tv_content)
            val btn: Button = view.findViewById(R.id.btn_update)
            tv.text = data.contentString
            btn.setOnClickListener {
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                    if(!packageManager.canRequestPackageInstalls()){
                        showToast("安装需要未知应用来源的权限,请设置!")
                        updateUrl = data.url
                        // The settings page for this permission opens 1500 ms after the toast, so
                        // the toast appears first. onActivityResult downloads once it is granted.
                        Handler().postDelayed({
                            startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")),Const.REQUEST_CODE.INSTALL_PACKAGES)
                        },1500)
                    }else{
                        // data.url must be non-null on this path, otherwise the !! throws.
                        startDownload(this,data.url!!)
                    }
                }else{
                    startDownload(this,data.url!!)
                }
                // The dialog is dismissed in every branch. When the install permission is missing,
                // the download waits for the settings page.
                dialog?.dismiss()
            }
            dialog?.setContentView(view)
            params = dialog?.window?.attributes
            // The window is fixed at 290 by 306 dp, converted to pixels for the current screen
            // density.
            params?.width = UiUtil.dp2px(mContext, 290).toInt()
            params?.height = UiUtil.dp2px(mContext, 306).toInt()
            // The attributes are applied after setContentView and before show, so the dialog opens
            // at that size.
            dialog?.onWindowAttributesChanged(params)
            dialog?.show()

    }
}
