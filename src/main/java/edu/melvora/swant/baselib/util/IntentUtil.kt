package edu.melvora.swant.baselib.util

//openGallery
const val PHOTO_REQUEST_GALLERY: Int = 0x001
