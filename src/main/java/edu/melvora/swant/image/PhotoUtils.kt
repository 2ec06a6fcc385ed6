package edu.melvora.swant.image

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import java.io.File

object PhotoUtils {
    /**
     * A readable file path for a picked image: the file itself, the media store's path, or else a
     * copy in the cache. Null when the image cannot be read.
     */
    fun getFileAbsolutePath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            val path = if (it.moveToFirst()) it.getString(0) else null
            if (path != null && File(path).canRead()) return path
        }
        val copy = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
            ?: return null
        return copy.path
    }
}
