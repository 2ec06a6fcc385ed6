package edu.melvora.swant.baselib.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings

//openGallery
const val PHOTO_REQUEST_GALLERY: Int = 0x001

/**
 * Intents to other apps and to the system settings.
 */
object IntentUtil {

    fun openUrlWithSystemChrome(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    fun getCallPhoneIntent(tel: String): Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))

    /**
     * The store page of packageName, in the store app marketPkg when one is given.
     */
    fun toMarket(context: Context, packageName: String, marketPkg: String?): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).apply {
            if (marketPkg != null) setPackage(marketPkg)
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    /**
     * The system page of this app, where its permissions are switched.
     */
    fun toSelfSetting(context: Context) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun jumpPermissionSettingPage(activity: Activity) {
        toSelfSetting(activity)
    }

    fun toNotificationSetting(context: Context, packageName: String) {
        context.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The system crop screen, writing a width x height JPEG to uriTo.
     */
    fun startPhotoZoom(uriFrom: Uri, uriTo: Uri, width: Int, height: Int): Intent =
        Intent("com.android.camera.action.CROP")
            .setDataAndType(uriFrom, "image/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .putExtra("crop", "true")
            .putExtra("aspectX", width)
            .putExtra("aspectY", height)
            .putExtra("outputX", width)
            .putExtra("outputY", height)
            .putExtra("scale", true)
            .putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, uriTo)
            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
}
