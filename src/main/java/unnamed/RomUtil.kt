package unnamed

import android.os.Build

/**
 * Which maker's system the app runs on.
 */
object RomUtil {
    fun isOppo(): Boolean = Build.MANUFACTURER.equals("OPPO", true)

    fun isVivo(): Boolean = Build.MANUFACTURER.equals("vivo", true)
}
