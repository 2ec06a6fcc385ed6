package com.melvilor.boge.kyrmtp

/**
 * Face codes of the live chat ("[name]") to their drawables. No face art ships with the app, so
 * the table is empty and codes stay as text.
 */
object FaceData {
    @JvmField
    val staticFaceInfo = HashMap<String, Int>()
}
