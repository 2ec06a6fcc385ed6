// Stand-in for Android-PickerView's OnItemSelectedListener: a WheelView's selection changed.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
