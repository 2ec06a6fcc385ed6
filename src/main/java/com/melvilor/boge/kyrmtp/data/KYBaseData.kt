package com.melvilor.boge.kyrmtp.data

/**
 * The live API's reply: status 1 is success, with data; otherwise errMsg says why.
 */
class KYBaseData<T> {
    var status = 0
    var data: T? = null
    var errMsg: String? = null
}
