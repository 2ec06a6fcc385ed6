package edu.melvora.swant.common.imagepicker

import android.text.TextUtils

import com.luck.picture.lib.entity.LocalMedia

/**
 * Returns the first non-empty of compressPath, cutPath, realPath, path; null counts as empty,
 * otherwise "".
 */
fun LocalMedia.availablePath():String{
    return when{
        !TextUtils.isEmpty(compressPath)-> compressPath
        !TextUtils.isEmpty(cutPath)-> cutPath
        !TextUtils.isEmpty(realPath)-> realPath
        !TextUtils.isEmpty(path)-> path
        else-> ""
    }
}
