package edu.melvora.swant.baselib.util

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

/**
 * String helpers: checks, formatting and spans.
 */
class SUtil {
    companion object {
        private val IMAGE = listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
        private val VIDEO = listOf("mp4", "3gp", "mov", "avi", "mkv", "flv", "m4v")

        @JvmStatic
        fun isEmpty(s: CharSequence?): Boolean = s == null || s.toString().trim().isEmpty()

        @JvmStatic
        fun isDouble(s: String?): Boolean = s?.trim()?.toDoubleOrNull() != null

        @JvmStatic
        fun isEmail(s: String?): Boolean =
            s != null && Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matches(s.trim())

        @JvmStatic
        fun isMobileNO(mobile: String?): Boolean = isMobileNO("86", mobile)

        /** Mainland numbers (country "86", "+86", "0086" or empty) are 11 digits from 1; others 5 to 15 digits. */
        @JvmStatic
        fun isMobileNO(country: String?, mobile: String?): Boolean {
            val code = country?.trim()?.trimStart('+', '0') ?: ""
            val number = mobile?.trim() ?: return false
            return if (code.isEmpty() || code == "86") Regex("^1\\d{10}$").matches(number)
            else Regex("^\\d{5,15}$").matches(number)
        }

        /** 0 -> 'A', 1 -> 'B'... */
        @JvmStatic
        fun getIndicater(index: Int): Char = 'A' + index

        /** Seconds as "mm:ss", or "HH:mm:ss" when [hour] is set or the time passes an hour. */
        @JvmStatic
        fun secToTime(second: Int, hour: Boolean): String {
            val s = if (second < 0) 0 else second
            return if (hour || s >= 3600) String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
            else String.format("%02d:%02d", s / 60, s % 60)
        }

        /** The last character (the unit, as in "30天") drawn at [proportion] of the text size. */
        @JvmStatic
        fun getSpanEndString(s: String, proportion: Float): SpannableString {
            val span = SpannableString(s)
            if (s.isNotEmpty()) span.setSpan(RelativeSizeSpan(proportion), s.length - 1, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
        }

        /** The characters from [start] to [end] drawn in the highlight colour. */
        @JvmStatic
        fun highLightString(s: String, start: Int, end: Int): SpannableString {
            val span = SpannableString(s)
            span.setSpan(ForegroundColorSpan(Color.parseColor("#FF6A00")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
        }

        /** The value of [name] in a query string "a=1&b=2", or "". */
        @JvmStatic
        fun getValueByName(query: String?, name: String): String =
            query?.split("&")?.map { it.split("=", limit = 2) }?.firstOrNull { it[0] == name }?.getOrNull(1) ?: ""

        @JvmStatic
        fun isSupportImage(path: String?): Boolean = extension(path) in IMAGE

        @JvmStatic
        fun isSupportVideo(path: String?): Boolean = extension(path) in VIDEO

        private fun extension(path: String?): String =
            if (TextUtils.isEmpty(path)) "" else path!!.substringAfterLast('.', "").lowercase()
    }
}
