/*
 * Dialog fragment base that keeps layout id, title, message, message gravity and an optional click
 * listener as fields, fills the first four from the arguments Bundle and writes them to the saved
 * state under the same keys.
 */
package edu.melvora.swant.baselib.common.base

import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.fragment.app.DialogFragment

open class BaseDialogFragment: DialogFragment(){
    var layout = 0
    var title = ""
    var message: CharSequence = ""
    var messageGravity = Gravity.CENTER
    var click: View.OnClickListener? = null

    /**
     * JvmName renames these accessor functions so they don't clash on the JVM with the getters
     * Kotlin generates for the properties.
     */
    @JvmName("getTitle_2")
    fun getTitle(): String = title

    @JvmName("getMessage_2")
    fun getMessage(): CharSequence = message

    @JvmName("getMessageGravity_2")
    fun getMessageGravity(): Int = messageGravity

    @JvmName("getClick_2")
    fun getClick(): View.OnClickListener? = click

    /**
     * The listener for the dialog's buttons, in place of its own handling.
     */
    @JvmName("setClick_2")
    fun setClick(click: View.OnClickListener?) {
        this.click = click
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Requires a non-null Bundle with title and message set; if either is missing, the !!
        // throws.
        layout = args!!.getInt("layout")
        title  = args.getString( "title")!!
        message = args.getCharSequence("message")!!
        messageGravity = args.getInt("gravity")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("layout", layout)
        outState.putString("title", title)
        outState.putCharSequence("message", message)
        outState.putInt("gravity", messageGravity)
    }
}
