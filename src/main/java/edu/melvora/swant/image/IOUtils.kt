/*
 * Deletes a file by path; a null path or a failed delete gives false.
 */
package edu.melvora.swant.image

import java.io.File

object IOUtils {
    fun deleteFile(path: String?): Boolean = path != null && File(path).delete()
}
