/*
 * Declares a no-argument callback without a result, triggered through call.
 */
package edu.melvora.swant.util

interface Callback {
    fun call()
}
