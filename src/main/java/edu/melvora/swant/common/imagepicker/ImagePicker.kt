/*
 * Declares a picker contract of capture and gallery requests, a result handler and success
 * callbacks; only selectPicture and handleResult lack bodies, and every other member defaults to
 * doing nothing.
 */
package edu.melvora.swant.common.imagepicker

import android.content.Intent

import com.luck.picture.lib.entity.LocalMedia

import java.io.File
import java.util.ArrayList

interface ImagePicker {

    fun takePicture(cut:Boolean=true){}
    fun selectPicture(cut:Boolean=true, max:Int = 1)
    fun selectVideo(recordTime: Int){}
    fun onGetFileSuccess(file: File){}
    fun onGetFilesSuccess(path: ArrayList<LocalMedia>){}
    fun recordVideo(video:Boolean = false,recordTime:Int = 0){}
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?)
    /**
     * Leaves max at its default of 1, so this picks a single image.
     */
    fun pickImage(cut:Boolean=true) = selectPicture(cut)
    fun onRequest(max: Int){}
    fun onRequest(){}
    fun onGetImageSuccess(file: File){}
}
