package edu.melvora.swant.baselib.common.base

/**
 * An object a page's JavaScript may call. Its toString() is the name the page sees it under.
 */
interface H5InterfaceBean
