/*
 * Bean with a single Int flag, zero by default.
 */
package com.norrinix.ykt.net.bean

class CertExpire{

    internal var flag = 0
}
