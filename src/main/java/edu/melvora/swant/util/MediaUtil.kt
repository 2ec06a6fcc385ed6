/*
 * Reads video metadata with MediaMetadataRetriever to report orientation and duration. Each method
 * creates its own retriever and releases it in a finally block, so no retriever outlives a call.
 * isHorVideo checks the rotation tag first. If the path is rejected, it falls back to isHorVideo2,
 * which compares width with height instead.
 */
package edu.melvora.swant.util

import android.media.MediaMetadataRetriever
import android.util.Log

object MediaUtil {

    /**
     * 视频是否是横屏
     *
     * @param absolutePath 视频路径
     * @return true 横屏，false 竖屏
     */
    fun isHorVideo(absolutePath: String): Boolean {
        val retr = MediaMetadataRetriever()
        try {
            retr.setDataSource(absolutePath)
            val rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            // Only a rotation of 0 or 180 counts as landscape. A missing tag gives null and
            // therefore false.
            return rotation == "0" || rotation == "180"
        } catch (e: IllegalArgumentException) {
            return isHorVideo2(absolutePath)
        } finally {
            retr.release()
        }
    }

    /**
     * 获取视频时长
     *
     * @param absolutePath 视频路径
     * @return intMediaLength
     */
    fun getMediaLength(absolutePath: String): String {
        val retr = MediaMetadataRetriever()
        return try {
            retr.setDataSource(absolutePath)
            // The duration comes back as a millisecond string. A missing value or a rejected path
            // both yield "0".
            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
        } catch (e: IllegalArgumentException) {
            "0"
        } finally {
            retr.release()
        }
    }

    /**
     * 视频是否是横屏
     *
     * @param mUri 视频路径
     * @return true 横屏，false 竖屏
     */
    fun isHorVideo2(mUri: String?): Boolean {
        val retriever = MediaMetadataRetriever()
        try {
            return try {
                if (mUri != null) {
                    val headers = HashMap<String, String>()
                    // These headers matter only for network sources; a fixed browser user agent is
                    // sent.
                    headers["User-Agent"] =
                        "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1"
                    retriever.setDataSource(mUri, headers)
                }
                val w =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val h =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                Log.i("isHorVideo", "w=${w}h=${h}")
                // A missing or non-numeric dimension throws here and is caught, giving false.
                // Equal sides also give false.
                w!!.toInt() > h!!.toInt()
            } catch (e: Exception) {
                Log.e("TAG", "MediaMetadataRetriever exception $e")
                false
            }
        } finally {
            retriever.release()
        }
    }
}
