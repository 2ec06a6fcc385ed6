/*
 * Fragment base that can log each lifecycle callback, supplies its host activity as Context, shows
 * toasts and manages one reusable progress Dialog. showProgressDialog builds the dialog lazily and
 * refreshes its label on each call. dismissProgressDialog and onStop hide it, and the dialog
 * object is kept for later reuse.
 */
package edu.melvora.swant.baselib.common.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import edu.melvora.swant.baselib.R
import edu.melvora.swant.baselib.util.SUtil
import edu.melvora.swant.baselib.util.T

/**
 * 有关声明周期
 */
open class BaseFragment : Fragment(),BaseContextView{

    /**
     * While false, every lifecycle Log.d call below is skipped; set it to true to trace callbacks
     * under the class's simple name.
     */
    val SHOW_FRAGMENT_LIFECYCLER = false
    val TAG = this.javaClass.simpleName

    var progress: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onCreate")}
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onCreateView")}
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onAttach")}
        super.onAttach(context)
    }

    override fun onResume() {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onResume")}

        super.onResume()
    }

    override fun onPause() {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onPause")}
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onSaveInstanceState")}
        super.onSaveInstanceState(outState)
    }

    override fun onDetach() {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onDetach")}
        super.onDetach()
    }

    override fun onStop() {
        if (SHOW_FRAGMENT_LIFECYCLER){Log.d(TAG, "onStop")}
        // A progress dialog that is still showing is hidden once the fragment stops.
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
        super.onStop()
    }

    override fun onDestroy() {
        if (SHOW_FRAGMENT_LIFECYCLER) { Log.d(TAG, "onDestroy") }
        super.onDestroy()
    }

    /**
     * Returns the host activity; requireActivity throws IllegalStateException when the fragment is
     * not attached.
     */
    override fun getContext(): Context = requireActivity()

    override fun showToast(msg: String?) {
        // Does nothing when the fragment has no activity.
        activity?.let { T.show(it, msg) }
    }
    override fun showToast(msg: String?, resId: Int) {
        T.showToast(activity, msg, resId)
    }

    override fun showProgressDialog(text: String, cancelable: Boolean) {
        if (activity == null) {
            return
        }

        // The dialog is created once and reused, so cancelable only takes effect on the call that
        // creates it.
        if (progress == null) {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.progress, null)
            progress = Dialog(context, R.style.default_dialog_style).apply {
                setCancelable(cancelable)
            }
            progress?.setContentView(view)
        }

        // When the text is empty, the label is cleared so a message from an earlier call does not
        // linger.
        if (!SUtil.isEmpty(text)){
            progress?.findViewById<TextView>(R.id.tv_progress)?.text = text
        }else{
            progress?.findViewById<TextView>(R.id.tv_progress)?.text = ""

        }
        progress?.show()
    }

    override fun dismissProgressDialog() {
        if (activity == null) {
            return
        }
        if (progress != null && progress!!.isShowing) {
            progress!!.dismiss()
        }
    }
}
