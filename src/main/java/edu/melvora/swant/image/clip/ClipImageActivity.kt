/*
 * Runs the crop or photo screen, driven by ClipOptions. prepare() returns options that the caller
 * fills in. startForResult packs them into intent extras, and createFromBundle reads the same keys
 * back in onCreate. In crop mode the path is decode, then clip, then display, and "确定" calls save.
 * In photo mode the camera writes to cameraFile, and onActivityResult decodes it and saves it
 * without clipping. save echoes the incoming extras, so the caller reads the result the way it
 * wrote the request.
 */
package edu.melvora.swant.image.clip

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import com.norrinix.R

import edu.melvora.swant.baselib.common.base.BaseActivity
import edu.melvora.swant.baselib.util.FileUtils

import java.io.File
import java.io.FileOutputStream

/**
 * Crops the image at inputPath to the largest centred part of aspectX:aspectY and shows it;
 * "确定" writes it as JPEG to outputPath, at most maxWidth wide when that is set, and returns
 * RESULT_OK with the options. Started with takePhoto (PhotoActionHelper) it takes a photo first and
 * keeps it whole.
 */
class ClipImageActivity : BaseActivity() {

    /**
     * Set first thing in onCreate; every later step reads it.
     */
    private lateinit var options: ClipOptions
    /**
     * The external cache dir is null when external storage is unavailable, so the internal cache
     * is used instead.
     */
    private val cameraFile by lazy { File(externalCacheDir ?: cacheDir, "clip_camera.jpg") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        options = ClipOptions.createFromBundle(intent)
        if (options.takePhoto) {
            // The camera is launched only on first creation. After recreation savedInstanceState
            // is non-null, so a second camera is not opened while the first result is pending.
            if (savedInstanceState == null) startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.parUri(this, cameraFile))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAMERA
            )
            // Photo mode sets no layout; the screen stays empty until onActivityResult.
            return
        }
        // A missing or undecodable input finishes the screen without setResult, so the caller gets
        // RESULT_CANCELED.
        val source = decode(options.inputPath) ?: return finish()
        val clipped = clip(source)
        setContentView(R.layout.activity_clip_image)
        findViewById<ImageView>(R.id.iv_clip).setImageBitmap(clipped)
        findViewById<View>(R.id.tv_clip_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_clip_ok).setOnClickListener { save(clipped) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel, another request code or an unreadable photo finishes the screen without
        // saving.
        val photo = if (requestCode == CAMERA && resultCode == RESULT_OK) decode(cameraFile.path) else null
        if (photo == null) finish() else save(photo)
    }

    private fun clip(bitmap: Bitmap): Bitmap {
        if (options.aspectX <= 0 || options.aspectY <= 0) return bitmap
        var width = bitmap.width
        // Full width is tried first. For a 4000x3000 image at 1:1 the height becomes 4000, which
        // exceeds 3000, so the crop is 3000x3000 at offset (500, 0).
        var height = width * options.aspectY / options.aspectX
        if (height > bitmap.height) {
            height = bitmap.height
            width = height * options.aspectX / options.aspectY
        }
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }

    private fun save(bitmap: Bitmap) {
        val path = options.outputPath ?: return finish()
        val max = options.maxWidth
        // Scaling happens only when maxWidth is positive and below the width, and the aspect ratio
        // is kept. For 3000x2000 with max 1080 the output is 1080x720.
        val out = if (max in 1 until bitmap.width) Bitmap.createScaledBitmap(bitmap, max, bitmap.height * max / bitmap.width, true)
        else bitmap
        // This overwrites any file at path, as JPEG at quality 90.
        FileOutputStream(path).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The caller's own extras, including outputPath, come back as the result data.
        setResult(RESULT_OK, Intent().putExtras(intent))
        finish()
    }

    /**
     * Halves the resolution while it stays at least 1080 px wide, to spare memory on camera images.
     */
    private fun decode(path: String?): Bitmap? {
        if (path == null) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // For a 4000-wide image, 4000/2 ≥ 1080 gives sample 2, and 4000/4 < 1080 stops the loop.
        // The result is decoded 2000 wide. Unreadable bounds skip the loop.
        while (bounds.outWidth / (sample * 2) >= 1080) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /**
     * The request builder. The extra keys used in startForResult must match those read in
     * createFromBundle. A value of 0 or false means the setting is unused.
     */
    class ClipOptions {
        var aspectX = 0
        var aspectY = 0
        /**
         * maxWidth has no chained setter; callers assign it directly.
         */
        var maxWidth = 0
        var takePhoto = false
        var inputPath: String? = null
        var outputPath: String? = null

        fun aspectX(x: Int) = apply { aspectX = x }

        fun aspectY(y: Int) = apply { aspectY = y }

        fun inputPath(path: String?) = apply { inputPath = path }

        fun outputPath(path: String?) = apply { outputPath = path }

        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, ClipImageActivity::class.java)
                    .putExtra("aspectX", aspectX).putExtra("aspectY", aspectY).putExtra("maxWidth", maxWidth)
                    .putExtra("takePhoto", takePhoto).putExtra("inputPath", inputPath).putExtra("outputPath", outputPath),
                requestCode
            )
        }

        companion object {
            fun createFromBundle(intent: Intent) = ClipOptions().apply {
                aspectX = intent.getIntExtra("aspectX", 0)
                aspectY = intent.getIntExtra("aspectY", 0)
                maxWidth = intent.getIntExtra("maxWidth", 0)
                takePhoto = intent.getBooleanExtra("takePhoto", false)
                inputPath = intent.getStringExtra("inputPath")
                outputPath = intent.getStringExtra("outputPath")
            }
        }
    }

    companion object {
        /**
         * Lets onActivityResult recognise the camera's reply.
         */
        private const val CAMERA = 1

        fun prepare() = ClipOptions()
    }
}
