/*
 * Holds string details for sharing, plus an optional list of styles that starts null, each pairing
 * a background with a color.
 */
package com.norrinix.ykt.net.bean

import java.util.ArrayList

class ShareInfo {
    var qr_code = ""
    var user_name = ""
    var user_thumb = ""
    var course_title = ""
    var cert_name = ""
    var teacher_name = ""
    var teacher_handle = ""
    var styles: ArrayList<PosterStyle>? = null

    inner class PosterStyle {
        var background = ""
        var color = ""
    }

}
