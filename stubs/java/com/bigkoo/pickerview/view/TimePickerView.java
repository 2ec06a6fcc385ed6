// Stand-in for Android-PickerView's TimePickerView: a dialog (at the bottom unless isDialog) with a title bar (cancel,
// title, submit) over one WheelView per chosen field, starting at the builder's date. The year wheel spans the range's
// years and the day wheel follows the month; submit reports the picked date, moved into the range by its day, to the
// OnTimeSelectListener and dismisses the dialog; cancel only dismisses it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder mOptions;
    private Dialog mDialog;
    private final TextView mTitle;
    private final WheelView[] mWheels = new WheelView[6];
    private final int[] mMin = new int[6];

    public TimePickerView(TimePickerBuilder options) {
        mOptions = options;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);
        LinearLayout bar = new LinearLayout(options.context);
        bar.setBackgroundColor(options.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(options.cancelText, options.cancelColor, 16);
        cancel.setOnClickListener(v -> mDialog.dismiss());
        mTitle = text(options.titleText, options.titleColor, options.titleSize);
        mTitle.setGravity(Gravity.CENTER);
        TextView submit = text(options.submitText, options.submitColor, 16);
        submit.setOnClickListener(v -> submit());
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(options.context);
        root.addView(wheels);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int f = 0; f < 6; f++) {
            mWheels[f] = new WheelView(options.context);
            mWheels[f].setCyclic(options.cyclic);
            mWheels[f].setVisibility(options.type[f] ? View.VISIBLE : View.GONE);
            wheels.addView(mWheels[f], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Only the year wheel follows the range here; the library also narrows the month and day
        // wheels in the range's first and last year, which this stub leaves whole and instead
        // corrects in submit by moving an out-of-range day onto the nearer bound.
        fill(0, options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900,
                options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100, date.get(Calendar.YEAR));
        fill(1, 0, 11, date.get(Calendar.MONTH));
        fill(2, 1, maxDay(), date.get(Calendar.DAY_OF_MONTH));
        fill(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        fill(4, 0, 59, date.get(Calendar.MINUTE));
        fill(5, 0, 59, date.get(Calendar.SECOND));
        mWheels[0].setOnItemSelectedListener(i -> fill(2, 1, maxDay(), value(2)));
        mWheels[1].setOnItemSelectedListener(i -> fill(2, 1, maxDay(), value(2)));
        mDialog = new Dialog(options.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(options.outSideCancelable);
        // When not in dialog mode, the library lays the picker over the activity's content view
        // instead of opening a Dialog; this stub always uses a Dialog and only pins it to the
        // bottom at full width.
        if (!options.dialog) {
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView text(String text, int color, int sizeSp) {
        TextView view = new TextView(mOptions.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        int pad = (int) (12 * view.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** Wheel f shows min..max (months one-based) with its label, at value clamped into that span. */
    private void fill(int f, int min, int max, int value) {
        List<String> items = new ArrayList<>();
        for (int v = min; v <= max; v++) {
            items.add((f == 1 ? v + 1 : v) + (mOptions.labels != null ? mOptions.labels[f] : ""));
        }
        mMin[f] = min;
        mWheels[f].setAdapter(new ArrayWheelAdapter<>(items));
        mWheels[f].setCurrentItem(Math.max(0, Math.min(max, value) - min));
    }

    private int value(int f) {
        return mMin[f] + mWheels[f].getCurrentItem();
    }

    private int maxDay() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0), value(1), 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int day(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private void submit() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        for (int f = 0; f < 6; f++) picked.set(FIELDS[f], value(f));
        Calendar start = mOptions.startDate, end = mOptions.endDate;
        Calendar bound = start != null && day(picked) < day(start) ? start
                : end != null && day(picked) > day(end) ? end : null;
        if (bound != null) {
            picked.set(bound.get(Calendar.YEAR), bound.get(Calendar.MONTH), bound.get(Calendar.DAY_OF_MONTH));
        }
        if (mOptions.listener != null) mOptions.listener.onTimeSelect(picked.getTime(), null);
        mDialog.dismiss();
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void show() {
        mDialog.show();
    }
}
