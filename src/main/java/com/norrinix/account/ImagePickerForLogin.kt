package com.norrinix.account

import com.luck.picture.lib.entity.LocalMedia
import edu.melvora.swant.common.imagepicker.PSImagePickerProxy
import edu.melvora.swant.common.imagepicker.availablePath
import java.io.File

/**
 * Avatar picker of the profile page: the first picked image is uploaded through the presenter.
 */
class ImagePickerForLogin(val activity: LoginActivity) : PSImagePickerProxy(activity) {
    override fun onGetFilesSuccess(path: ArrayList<LocalMedia>) {
        super.onGetFilesSuccess(path)
        if (path.isNotEmpty()) activity.presenter?.uploadFile(File(path[0].availablePath()))
    }
}
