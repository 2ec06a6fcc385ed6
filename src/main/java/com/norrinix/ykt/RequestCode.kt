package com.norrinix.ykt

/**
 * Holds distinct integer request codes so that results from each source can be told apart.
 */
object RequestCode {
    //拍照
    val TAKE_PHOTO = 2029
    //从相册中选择
    val SELECT_IMAGE = 3302
}
