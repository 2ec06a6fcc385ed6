/*
 * Checks notification and camera permissions. On devices RomUtil reports as Oppo or Vivo, the
 * camera check first opens the real camera and reads a private flag, then falls through to the
 * manifest check. The shared mCamera field carries the camera from getCamera into each probe,
 * which releases and clears it.
 */
package edu.melvora.swant.baselib.util

import android.Manifest
import android.content.Context
import android.hardware.Camera
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import unnamed.RomUtil

/**
 * @Description: 权限检查工具
 */
object PermissionUtil {

    private var mCamera: Camera? = null
    private var mCameraCanUse = true

    /**
     * 检查通知栏权限
     */
    fun isNotificationEnabled(context: Context): Boolean {
        val compat = NotificationManagerCompat.from(context)
        return compat.areNotificationsEnabled()
    }


    fun hasPermission(context: Context, permission: String): Boolean {
        // Below API 23 any permission counts as granted, and 0 is PERMISSION_GRANTED.
        return if (permission == "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") {
            isNotificationEnabled(context)
        } else Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == 0
    }

    fun hasCameraPermissions(context: Context): Boolean {
        try {
            if (RomUtil.isOppo() || RomUtil.isVivo()) {
                if (!isCameraCanUse()) {
                    return false
                }
                if (Build.VERSION.SDK_INT >= 23 && !isHasCameraPermission()) {
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while probing is answered as no permission.
            return false
        }
        return hasPermission(context, Manifest.permission.CAMERA)
    }

    /**
     * 判断相机是否可以使用
     */
    fun isCameraCanUse(): Boolean {
        var isCanUse = true
        try {
            // The opened camera is released once this check is done.
            mCamera = getCamera()
            // An exception from opening the camera or from getting or setting its parameters marks
            // it unusable.
            val mParameters = mCamera!!.getParameters()
            mCamera!!.setParameters(mParameters)
        } catch (e: Exception) {
            isCanUse = false
        }
        // Runs on both paths, so the camera is never left open.
        mCamera?.release()
        mCamera = null

        mCameraCanUse = isCanUse
        return isCanUse
    }

    fun isHasCameraPermission(): Boolean {
        var isCanUse = true
        try {
            mCamera = getCamera()
            // If the field is missing or unreadable, isCanUse stays true and this step passes.
            val field = mCamera!!.javaClass.getDeclaredField("mHasPermission")
            field.isAccessible = true
            isCanUse = field.get(mCamera) as Boolean
            mCamera!!.release()
            mCamera = null
        } catch (e: Exception) {
            e.printStackTrace()
            mCamera?.release()
            mCamera = null
        }


        return isCanUse
    }

    fun getCameraCanUse(): Boolean? {
        return mCameraCanUse
    }

    fun getCamera(): Camera {
        // Camera.open() opens the default camera and may throw if it is busy.
        return mCamera ?: Camera.open()
    }

}
