package com.norrinix.ykt.mvp.view.apply

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.norrinix.ykt.net.bean.Work
import edu.melvora.swant.entrysetadapter.bean.CredentialImageEntry
import edu.melvora.swant.entrysetadapter.bean.EditableEntry
import edu.melvora.swant.entrysetadapter.bean.MultiEntry

fun insetInfo(get: ArrayList<MultiItemEntity>, apply: ArrayList<Work>?) {
    if (apply == null || apply.size == 0) return
    apply.forEach {
        // Each element is inserted at the front, so the list ends up reversed and ahead of the
        // existing entries; [a, b] gives [b, a, ...].
        get.add(0, it)
    }
}

fun insetInfo(get: ArrayList<MultiItemEntity>, apply: HashMap<String, String>?) {
    if (apply == null) return
    get.forEach {
        if (it is MultiEntry) {
            it.insertInfo(apply)
        } else if (it is EditableEntry) {
            // Only entries whose commit key is in the map are overwritten; the others keep their
            // current value.
            if (apply.keys.contains(it.commit_key)) {
                it.value = apply[it.commit_key] ?: ""
            }
        }
    }
}


fun allowNextStep(data: ArrayList<MultiItemEntity>): Boolean {
    data.forEach {
        if (it is CredentialImageEntry) {
            // An image entry passes if it has either a local file path or an existing value.
            if (it.file_path!!.isNullOrEmpty() && it.value!!.isNullOrEmpty()) return false
        } else if (it is MultiEntry) {
            if (it.h_value!!.isNullOrEmpty() && it.values.isNullOrEmpty()) {
                return false
            }
        } else if (it is EditableEntry) {
            if (it.value!!.isNullOrEmpty()) {
                return false
            }
        }
    }
    return true
}

fun getMap(get: ArrayList<MultiItemEntity>, clean: Boolean): HashMap<String, String> {
    val map = HashMap<String, String>()
    get.forEach {
        if (it is CredentialImageEntry) {
            // Image entries submit their local file path, not their value.
            map[it.commit_key!!] = it.file_path!!
        } else if (it is MultiEntry) {
            map.putAll(it.map)
        } else if (it is EditableEntry) {
            map[it.commit_key!!] = it.value!!
            // Only editable entries are cleared; image entries keep their paths.
            if (clean) {
                it.value = ""
            }
        }
    }
    return map
}

/**
 * Unlike getMap, this skips image entries and never clears values.
 */
fun getMaps(apply: ArrayList<MultiItemEntity>): HashMap<String, String> {
    val map = HashMap<String, String>()
    apply.forEach {
        if (it is MultiEntry) {
            map.putAll(it.map)
        } else if (it is EditableEntry) {
            map[it.commit_key!!] = it.value!!
        }
    }
    return map
}
