/*
 * Contract for entities that expose an Int id and a nullable name through getID and getNam.
 */
package com.norrinix.ykt.net.bean

interface MultiIDEntity {
    fun getID(): Int

    fun getNam(): String?
}
