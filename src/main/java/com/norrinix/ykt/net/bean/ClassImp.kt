/*
 * Abstract base that joins the MultiItemEntity and MultiIDEntity contracts and adds no members of
 * its own.
 */
package com.norrinix.ykt.net.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class ClassImp : MultiItemEntity, MultiIDEntity
