/*
 * Works out which runtime permissions are still missing, requests them through RxPermissions, and
 * reports the outcome through a PermissionResultCallBack. Each request method builds the missing
 * set and an explanation text. If the activity implements IBasePermissionView, that text is shown
 * while the system prompt is open and hidden on completion. After a request finishes, the
 * App.permission_camera and App.permission_file flags are set to 1; later calls that see them show
 * a request dialog instead of asking the system again. allGranted is the shared check, and
 * setPermissionDialog offers a route to settings after a refusal.
 */
package edu.melvora.swant.view

import android.Manifest
import android.app.Activity
import android.os.Build
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.norrinix.ykt.App
import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.common.base.IBasePermissionView
import edu.melvora.swant.baselib.util.IntentUtil
import edu.melvora.swant.util.LogUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object PermissionUtils {

    val PHONE_STATE = "为了线上问题统计问题分析，我们需要收集您的设备标识。"
    /**
     * Placed after the file permission name to form the explanation text for file requests in both
     * request methods.
     */
    val FILE_DES = "用于上传图片作为账号头像设置、上传证件、积分申报上传图片、意见反馈上传图片、缓存课程"

    /**
     * Added to the explanation text, with a trailing newline, whenever the camera permission is
     * missing.
     */
    val CAMERA_DES = "用于上传证件、直接拍摄并上传图片作为账号头像、积分申报拍摄并上传图片、意见反馈拍摄并上传图片"

    //请求相机权限，并按需同时请求文件、附近设备、设备信息权限
    /**
     * 拍照
     * @param rxPermission 检查权限
     * @param file 是否需要文件权限
     */
    fun proxyRequestTakePicturePermissions(
        activity: Activity,
        resultCallBack: PermissionResultCallBack,
        rxPermission: RxPermissions,
        phoneState: Boolean = false,
        file: Boolean = false,
        blueTooth: Boolean = false
    ) {
        // permissions holds only the names not yet granted, list holds their display names, and
        // perIntos holds one explanation line per group. Every branch below adds to all three, so
        // they stay in step. If camera is granted and no flag is set, permissions stays empty,
        // allGranted of nothing is true, and onPermissionAllGranted is called at once.
        var permissions = arrayOf<String>()
        val list = arrayListOf<String>()
        //去获取权限，没有的要申请
        //相机权限
        var perIntos = ""
        // Camera is always checked; the other groups are checked only when their flag is true.
        if (!rxPermission.isGranted(Manifest.permission.CAMERA)) {
            permissions = permissions.plus(Manifest.permission.CAMERA)
            list.add("摄像头")
            perIntos += "$CAMERA_DES\n"
        }
        if (file) {
            val ss = BaseActivity.readWriteImagePermission()
            // The whole file group is added if any one of its permissions is missing.
            if (!allGranted(rxPermission, *ss)) {
                permissions = permissions.plus(BaseActivity.readWriteImagePermission())
                list.add(BaseActivity.filePermissionName)
                perIntos += "${BaseActivity.filePermissionName}$FILE_DES\n"
            }
        }
        // BLUETOOTH_CONNECT only exists from API level S, so below that this group is skipped even
        // when blueTooth is true.
        if (blueTooth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!rxPermission.isGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
                permissions = permissions.plus(Manifest.permission.BLUETOOTH_CONNECT)
                list.add("附近设备")
                perIntos += "附近设备权限用于视频面试功能\n"
            }
        }
        if (phoneState) {
            if (!rxPermission.isGranted(Manifest.permission.READ_PHONE_STATE)) {
                permissions = permissions.plus(Manifest.permission.READ_PHONE_STATE)
                list.add(BaseActivity.devicePermissionName)
                perIntos += "${BaseActivity.devicePermissionName}" + "权限用于手机号一键登录、视频面试、线上问题统计问题分析功能。\n"
            }
        }

        //申请权限
        if (!allGranted(rxPermission, *permissions)) {
            //第二次弹出给用户展示dialog
            if (App.permission_camera == 1 && (!file || App.permission_file == 1)) {
                // Reached when a request has already run: the camera flag is 1 and, if file was
                // asked for, the file flag is 1 too. Only the joined names go to
                // showRequestPermissionDialog, and no callback fires. With the camera flag at 1,
                // file true and the file flag at 0, the system request runs instead.
                if (activity is IBasePermissionView) {
                    activity.showRequestPermissionDialog(
                        list.joinToString(separator = "\u3001")
                    )
                }
            } else {
                // requestEach emits one Permission per requested name and then completes, so
                // onNext runs once per missing permission before onComplete.
                rxPermission.requestEach(*permissions)?.subscribe(object : Observer<Permission> {
                    override fun onSubscribe(d: Disposable) {
                        // The explanation panel appears as soon as the subscription starts, so it
                        // is visible while the system prompt is open.
                        if (activity is IBasePermissionView) {
                            activity.showPermissionView(
                                "申请\"${
                                    list.joinToString(
                                        separator = "\u3001"
                                    )
                                }\"权限", perIntos
                            )
                        }
                    }

                    override fun onComplete() {
                        if (activity is IBasePermissionView) {
                            activity.hidePermissionView()
                        }
                        // Set whatever the user answered, so the next call with permissions still
                        // missing takes the dialog path above.
                        App.permission_camera = 1
                        if (file) {
                            App.permission_file = 1
                        }
                        // Re-checks the whole set rather than counting onNext grants, so exactly
                        // one of the two final callbacks fires.
                        if (allGranted(rxPermission, *permissions)) {
                            resultCallBack.onPermissionAllGranted()
                        } else {
                            resultCallBack.onPermissionComplete()
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(t: Permission) {
                        // Denied permissions emit nothing here; the caller learns of them only
                        // through onPermissionComplete.
                        if (t.granted) {
                            resultCallBack.onPermissionGranted(t)
                        }
                    }
                })
            }
        } else {
            //获取到权限
            resultCallBack.onPermissionAllGranted()
        }
    }


    fun getOnePermission(
        activity: Activity,
        permission: String,
        permissionType: Int,
        title: String,
        content: String,
        permissionNames: String,
        resultCallBack: PermissionResultCallBack,
        snack: Boolean = true
    ) {
        // A new RxPermissions is built from the activity on each call. permissionType 0 means
        // request now. Any other value skips the request and, if snack is true, shows the settings
        // Snackbar with permissionNames.
        var rxPermission = RxPermissions(activity)
        if (rxPermission.isGranted(permission)) {
            resultCallBack.onPermissionGranted()
        } else if (permissionType == 0) {
            //第一次弹出 没有拒绝过的给用户dialog
            rxPermission.requestEach(permission)?.subscribe(object : Observer<Permission> {
                override fun onComplete() {
                    if (activity is IBasePermissionView) {
                        activity.hidePermissionView()
                    }
                    // Fires on completion whether or not the permission was granted, after any
                    // onPermissionGranted from onNext.
                    resultCallBack.onPermissionComplete()
                    LogUtils.e("TAG=======onComplete")
                }

                override fun onSubscribe(d: Disposable) {
                    if (activity is IBasePermissionView) {
                        activity.showPermissionView(title, content)
                    }
                }

                override fun onNext(t: Permission) {
                    if (t.granted) {
                        // Called without the Permission argument, unlike the other request
                        // methods.
                        resultCallBack.onPermissionGranted()
                    }

                }

                override fun onError(e: Throwable) {
                    LogUtils.e("TAG=======onError")
                }
            })
        } else {
            LogUtils.e("YUI===========1")
            if (snack) {
                setPermissionDialog(activity, permissionNames)
            }
        }
    }

    //请求文件权限
    fun proxyRequestFilePermission(
        activity: Activity,
        resultCallBack: PermissionResultCallBack?,
        rxPermission: RxPermissions,
        video: Boolean = false,
        permissions: Array<String> = BaseActivity.readWriteImagePermission(video),
        dispensableMap: Array<Array<String>> = BaseActivity.readWriteImageDispensableMap(video),
        indispensable: Boolean = Build.VERSION.SDK_INT < 34
    ) {
        // indispensable defaults to true below API 34. In that case every entry in permissions
        // must be granted, and the App file flag chooses between the dialog and a system request,
        // as in the camera method.
        if (indispensable) {
            if (allGranted(rxPermission, *permissions)) {
                resultCallBack?.onPermissionAllGranted() //获取到权限
            } else {
                //第二次弹出给用户展示dialog
                val permission = BaseActivity.filePermissionName
                if (App.permission_file == 1) {
                    if (activity is IBasePermissionView) {
                        activity.showRequestPermissionDialog(permission)
                    }
                } else {
                    //第一次弹出 没有拒绝过的给用户dialog
                    rxPermission.requestEach(*permissions)
                        ?.subscribe(object : Observer<Permission> {
                            override fun onSubscribe(d: Disposable) {
                                if (activity is IBasePermissionView) {
                                    activity.showPermissionView(
                                        "申请\"${permission}\"权限",
                                        "${BaseActivity.filePermissionName}${FILE_DES}"
                                    )
                                }
                            }

                            override fun onError(e: Throwable) {

                            }

                            override fun onComplete() {
                                if (activity is IBasePermissionView) {
                                    activity.hidePermissionView()
                                }
                                // Marks the file request as done, so the next call with
                                // permissions missing shows the dialog instead.
                                App.permission_file = 1
                                if (allGranted(rxPermission, *permissions)) {
                                    resultCallBack?.onPermissionAllGranted()
                                } else {
                                    resultCallBack?.onPermissionComplete()
                                }
                            }

                            override fun onNext(t: Permission) {
                                if (t.granted) {
                                    resultCallBack?.onPermissionGranted(t)
                                }
                            }

                        })
                }
            }
        } else {
            // By default this branch runs from API 34. The request always goes to the system,
            // ignoring the App file flag, and success is judged per group in dispensableMap.
            val permission = BaseActivity.filePermissionName
            rxPermission.requestEach(*permissions)?.subscribe(object : Observer<Permission> {
                override fun onSubscribe(d: Disposable) {
                    if (activity is IBasePermissionView) {
                        activity.showPermissionView("申请\"${permission}\"权限", "${BaseActivity.filePermissionName}${FILE_DES}")
                    }
                }

                // No per-permission callback is made in this branch; results are reported only
                // from onComplete.
                override fun onNext(t: Permission) {
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    if (activity is IBasePermissionView) {
                        activity.hidePermissionView()
                    }
                    App.permission_file = 1
                    if (!indispensable) {
                        // The first group whose members are all granted triggers
                        // onPermissionAllGranted once. For example, with groups [A, B] and [C],
                        // granting only C still counts as success. If no group is fully granted,
                        // nothing fires here.
                        for (ss in dispensableMap) {
                            if (allGranted(rxPermission, *ss)) {
                                resultCallBack?.onPermissionAllGranted() //获取到权限
                                break
                            }
                        }
                    } else {
                        if (allGranted(rxPermission, *permissions)) {
                            resultCallBack?.onPermissionAllGranted() //获取到权限
                        }
                    }
                    // Runs after any success callback above, so on success both callbacks fire, in
                    // that order.
                    resultCallBack?.onPermissionComplete()
                }

            })
        }
    }

    /**
     * 判断是否全部拥有权限
     * @param permissions 权限数组
     */
    fun allGranted(rxPermission: RxPermissions, vararg permissions: String): Boolean =
        permissions.all { rxPermission.isGranted(it) }

    //提示权限被拒绝，引导前往设置页面开启
    fun setPermissionDialog(activity: Activity, text: String) {
        // Anchored on the activity's content view, the Snackbar shows the refused names with an
        // action that runs IntentUtil.toSelfSetting for the activity.
        Snackbar
            .make(
                activity.findViewById<View>(android.R.id.content),
                "您已拒绝了${text}权限请求,是否前往设置页面开启",
                Snackbar.LENGTH_LONG
            )
            .setAction("前往设置") {
                IntentUtil.toSelfSetting(activity)
            }
            .show()
    }


}
