package com.norrinix.ykt.mvp.view.learn

/**
 * Handler message codes; each value must stay distinct.
 */
const val MESSAGE_UPDATE_PROGRESS = 0
const val MESSAGE_SYNC_AUDIO = 1
const val MESSAGE_UPDATE_TITLE = 4
