package edu.melvora.swant.baselib.common

/**
 * Environment codes; ENV picks one of them for this build.
 */
const val DEBUG = 0
const val TEST = 1 //测试
const val PRE = 2 //预发布环境
const val RELEASE = 3 //正式环境
const val HTTPS = true //http或https
//当前项目使用的环境
const val ENV = RELEASE

const val HTTP_REQUEST_TIMEOUT_SECOND = 40L //默认http请求超时时间
