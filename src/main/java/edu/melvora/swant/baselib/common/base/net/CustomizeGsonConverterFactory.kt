/*
 * Builds the Gson used for network parsing, sending every Int, String and Float field through the
 * custom adapters instead of Gson's defaults.
 */
package edu.melvora.swant.baselib.common.base.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import edu.melvora.swant.baselib.common.base.net.gson.FloatTypeAdapter
import edu.melvora.swant.baselib.common.base.net.gson.IntegerTypeAdapter
import edu.melvora.swant.baselib.common.base.net.gson.StringTypeAdapter

/**
 * @Description: Retrofit自定义解析转换器(针对数据不规范情况)
 */
fun createGson():Gson{
    // Int and Float are each registered under both boxed and primitive class, since Gson matches
    // adapters by exact type.
    return  GsonBuilder()
        .registerTypeAdapter(Int::class.javaObjectType,IntegerTypeAdapter())
        .registerTypeAdapter(Int::class.javaPrimitiveType,IntegerTypeAdapter())
        .registerTypeAdapter(String::class.java,StringTypeAdapter())
        .registerTypeAdapter(Float::class.javaObjectType,FloatTypeAdapter())
        .registerTypeAdapter(Float::class.javaPrimitiveType,FloatTypeAdapter())
        .create()
}
