/*
 * Login form holding the username and password given at construction, with msg empty and type "1"
 * by default.
 */
package com.norrinix.ykt.net.bean

class AccountLoginBean(username: String, password: String) {
    internal var username: String
    internal var password: String
    internal var msg: String = ""
    internal var type = "1"

    init {
        this.username = username

        this.password = password
    }
}
