/*
 * Message category row: title, path, icon id and unread count, all set through the constructor.
 */
package com.norrinix.ykt.net.bean

class MessageClassification(internal var title: String? = null,
                            internal var path: String? = null,
                            internal var iconId: Int,
                            internal var unread:Int)
