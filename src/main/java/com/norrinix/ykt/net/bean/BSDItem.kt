package com.norrinix.ykt.net.bean

/**
 * An item that ItemSelectBSDialog can list.
 */
interface BSDItem
