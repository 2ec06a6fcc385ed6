/*
 * Gathers the app's fixed values: top-level preference and learning-type constants, plus nested
 * objects for server addresses, preference keys, profile entry types, request codes, time, the
 * download folder, platform ids and API path pieces. Most are compile-time constants. API.paths is
 * built once when API is first used, and Download.FILE_PATH_DOCUMENT is worked out again on every
 * read.
 */
package com.norrinix.ykt

import edu.melvora.swant.baselib.common.base.BaseApplication

/** SharedPreferences file of the app (App.sp). */
const val CACHE = "cache"
/** App.learn_type values: certificate course, skill certificate course, continuing education. */
const val CERT = 1
const val SKILL_CERT = 2
const val CONTINUE = 3
/** Seconds the splash screen counts down. */
const val SPLASH_WAIT_TIME = 3

object Const {
    object URL {
        /**
         * Ends in a slash, which Retrofit requires of a base URL; Retrofit2Utils builds the live
         * room's services on it.
         */
        const val API = "https://api.example/"
        const val SSOAPI = "https://sso.example/"
        /**
         * Has no trailing slash, so each page below supplies its own leading slash when joined to
         * it.
         */
        const val h5 = "https://h5.example"
        /**
         * A template is allowed in a const val only because h5 is itself const; turning h5 into a
         * plain val would break every page constant below.
         */
        const val FORGET_PASSWORD_URL = "$h5/forget-password.html"
        const val AGREEMENT_REGISTER = "$h5/agreement/register.html"
        const val AGREEMENT_PRIVACY = "$h5/agreement/privacy.html"
        const val AGREEMENT_INFO_LIST = "$h5/agreement/info-list.html"
        const val AGREEMENT_SHARE_INFO = "$h5/agreement/share-info.html"
        const val DELETE_ACCOUNT = "$h5/agreement/delete-account.html"
        const val HELP_CENTER_URL = "$h5/help.html"
        const val BUSINESS_BRIAGE = "$h5/business.html"
        const val MORE = "$h5/more.html"
        const val ABOUT_US = "$h5/about.html"
        const val PURCHASE_NOTE_URL = "$h5/purchase-note.html"
        const val WHAT_IS_SCORE_URL = "$h5/score.html"
        const val POINTS_RULES = "$h5/points-rules.html"
        const val POINTS_APPLY_RULES = "$h5/points-apply-rules.html"
        const val ID_CAED_EXAMPLE = "$h5/id-card-example.html"
        const val DOWNLOAD_URL = "$h5/download.html"
    }

    /** Keys in the CACHE preferences. */
    object SP {
        /**
         * Key of the login token in CACHE. UserInfoKeeper reads its token from a different file,
         * user_info, under TYPE_USER_TOKEN.
         */
        const val TOKEN = "token"
        const val IS_VISITER = "is_visiter"
        const val VISITER_CLASS_ID = "visiter_class_id"
        const val FIRST_TIME = "first_time"
        const val FIRST_TAG = "first_tag"
        const val LAST_APPLY_VERSION = "last_apply_version"
        const val DICT_VERSION = "dict_version"
        const val DEGREE = "degree"
        const val CREDIT_TYPE = "credit_type"
        const val PROVINCE = "province"
        const val HOT_LINE = "hot_line"
        const val TEST_TIME = "test_time"
        const val TEST_PASS_SCORE = "test_pass_score"
        const val ORDER_NUM = "order_num"
        const val ALLOW_DOWNLOAD = "allow_download"
        const val ALLOW_PLAY = "allow_play"
        const val ALLOW_PIP = "allow_pip"
        const val ALLOW_AUTO_PLAY = "allow_auto_play"
        const val ALLOW_AUTO_CONTINUE = "allow_auto_continue"
        const val ALLOW_AUTO_PLAY_WHEN_ENTER = "allow_auto_play_when_enter"
        const val CACHE_WHEN_PLAYING = "cache_when_playing"
        const val VIDEO_PLAY_LV = "video_play_lv"
        const val VIDEO_CACHE_LV = "video_cache_lv"
        const val ALLOW_PUSH = "allow_push"
        const val PUSH_BEGIN = "push_begin"
        const val PUSH_END = "push_end"
        const val NEVER_REQUEST_NOTIFICATION_PUSH = "never_request_notification_push"
        const val HAS_READ_PAYMENT_GUIDE = "has_read_payment_guide"
        const val CLASS_TYPE = "class_type"
        const val CLASS_TYPE_VERSION = "class_type_version"
        // the class list of getClassTypesV2 is cached under CLASS_TYPE and read back under CLASS_TYPE_V2
        const val CLASS_TYPE_V2 = CLASS_TYPE
        /**
         * Shares the version key as well, so a version stored for either list marks both as
         * current.
         */
        const val CLASS_TYPE_V2_VERSION = CLASS_TYPE_VERSION
        const val CERT_BEAN = "cert_bean"
        const val CERT_BEAN_VERSION = "cert_bean_version"
        const val CERT_CONTINUE = "cert_continue"
        const val CERT_CONTINUE_VERSION = "cert_continue_version"
    }

    /** Entry types of the profile screens, also their request codes (UserInfoActivity reloads on 1..4, 7 and 9). */
    object ORDER {
        const val NAME = 1
        const val SIGN = 2
        const val SEX = 3
        const val TEL = 4
        const val CITY = 5
        const val EMAIL = 6
        const val PASSWORD = 7
        const val TIME = 8
        const val DELETE_ACCOUNT = 9
    }

    object REQUEST_CODE {
        /**
         * Start at 101, clear of ORDER's 1..9, which are also used as request codes.
         */
        const val GO_EVALUATE = 101
        const val GO_EXAM = 102
        const val GO_EXAM_RESULT = 103
        const val GO_RETEST_EXAM = 104
        const val PAY_FOR_CRIT = 105
        const val INSTALL_PACKAGES = 106
    }

    object TIME {
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms; the trailing L makes the constant a Long.
         */
        const val day = 24 * 60 * 60 * 1000L
    }

    object Download {
        /**
         * Read again on each access. The !! throws when getExternalFilesDir returns null, which
         * happens while external storage is unavailable.
         */
        val FILE_PATH_DOCUMENT: String get() = BaseApplication.instance.getExternalFilesDir("document")!!.path
    }

    object WX {
        const val appID = "wx0000000000000000"
        const val appSecret = "00000000000000000000000000000000"
    }

    object API {
        /** Path segments (mv2/user/cert/{path}) of the certificate application steps 0..4; step 3 posts to identity. */
        val paths = arrayOf("base-info", "education", "work", "identity", "address")
        /** Order types (mv2/user/order/{order_type}) of certificate, address change and re-exam payments. */
        const val BUSINESS_TYPE_CERT = "cert"
        const val BUSINESS_TYPE_CHANGE = "change"
        const val BUSINESS_TYPE_RESET = "reset"
        /** WXPayEntryActivity's order_type of a re-exam order (15 apply, 16 change). */
        const val ORDER_TYPE_REST = 17
    }
}
