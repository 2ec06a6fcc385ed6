/*
 * Declares a callback that receives a nullable map of named values.
 */
package edu.melvora.swant.util

interface InfoCallback {
    fun call(hash: HashMap<String, Any?>?)
}
