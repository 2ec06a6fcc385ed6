/*
 * Editable entry with a file path, built with type 0, view type 3.
 */
package edu.melvora.swant.entrysetadapter.bean

class PortraitImageEntry : EditableEntry {
    var file_path: String? = ""
    override fun getItemType(): Int {
        return 3
    }

    constructor() : super(0)
}
