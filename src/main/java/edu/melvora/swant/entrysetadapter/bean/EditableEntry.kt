/*
 * Describes one editable row for a multi-type list adapter: a field label, hint texts, the current
 * and shown value, options and the key it is committed under. Each fluent setter changes one field
 * and returns this as EditableEntry, so a chain must call subclass-only setters first. getItemType
 * maps the constructor's type to adapter view type 0 or 1, and subclasses override it.
 */
package edu.melvora.swant.entrysetadapter.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

open class EditableEntry : MultiItemEntity {
    constructor(type: Int) {
        this.type = type
    }

    var input_type: Int = -1
    fun inputType(input: Int): EditableEntry {
        input_type = input
        return this
    }

    var commit_key: String? = null;
    fun commitKey(s: String): EditableEntry {
        commit_key = s
        return this
    }

    var max_length: Int = 0;
    fun maxLength(max: Int): EditableEntry {
        max_length = max
        return this
    }

    var value: String? = ""
    fun value(s: String): EditableEntry {
        value = s
        return this
    }

    var key: String? = ""
    fun key(s: String): EditableEntry {
        key = s
        return this
    }

    var hint: String? = ""
    /**
     * Fills three texts from one label. For example, keyName("姓名") sets hint to "点击设置姓名", ed_hint
     * to "请输入姓名" and title to "姓名". Call hint() or edHint() afterwards to override them.
     */
    fun keyName(s: String): EditableEntry {
        hint = "点击设置$s"
        ed_hint = "请输入${s}"
        title = s
        return this
    }

    fun hint(s: String): EditableEntry {
        hint = s
        return this
    }

    var ed_hint: String? = ""
    fun edHint(s: String): EditableEntry {
        ed_hint = s
        return this
    }

    /**
     * 标题
     */
    var title: String? = ""
    fun title(s: String): EditableEntry {
        title = s
        return this
    }

    var options: Array<String>? = null
    var h_value: String? = ""
    open var type: Int = -1
    var required: Boolean? = false
    fun options(options: Array<String>): EditableEntry {
        this.options = options
        return this
    }

    var op_value: Array<String>? = null
    fun vOptions(values: Array<String>): EditableEntry {
        op_value = values
        return this
    }

    override fun getItemType(): Int {
        return if (type == -1) {
            0
        } else {
            1
        }
    }
}
