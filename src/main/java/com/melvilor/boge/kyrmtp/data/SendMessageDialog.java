/*
 * Bottom-anchored, full-width dialog for typing a message and handing it to an EditBackListener.
 * The constructor builds the layout at once. showDialog opens the dialog and asks for the soft
 * keyboard after a short delay. The send button passes the current text to the listener and closes
 * the dialog. Clearing the input is left to the caller through cancleEditText.
 */
package com.melvilor.boge.kyrmtp.data;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norrinix.R;

import java.util.Timer;
import java.util.TimerTask;

public class SendMessageDialog extends Dialog implements View.OnLayoutChangeListener {
    private Context context;
    private Button btn_half_send;
    private EditText et_half_send;
    private View rootview;
    private EditBackListener listener;

    public SendMessageDialog(@NonNull Context context, EditBackListener listener) {
        super(context, R.style.customDialog);
        this.context = context;
        this.listener = listener;
        initView();
    }

    /**
     * 初始化页面布局
     */
    void initView() {
        //去掉上下左右的边距
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width lets the dialog span the screen edge to edge
        // instead of keeping the default inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams winlayout = window.getAttributes();

        winlayout.width = WindowManager.LayoutParams.MATCH_PARENT;
        winlayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(winlayout);

        window.setGravity(Gravity.BOTTOM);
        // setContentView must come before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.layout_dialog_sendmessage);

        rootview = findViewById(R.id.rootview);

        setCanceledOnTouchOutside(true);
        btn_half_send = (Button) findViewById(R.id.btn_half_send);
        et_half_send = (EditText) findViewById(R.id.et_half_send);
        btn_half_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing and the dialog stays open; the text
                // is not cleared after sending.
                if(listener != null){
                    listener.toSendText(et_half_send.getText().toString());
                    dismiss();
                }
            }
        });
        et_half_send.setFocusable(true);
        et_half_send.setFocusableInTouchMode(true);
    }

    public void showDialog() {
        // The isShowing guard keeps repeated calls from scheduling extra keyboard timers.
        if (!isShowing()) {
            show();
            // The keyboard is requested 111 ms after show(), once the dialog window is on screen;
            // the timer cancels itself after that single run, ending its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) et_half_send.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_half_send, 0);
                    timer.cancel();
                }

            }, 111);
        }
    }

    /**
     * Empties the input box; sending does not do this, so callers clear it once a message has been
     * used.
     */
    public void cancleEditText() {
        if (et_half_send != null) {
            et_half_send.setText("");
        }
    }

    /**
     * Receives the raw text, which may be empty; no trimming or length check happens before this
     * call.
     */
    public interface EditBackListener {
        void toSendText(String t);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
