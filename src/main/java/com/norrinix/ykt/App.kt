/*
 * Application class that sets up the downloader, picture selector and video player at startup,
 * frees Glide memory under memory pressure, and installs MultiDex. Its companion works as an
 * app-wide store: most values load lazily from the SharedPreferences returned by sp, stay cached
 * in memory, and are written back when set. Course data for the learning screen is read from
 * versioned JSON files in the cache directory. Media downloads first request file permission, then
 * check Wi-Fi or a saved allow-download flag before a DownloadTaskManager task starts.
 */
package com.norrinix.ykt

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.multidex.MultiDex
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.liulishuo.filedownloader.DownloadTaskManager
import com.liulishuo.filedownloader.FileDownloader
import com.luck.picture.lib.config.PictureSelectionConfig
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.ykt.mvp.view.learn.CourseLearningActivity
import com.norrinix.ykt.net.bean.CourseInfo
import com.norrinix.ykt.net.stract.DictBean
import com.norrinix.ykt.net.stract.Province
import com.norrinix.ykt.net.stract.ScoreValue
import edu.melvora.swant.baselib.common.base.BaseApplication
import edu.melvora.swant.baselib.common.base.net.createGson
import edu.melvora.swant.baselib.util.FileUtils
import edu.melvora.swant.baselib.util.T
import edu.melvora.swant.common.imagepicker.GlideEngine
import edu.melvora.swant.util.NetUtil
import edu.melvora.swant.view.PermissionResultCallBack
import edu.melvora.swant.view.PermissionUtils
import java.io.File
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager

