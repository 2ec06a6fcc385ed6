/*
 * Launches a PictureSelector gallery or camera flow from the held Activity and turns the Activity
 * result back into File callbacks. Both onRequest variants start the picker with request code
 * PictureConfig.CHOOSE_REQUEST. The hosting Activity must therefore forward its onActivityResult
 * arguments to handleResult, which hands each selected image to onGetImageSuccess. The cut flag is
 * read at both ends: it turns cropping on when the picker starts, and it decides whether the
 * cropped or the compressed path is returned.
 */
package edu.melvora.swant.common.imagepicker

import android.app.Activity
import android.content.Intent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File

/**
 * Keep cut unchanged between onRequest and handleResult, because handleResult picks cutPath or
 * compressPath from its current value.
 */
abstract class ImagePickerProxy(
        var context: Activity,
        var cut: Boolean = true,
        var circle: Boolean = true,
        var ratioX: Int = 1,
        var ratioY: Int = 1
) : ImagePicker {


    override fun onRequest(max: Int) {
        var pictureSelector = PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(max)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCamera(false)
                .isZoomAnim(true)
                .isGif(false)
                .isCompress(true)

        if (cut) {
            pictureSelector.isEnableCrop(true)// 是否裁剪
                    .circleDimmedLayer(circle)// 是否圆形裁剪
                    .withAspectRatio(ratioX, ratioY)// 裁剪比例
                    .hideBottomControls(false)
                    .freeStyleCropEnabled(false)
                    .showCropFrame(false)
                    .scaleEnabled(true)
        }

        // Request code PictureConfig.CHOOSE_REQUEST must match the check in handleResult, or the result is ignored.
        pictureSelector.minimumCompressSize(100)// 小于100kb的图片不压缩
                .cutOutQuality(20) // 裁剪输出质量
                .queryMaxFileSize(15F)// 只查多少M以内的图片、视频、音频
                .synOrAsy(true)// 同步true或异步false 压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * In the camera flow the crop settings are fixed to a circular 1:1 frame, so circle, ratioX
     * and ratioY have no effect here.
     */
    override fun onRequest() {
        var pictureSelector = PictureSelector.create(context).openCamera(PictureMimeType.ofImage())

        if (cut) {
            pictureSelector.isEnableCrop(true)
                    .circleDimmedLayer(true)
                    .cutOutQuality(30)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(false)
                    .freeStyleCropEnabled(false)
                    .scaleEnabled(true)
        }

        pictureSelector.isCompress(true)
                .compressQuality(30)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // An empty or null selection produces no callback at all.
            if (selectList.isNullOrEmpty() || selectList.size == 0) {
                return
            }
            selectList.forEach {
                // One callback per selected item, in list order: the cropped file when cut is set,
                // otherwise the compressed one.
                onGetImageSuccess(File(if (cut) it.cutPath else it.compressPath))

            }
        }
    }


}
