package edu.melvora.swant.view

import com.tbruyelle.rxpermissions2.Permission

/**
 * Outcome of a request made through PermissionUtils; every step is optional.
 */
interface PermissionResultCallBack {
    /**
     * Everything asked for is held, whether granted now or before.
     */
    fun onPermissionAllGranted() {}

    fun onPermissionGranted() {}

    /**
     * One of several requested permissions was granted.
     */
    fun onPermissionGranted(permission: Permission) {}

    /**
     * The request ended without everything granted.
     */
    fun onPermissionComplete() {}
}
