/*
 * Builds and shows the app's dialogs: a certificate-activation confirmation that calls the
 * activation API, two custom-layout activation dialogs, plain and non-cancelable notice dialogs,
 * and an item-selection list. The two notice dialogs share getBuilder, which sets the title, the
 * message and the positive button, and adds a negative button only when its text is non-empty. The
 * notice and selection dialogs gray their negative button from an on-show listener. Most methods
 * show the dialog themselves, and the ones that return it let the caller dismiss it later.
 */
package com.norrinix.ykt

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norrinix.R
import com.norrinix.ykt.net.BR
import com.norrinix.ykt.net.Net
import com.norrinix.ykt.net.NESubscriber
import edu.melvora.swant.baselib.common.base.BaseContextView
import java.util.Objects
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DialogHelper {
    companion object {
        /**
         * The API call runs only after the positive button is tapped. cert_id is sent as its
         * decimal string, the request runs on the IO scheduler, and the result is delivered on the
         * main thread so the toast can touch the UI. Tapping cancel only closes the dialog.
         */
        fun showActiveDialog(view: BaseContextView, token: String, cert_id: Int) {
            AlertDialog.Builder(view.getContext()).setTitle("证书激活")
                    .setMessage("点击确定激活证书")
                    .setPositiveButton(
                            "确定"
                    ) { di, which ->
                        Net.getInstance().apiService
                                .activeCert(token, cert_id.toString())
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : NESubscriber<BR<Objects>>(view) {
                                    // Only success gets feedback here. Any other outcome is left
                                    // to NESubscriber, which receives the same view.
                                    override fun onSuccess(t: BR<Objects>?) {
                                        view.showToast("激活成功", R.drawable.toast_success)
                                    }

                                })
                    }
                    .setNegativeButton("取消", null).create().show()
        }

        /**
         * Fills the update_dialog layout with the activation texts. The button runs the caller's
         * listener but does not dismiss the dialog, so the caller must keep the returned Dialog to
         * close it.
         */
        fun showRichActiveDialog(view: BaseContextView, click: View.OnClickListener): Dialog {
            var dialog = Dialog(view.getContext(), R.style.custom_dialog_style)
            var content = LayoutInflater.from(view.getContext()).inflate(R.layout.update_dialog, null)
            content.findViewById<TextView>(R.id.tv_title).text = "证书激活"
            content.findViewById<TextView>(R.id.tv_info).text = "课程激活后,需要180天内完成课程学习 \n课程激活不可逆,请知悉"
            content.findViewById<Button>(R.id.bt_update).text = "立即激活"
            content.findViewById<Button>(R.id.bt_update).setOnClickListener(click)
            dialog.setContentView(content)
            dialog.show()
            return dialog
        }

        /**
         * Works like the view overload but inflates active_dialog instead. With a null context
         * nothing is shown and null is returned.
         */
        fun showRichActiveDialog(context: Context?, click: View.OnClickListener): Dialog? {
            var dialog: Dialog? = null
            if (context != null) {
                dialog = Dialog(context, R.style.custom_dialog_style)
                var content = LayoutInflater.from(context).inflate(R.layout.active_dialog, null)
                content.findViewById<TextView>(R.id.tv_title).text = "证书激活"
                content.findViewById<TextView>(R.id.tv_info).text = "课程激活后,需要180天内完成课程学习 \n课程激活不可逆,请知悉"
                content.findViewById<Button>(R.id.bt_update).text = "立即激活"
                content.findViewById<Button>(R.id.bt_update).setOnClickListener(click)
                dialog.setContentView(content)
                dialog.show()
            }
            return dialog
        }

        /**
         * Does nothing when context is null. If neg is empty, the dialog has only the positive
         * button.
         */
        fun showNoticeDialog(
            context: Context?,
            title: String,
            message: String,
            pos: String,
            neg: String,
            posclick: DialogInterface.OnClickListener?,
            negclick: DialogInterface.OnClickListener?
        ) {
            if (context != null) {
                var dialog = getBuilder(context, title, message, pos, neg, posclick, negclick)
                    .create()
                // The color is applied once the dialog is shown and its buttons are in place.
                dialog.setOnShowListener {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
                }
                dialog.show()
            }
        }

        fun showForceNoticeDialog(
            context: Context,
            title: String,
            message: String,
            pos: String,
            neg: String,
            posclick: DialogInterface.OnClickListener?,
            negclick: DialogInterface.OnClickListener?
        ): AlertDialog {
            var builder = getBuilder(context, title, message, pos, neg, posclick, negclick)
            // Back presses and outside taps cannot dismiss this dialog, so it closes only through
            // a button tap or through the returned AlertDialog.
            builder.setCancelable(false);
            var dialog = builder.create()
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }
            dialog.show()
            return dialog
        }


        /**
         * The positive button is always added, and a null listener still dismisses the dialog on
         * tap. For example, neg = "" leaves the dialog with a single button, while any non-empty
         * neg adds a second one wired to negclick.
         */
        fun getBuilder(
            context: Context,
            title: String,
            message: String,
            pos: String,
            neg: String,
            posclick: DialogInterface.OnClickListener?,
            negclick: DialogInterface.OnClickListener?
        ): AlertDialog.Builder {
            var builder = AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    pos, posclick
                )
            if (!TextUtils.isEmpty(neg)) {
                builder.setNegativeButton(neg, negclick)
            }
            return builder
        }

        /**
         * Tapping a row calls posclick with that row's index as which, for example 0 for items[0].
         * Unlike getBuilder, this method adds the negative button even when neg is empty.
         */
        fun showSelectionDialog(
            context: Context,
            title: String,
            items: Array<String>,
            neg: String,
            posclick: DialogInterface.OnClickListener,
            negclick: DialogInterface.OnClickListener?
        ) {
            var dialog = AlertDialog.Builder(context).setTitle(title).setItems(items, posclick)
                .setNegativeButton(neg, negclick).create()
            // The negative button is grayed only after the dialog is shown, matching the notice
            // dialogs.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }
            dialog.show()
        }
    }
}
