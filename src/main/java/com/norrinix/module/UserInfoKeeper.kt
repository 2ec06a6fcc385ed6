package com.norrinix.module

import android.content.Context

/**
 * User data kept in the "user_info" preferences, one key per USER_TYPE.
 */
object UserInfoKeeper {
    enum class USER_TYPE { TYPE_USER_TOKEN }

    fun readUserInfo(context: Context, type: USER_TYPE): String? =
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(type.name, null)
}
