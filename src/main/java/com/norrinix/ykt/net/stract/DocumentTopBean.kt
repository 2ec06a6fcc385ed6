/*
 * Pairs a name with a list of DocumentBean entries, forming one named group.
 */
package com.norrinix.ykt.net.stract

data class DocumentTopBean(
    val document: ArrayList<DocumentBean>,
    val name: String
)
