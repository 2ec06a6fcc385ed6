/*
 * Editable entry with a file path, always adapter view type 2.
 */
package edu.melvora.swant.entrysetadapter.bean

class CredentialImageEntry : EditableEntry {
    var file_path: String? = ""
    override fun getItemType(): Int {
        return 2
    }

    constructor(type: Int) : super(type)
}
