package edu.melvora.swant.image

import android.app.Activity

import edu.melvora.swant.image.clip.ClipImageActivity

/**
 * Takes a photo into the output path, scaled down to maxOutputWidth; the result arrives like a
 * crop's: ClipImageActivity.ClipOptions.createFromBundle(data).outputPath.
 */
class PhotoActionHelper private constructor(private val activity: Activity) {

    private val options = ClipImageActivity.prepare().apply { takePhoto = true }
    private var requestCode = 0

    fun output(path: String?) = apply { options.outputPath(path) }

    fun maxOutputWidth(width: Int) = apply { options.maxWidth = width }

    fun requestCode(code: Int) = apply { requestCode = code }

    fun start() {
        options.startForResult(activity, requestCode)
    }

    companion object {
        fun takePhoto(activity: Activity) = PhotoActionHelper(activity)
    }
}