class App : BaseApplication() {
    companion object {

        var examListStatus = 1 //0考试列表 1考试记录  考试按钮在哪个页面
        var examListPos = 0 //在哪个页面点击开始学习

        var sp: SharedPreferences? = null
            get() {
                // Preferences open only on first access; while instance is null this stays null
                // and every sp?. write below silently does nothing.
                if (field == null) {
                    field = instance?.getSharedPreferences(CACHE, Context.MODE_PRIVATE)
                }
                return field
            }

        var videoCache: String? = ""
            get() {
                // The path is built once, when the field is null or empty; for an external cache
                // dir of /x/cache the result is /x/cache/video-cache/ with a trailing separator.
                if (TextUtils.isEmpty(field)) {
                    val path = StringBuilder()
                    field = path.append(instance.externalCacheDir?.absolutePath).append(File.separator).append("video-cache").append(File.separator).toString()
                    Log.e("cache", field!!)
                }
                return field
            }

        var registration_id = ""

        /**
         * These annotations give Java callers methods named token() and sp() on the companion.
         */
        @JvmName("token") fun getToken() = token
        @JvmName("sp") fun getSp() = sp

        var learn_type = 1
        var cert_bean: CourseInfo? = null
            get() {
                // The course is loaded once and kept; a null load result is retried on the next
                // read. The cert id is taken at load time, so a later change of cert_id has no
                // effect until the field is set back to null.
                if (field == null) {
                    field = if (learn_type == CONTINUE)
                        getContinueCache(CourseLearningActivity.cert_id)
                    else
                        getCourseCache(CourseLearningActivity.cert_id)
                }
                return field
            }

        /**
         * The getter ignores the stored field and derives the result from the token length, so
         * assigning this property does not change what it returns.
         */
        var hasLogin: Boolean? = null
            get() = token?.length!! > 0

        @JvmStatic
        val cachePath: String
            get() = instance.cacheDir?.absolutePath!!

        /**
         * The file name joins the key, the cert id and a per-cert version that defaults to 1, e.g.
         * cert 12 at version 3 gives <key>_12_3 in the cache dir. A missing or empty file yields
         * null.
         */
        private fun getContinueCache(cert_id: Int): CourseInfo? {
            val version = sp?.getInt(Const.SP.CERT_CONTINUE_VERSION + "_" + cert_id, 1)
            val cacheFile = File(instance.cacheDir?.absolutePath, Const.SP.CERT_CONTINUE + "_" + cert_id + "_" + version)
            if (cacheFile.exists()) {
                val jsoStr = FileUtils.readFile(cacheFile)
                if (TextUtils.isEmpty(jsoStr)) {
                    return null
                } else
                    return createGson().fromJson<CourseInfo>(jsoStr, CourseInfo::class.java)
            }
            return null
        }

        /**
         * This uses the same naming scheme with separate keys, so regular course data and
         * continue-learning data live in different files.
         */
        private fun getCourseCache(cert_id: Int): CourseInfo? {
            val version = sp?.getInt(Const.SP.CERT_BEAN_VERSION + "_" + cert_id, 1)
            val cacheFile = File(instance.cacheDir.absolutePath, Const.SP.CERT_BEAN + "_" + cert_id + "_" + version)
            if (cacheFile.exists()) {
                val jsoStr = FileUtils.readFile(cacheFile)
                if (TextUtils.isEmpty(jsoStr)) {
                    return null
                } else {
                    val courseInfo: CourseInfo? = createGson().fromJson<CourseInfo>(jsoStr, CourseInfo::class.java)
                    return courseInfo
                }
            }
            return null
        }

        var token: String? = ""
            get() {
                // Prefs are re-read whenever the in-memory token is empty, so after a logout every
                // access reads storage again.
                if (TextUtils.isEmpty(field)) {
                    field = sp?.getString(Const.SP.TOKEN, "")
                    Log.d("userTicket", "token loaded")
                }
                return field
            }

        fun saveToken(user_ticket: String?) {
            // An empty ticket is stored as-is and leaves the visitor flag alone. A non-empty
            // ticket also sets the visitor flag to false. Both paths update the cached token.
            if (TextUtils.isEmpty(user_ticket))
                sp?.edit()?.putString(Const.SP.TOKEN, user_ticket)?.apply()
            else
                sp?.edit()?.putString(Const.SP.TOKEN, user_ticket)?.putBoolean(Const.SP.IS_VISITER, false)?.apply()
            token = user_ticket
        }

        var testTime: Int? = null
            get() {
                // Defaults to 120 when nothing is stored. The setter skips null and unchanged
                // values, so storage is written only on a real change.
                if (field == null) {
                    field = sp?.getInt(Const.SP.TEST_TIME, 120)
                }
                return field
            }
            set(value) {
                if (value != null && value != field) {
                    sp?.edit()?.putInt(Const.SP.TEST_TIME, value)?.apply()
                    field = value
                }
            }

        var order_num: String? = null
            get() {
                if (field == null) {
                    field = sp?.getString(Const.SP.ORDER_NUM, "")
                }
                return field
            }
            set(value) {
                // Unlike testTime, this setter has no null check and writes whenever the value
                // differs from the cached one.
                if (value != field) {
                    sp?.edit()?.putString(Const.SP.ORDER_NUM, value!!)?.apply()
                    field = value
                }
            }

        var passScore: Int? = null
            get() {
                // Defaults to 70 when nothing is stored.
                if (field == null) {
                    field = sp?.getInt(Const.SP.TEST_PASS_SCORE, 70)
                }
                return field
            }
            set(value) {
                if (value != null && value != field) {
                    sp?.edit()?.putInt(Const.SP.TEST_PASS_SCORE, value)?.apply()
                    field = value
                }
            }

        /**
         * When data or its fields are null, passScore and testTime keep their old values, because
         * their setters ignore null. The lists are stored as JSON for the getters below to parse.
         * Lists already cached in memory are not refreshed here.
         */
        fun saveConfigs(version: Float, data: DictBean?) {
            passScore = data?.testPassScore
            testTime = data?.testTime

            sp?.edit()?.putFloat(Const.SP.DICT_VERSION, version)?.apply()
            sp?.edit()?.putString(Const.SP.DEGREE, createGson().toJson(data?.degree))?.putString(Const.SP.CREDIT_TYPE, createGson().toJson(data?.creditType))?.putString(Const.SP.PROVINCE, createGson().toJson(data?.province))
                    ?.putString(Const.SP.HOT_LINE, data?.customServiceTel)?.apply()
        }

        var creditType: ArrayList<ScoreValue>? = null
            get() {
                // A TypeToken keeps the generic element type for Gson. If nothing is stored, the
                // parse gives no list, the field stays null and the next read tries again.
                if (field == null) {
                    val creditTypeStr = sp?.getString(Const.SP.CREDIT_TYPE, "")
                    field = createGson().fromJson<ArrayList<ScoreValue>>(creditTypeStr, object : TypeToken<java.util.ArrayList<ScoreValue>>() {

                    }.type)
                }
                return field
            }

        var province: ArrayList<Province>? = null
            get() {
                if (field == null) {
                    // This follows the same lazy parse as creditType, using the province key.
                    val creditTypeStr = sp?.getString(Const.SP.PROVINCE, "")
                    field = createGson().fromJson<ArrayList<Province>>(creditTypeStr, object : TypeToken<java.util.ArrayList<Province>>() {

                    }.type)
                }
                return field
            }
        /**
         * Only null triggers a load, so a stored empty string is cached and not re-read.
         */
        var hot_line: String? = null
            get() {
                if (field == null) {
                    field = sp?.getString(Const.SP.HOT_LINE, "")
                }
                return field
            }

        var permission_camera = 0
            get() {
                // 0 serves as "not loaded", so a stored 0 is read again on every access. The
                // setter writes to storage on every call, even when the value is unchanged.
                if (field == 0)
                    field = sp!!.getInt("permission_camera", 0)
                return field
            }
            set(value) {
                field = value
                sp?.edit()?.putInt("permission_camera", value)?.apply()
            }

        var permission_file = 0
            get() {
                if (field == 0)
                    field = sp!!.getInt("permission_file", 0)
                return field
            }
            set(value) {
                field = value
                sp?.edit()?.putInt("permission_file", value)?.apply()
            }

        var permission_phone = 0
            get() {
                if (field == 0)
                    field = sp!!.getInt("permission_phone", 0)
                return field
            }
            set(value) {
                field = value
                sp?.edit()?.putInt("permission_phone", value)?.apply()
            }

        /**
         * ll_permission and fl_root are not used here. The download starts only after the
         * permission callback reports that all requested permissions were granted.
         */
        fun checkAndDownload(context: Activity, downUrl: String, title: String, saveName: String, savePath: String, audio: Boolean, hd: Int, ll_permission: View, fl_root: View?) {
            PermissionUtils.proxyRequestFilePermission(context, object : PermissionResultCallBack {
                override fun onPermissionAllGranted() {
                    super.onPermissionAllGranted()
                    downMediaFile(context, downUrl, title, saveName, savePath, audio, hd)
                }
            }, RxPermissions(context))
        }

        /**
         * Defaults to false, so on a fresh install downloads off Wi-Fi need the confirmation
         * dialog.
         */
        private fun allowDownload(): Boolean {
            return sp!!.getBoolean(Const.SP.ALLOW_DOWNLOAD, false)
        }

        fun downMediaFile(activity: Activity, downUrl: String, title: String, saveName: String, savePath: String, audio: Boolean, hd: Int) {
            // For savePath /d and saveName a.mp4 the target is /d/a.mp4.
            val path = savePath + File.separator + saveName
            if (NetUtil.isWifi(instance) || allowDownload()) {
                // The task is added to the manager before start() is called.
                val task = DownloadTaskManager.getInstance(instance).setDownload(title, downUrl, path, audio, hd, title)
                DownloadTaskManager.getInstance(instance).addTaskForViewHolder(task)
                task.start()
                T.show("下载任务添加成功")
            } else {
                // Choosing allow saves the flag, so later non-Wi-Fi downloads skip this dialog,
                // then runs the same task creation as the Wi-Fi branch. Cancel does nothing.
                AlertDialog.Builder(activity)
                        .setTitle("确认下载").setMessage("当前网络环境不允许下载视频哦,是否设置允许并下载")
                        .setPositiveButton("允许") { _, _ ->
                            sp?.edit()?.putBoolean(Const.SP.ALLOW_DOWNLOAD, true)?.apply()

                            val task1 = DownloadTaskManager.getInstance(instance).setDownload(title, downUrl, path, audio, hd, title)
                            DownloadTaskManager.getInstance(instance).addTaskForViewHolder(task1)
                            task1.start()
                            T.show("下载任务添加成功")
                        }.setNegativeButton("取消", null).create().show()
            }
        }

    }

    override fun onCreate() {
        super.onCreate()
        // 初始化Downloader下载器
        FileDownloader.setup(this)
        // The picture selector loads its images through the Glide-based engine.
        PictureSelectionConfig.imageEngine = GlideEngine
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)//exo 模式
        CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java)//exo缓存模式
    }

    override fun onTrimMemory(level: Int) {

        // When the UI is hidden, Glide's whole memory cache is dropped. At every level Glide still
        // trims according to that level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
        super.onTrimMemory(level)
    }

    override fun onLowMemory() {
        // All of Glide's memory cache is cleared before the framework's own handling runs.
        Glide.get(this).clearMemory()
        super.onLowMemory()

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so the classes in the extra dex files can be
        // loaded before any library setup in onCreate.
        MultiDex.install(this)
    }
}
