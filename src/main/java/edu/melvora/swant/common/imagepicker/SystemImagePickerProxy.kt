/*
 * Request codes that tie startActivityForResult calls to handleResult branches.
 */
package edu.melvora.swant.common.imagepicker

val SELECT_PICTURE = 11
val TAKE_PHOTO = 12
val CUT = 13
