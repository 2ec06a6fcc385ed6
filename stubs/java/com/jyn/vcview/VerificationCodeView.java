// Stand-in for VerificationCodeView (com.jyn.vcview): a row of six one-digit boxes. A typed digit moves on to the next
// box (a longer text, e.g. a paste, spills over into the following boxes), delete on an empty box goes back one, and
// once every box holds a digit the code goes to the OnCodeFinishListener.
package com.jyn.vcview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VerificationCodeView extends LinearLayout {
    private static final int COUNT = 6;
    private static final int CHILD_H_PADDING = 10;
    private final EditText[] mBoxes = new EditText[COUNT];
    private OnCodeFinishListener mListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < COUNT; i++) {
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onBoxChanged(index, s);
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN
                        || box.length() > 0 || index == 0) return false;
                mBoxes[index - 1].setText("");
                mBoxes[index - 1].requestFocus();
                return true;
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(CHILD_H_PADDING, 0, CHILD_H_PADDING, 0);
            addView(box, lp);
            mBoxes[i] = box;
        }
    }

    private void onBoxChanged(int index, Editable s) {
        if (s.length() > 1) {
            String rest = s.subSequence(1, s.length()).toString();
            s.delete(1, s.length());
            if (index + 1 < COUNT) mBoxes[index + 1].setText(rest);
            return;
        }
        if (s.length() == 0) return;
        if (index + 1 < COUNT) mBoxes[index + 1].requestFocus();
        StringBuilder code = new StringBuilder();
        for (EditText box : mBoxes) code.append(box.getText());
        if (code.length() == COUNT && mListener != null) mListener.onComplete(code.toString());
    }

    /** The horizontal margin on each side of a box, in px. */
    public int getChildHPadding() {
        return CHILD_H_PADDING;
    }

    public void setmEtWidth(int width) {
        for (EditText box : mBoxes) box.getLayoutParams().width = width;
        requestLayout();
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        mListener = listener;
    }

    /** Empties every box and puts the focus back on the first. */
    public void clean() {
        for (EditText box : mBoxes) box.setText("");
        mBoxes[0].requestFocus();
    }

    public interface OnCodeFinishListener {
        void onComplete(String content);
    }
}
