package edu.melvora.swant.common.bean

/**
 * A local file to upload. type: 0 none (the add tile of an image grid), 1 image, 2 video. url is
 * set once the upload is done.
 */
class FileInfo(var type: Int = 0, var absPath: String? = null) {
    var url: String? = null

    /**
     * The file's extension, e.g. "jpg"; it names the uploaded object.
     */
    val fileName: String?
        get() = absPath?.substringAfterLast('.')
}
