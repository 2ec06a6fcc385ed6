/*
 * Names the kinds of event a MessageEvent can carry as its type.
 */
package com.norrinix.ykt.wiget

enum class MessageType{
    courseNeedRefresh,
    before,
    after,
    mine,
    learn,
    doc,
    home;
}
