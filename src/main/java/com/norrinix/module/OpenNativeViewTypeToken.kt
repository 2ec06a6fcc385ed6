/*
 * Carries the HashMap<String, String> generic type that openNativeView passes to Gson.
 */
package com.norrinix.module

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class OpenNativeViewTypeToken : TypeToken<HashMap<String, String>>() {
}
